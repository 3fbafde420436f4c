/*
 * Takes an ACTION_SEND share of plain text or an image, stores it as JSON in AppData, and passes
 * it to ShareDataActivity together with a chosen group id. onActivityCreated calls
 * onNewIntentOrCreate, which builds mShareDataInfo from the intent and then calls
 * processShareOnBrandApp. When AppBrandData supplies a group id, that one group is used and the
 * list is skipped. Otherwise loadData fills the list with groups whose status is "Active", and a
 * tap in onListItemClick adds the group's name as "title". Both paths save the group id under
 * "share-sgid" before starting ShareDataActivity, and every error shows a dialog that finishes the
 * activity.
 */
package com.renvorio.samvaadlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.AppDataCommunities;
import com.renvorio.samvaad.ui.OyeFragmentList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareReceiveDataFragment extends OyeFragmentList {
    /**
     * The pending share, with keys "text", "imageUri" and later "title". It is pushed to AppData
     * again after each change so that the next screen reads the current contents.
     */
    private JSONObject    mShareDataInfo = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("SRDF", "onCreate");
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("SRDF: ", "onCreateView");
        View view = inflater.inflate(R.layout.activity_share_receive_data, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // The adapter is built on the inherited mDataList, so groups that loadData adds show up
        // after notifyDataSetChanged.
        mRecyclerAdapter = new SuperGroupsListAdaptor(this, R.layout.row_group, mDataList, mCommonViews);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onNewIntentOrCreate();
    }

    @Override
    public void onNewIntentOrCreate() {
        String shareText = null;
        Uri imageUri = null;

        Intent intent = mActivity.getIntent();

        String action = intent.getAction();
        String type = intent.getType();


        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
            } else if (type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
            } else {
                showErrorMessage("Can't find Text or Photo to share."); return;
            }
        }

        // An image share with no caption passes this check, because only the case where both
        // values are null is rejected.
        if ((shareText == null) && (imageUri == null)) {
            showErrorMessage ("Null! Can't find Text or Photo to share."); return;
        } else {
            // A new share starts from empty info, so nothing of an earlier share is posted.
            mShareDataInfo = new JSONObject();
            try {
                if (shareText != null) {
                    mShareDataInfo.put("text", shareText);
                }
                if (imageUri != null) {
                    // JSONObject.put stores the Uri object itself as the value, not a string form
                    // of it.
                    mShareDataInfo.put("imageUri", imageUri);
                }
            } catch(JSONException e) {
                showErrorMessage ("Error! Unable to share Text/Photo."); return;
            }

            // The share is published before processShareOnBrandApp runs, and loadData finishes the
            // activity if AppData holds no share info.
            AppData.setShareDataInfo(mShareDataInfo);
            processShareOnBrandApp();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items that are already present before the superclass adds its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void loadData() {

        if (AppData.getShareDataInfo() == null) {
            mActivity.finish(); return;
        }

        boolean active = false;

        // A JSON error ends the scan without a message, and groups added before the error stay in
        // the list. The logged count covers all groups, not just the active ones.
        try {
            JSONObject response = AppDataCommunities.getCommunities();
            JSONArray groups = response.getJSONArray("groups");
            int count = groups.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = groups.getJSONObject(i);
                String status = item.optString("status");
                // optString returns "" when "status" is missing, so such groups are skipped. The
                // match is case-sensitive.
                if (status != null && status.equals("Active")) {
                    active = true;
                    mDataList.add(item);
                }
            }
            Log.v("SRDA", "Entries:" + count);
        } catch (JSONException ex) {
        }

        if (active) {
            mRecyclerAdapter.notifyDataSetChanged();
        } else {
            // With no active group there is nothing to pick, so the dialog ends the screen.
            showErrorMessage("You can Share after membership Approval. The approval may take a few minutes to few hours.");
        }
    }

    /**
     * The dialog can't be cancelled, so OK is the only way out and it finishes the host activity;
     * callers return right after calling this.
     */
    private void showErrorMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mActivity.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onListItemClick(RecyclerView l, View v, int position) {
        super.onListItemClick(l, v, position);

        // position indexes mDataList, which holds only the active groups, in the order loadData
        // added them.
        JSONObject theGroup = (JSONObject) mDataList.get(position);
        String groupId = theGroup.optString("id");

        try {
            // Replaces any "title" from an earlier tap. If this fails, the user is told and the
            // activity finishes without navigating.
            mShareDataInfo.put("title", theGroup.optString("name"));
            AppData.setShareDataInfo(mShareDataInfo);
        } catch(JSONException ex) {
            Log.e("SRDF", "" + ex.getMessage(), ex);
            showErrorMessage ("Empty! Missing content to share."); return;
        }

        // optString saves "" when the group has no "id". With SINGLE_TOP, an existing
        // ShareDataActivity at the top of the stack is reused.
        OyeSharedData.save("share-sgid", groupId);
        Intent intent = new Intent(mActivity, ShareDataActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Returns without doing anything when AppBrandData has no group id, which leaves the list for
     * the user to choose from. Otherwise it uses that single group: the group must be "Active",
     * its name becomes the title, its id is saved, ShareDataActivity starts, and this activity
     * finishes so Back does not return here.
     */
    public void processShareOnBrandApp() {
        String groupId = AppBrandData.getGroupId();
        if (groupId == null || groupId.length() < 1) return;

        JSONObject theGroup = AppBrandData.getGroupJSON();
        String title = theGroup.optString("name");

        if (!theGroup.optString("status").equals("Active") ) {
            showErrorMessage("You can Share after membership Approval. The approval may take a few minutes to few hours.");
            return;
        }

        try {
            // A failed put is only logged, and the share goes on without a title.
            mShareDataInfo.put("title", title);
        } catch(JSONException ex) {
            Log.e("SRDF", "" + ex.getMessage(), ex);
        }
        Log.d("SRDF", "Before startActivity ShareDataActivity...1");
        AppData.setShareDataInfo(mShareDataInfo);
        OyeSharedData.save("share-sgid", groupId);

        Intent intent = new Intent(mActivity, ShareDataActivity.class);
        Log.d("SRDF", "Before startActivity ShareDataActivity...2");
        mActivity.startActivity(intent);
        Log.d("SRDF", "Before finish()");
        mActivity.finish();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("SRDA: ", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("SRDA: ", "onStop");
    }

    @Override
    public void onDestroy() {
        OyeUtils.unbindReferences(mActivity, R.layout.activity_share_receive_data);
        Log.v("SRDA: ", "onDestroy");
        // The adapter and view references are released here, and the adapter's own cleanup runs
        // only if the view was ever created.
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDestroy();
        mRecyclerAdapter = null;
        mRecyclerView = null;
        super.onDestroy();
    }
}
