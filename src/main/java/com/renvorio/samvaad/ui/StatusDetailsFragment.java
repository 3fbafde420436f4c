/*
 * Shows one status post with its comments below it, in a list whose first two rows are the status
 * itself and a comments header. The status id is kept in shared data under "selected-status-id";
 * getExtras writes it there when the screen is opened from an update, comment or like
 * notification. loadData takes the status from the StatusesController cache. The page-0 server
 * response places that status at the head of the list and supplies the member id, the post author
 * and the edit and delete permissions. Those permissions control whether the edit and delete menu
 * items are shown, and the menu also copies the post text and asks for confirmation before
 * deleting.
 */
package com.renvorio.samvaad.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvorio.controllers.StatusesController;
import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaadlib.GcmNotifyObject;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.PostStatusEditActivity;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.SamvaadLib;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusDetailsFragment extends OyeControllerFragmentList {
    /**
     * Status shown in row 0; null means the next loadData must take it again from the controller
     * cache, which is how onReload forces a refresh.
     */
    private Statuses mStatusInfo;

    private String mStatusId;
    private TextView mFooterText;

    /**
     * Both flags are reset to false whenever loadData reads the status again, are set only from
     * the "edit" and "admin" flags of a successful page-0 response, and are read by
     * onPrepareOptionsMenu.
     */
    private boolean mEditPostPermission;
    private boolean mDeletePostPermission;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("SDsF", "onCreate");

        setHasOptionsMenu(true);

        // The controller is tied to the group status command; registering this fragment as a
        // listener routes cache updates to onDataUpdate, and onDestroy removes the listener again.
        mController = new StatusesController(getActivity(), 0);
        mController.addUpdateListener(this);
        mController.setCommandId(OyeCmdHandler.CMD_SG_STATUS);

        setOfflineDisabled(true);
        mController.setOfflineDisabled(true);

        mReportOnComment = true;

        // Reset
        OyeSharedData.save("selected-member-id", "");
        OyeSharedData.save("selected-user-id", "");

        // getExtras must run before the id is read, because a notification intent writes its
        // status id to "selected-status-id"; for any other intent the id already stored there is
        // used.
        getExtras();

        mStatusId = OyeSharedData.read("selected-status-id");
        Log.v("SDF:onCreate()", "mStatusId = " + mStatusId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.v("SDsF: ", "onCreateView");
        View view = inflater.inflate(R.layout.activity_status_details, container, false);

        super.onCreateListView(view, inflater);

        mRecyclerAdapter = new StatusDetailsListAdaptor(this, R.layout.row_status_update, mDataList, mCommonViews);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mFooterText = (TextView) view.findViewById(R.id.id_footer_text);
        // When verifyAccessToNotification fails, the host activity is finished; the view is still
        // returned because onCreateView must return one.
        if (!verifyAccessToNotification()) {
            mActivity.finish();
        }
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerForContextMenu(mRecyclerView);

    }

    @Override
    public void onNewIntentOrCreate() {
        super.onNewIntentOrCreate();
        Log.v("SDF", "onNewIntentOrCreate()");

        getExtras();

        mStatusId = OyeSharedData.read("selected-status-id");

        // A new intent can point at a different status, so the id is read again and a forced
        // reload follows instead of keeping the current list.
        onForceReload();

        Log.v("SDF:onNewIntentOrCreate()", "mStatusId = " + mStatusId);

    }

    /**
     * Only extras whose "notification" flag is true are parsed; null extras, or a flag that is
     * false or absent, leave the stored status id and the active group unchanged.
     */
    private void getExtras() {
        Log.v("SDF", "processIntent()");

        Bundle thisExtras = mActivity.getIntent().getExtras();
        if (thisExtras != null) {
            Log.v("SDF", "Extras: " + thisExtras.toString());

            boolean puRemoteMsg = thisExtras.getBoolean("notification");
            if (!puRemoteMsg) {
                Log.v("SDF: " , "Not a Notification");

                return;
            }

            GcmNotifyObject pnObject = new GcmNotifyObject(thisExtras);
            // Update, comment and like notifications all carry a group id and a status id. Each
            // kind opens this same screen for that status; a like's payload is a NotifyComment.
            if (pnObject.isUpdate()) {
                GcmNotifyObject.NotifyUpdate pnUpdObject = pnObject.getUpdate();
                UserData.setActiveSGID(pnUpdObject.sgId);
                OyeSharedData.save("selected-status-id", pnUpdObject.id);
            } else if (pnObject.isComment() || pnObject.getType().equals(GcmNotifyObject.GCM_TYPE_LIKE)) {
                GcmNotifyObject.NotifyComment pnCmtObject = pnObject.getComment();
                UserData.setActiveSGID(pnCmtObject.sgId);
                OyeSharedData.save("selected-status-id", pnCmtObject.id);
            } else {
                Log.v("SDF: " , "Notification is Null");
            }
        }
    }

    // Building the Activity Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_status_details, menu);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Items are left as they are while the navigation drawer is open; otherwise edit and
        // delete appear only when the last response granted the matching permission.
        if (!mActivity.isDrawerOpen()) {
            menu.findItem(R.id.menu_delete_post).setVisible(mDeletePostPermission);
            menu.findItem(R.id.menu_edit_post).setVisible(mEditPostPermission);
        }
    }
    @Override
    public void onReload() {
        // Current Page.
        Log.v("SDF:onReload()", "CurrentPage..");

        // Clearing the status makes loadData reset both permissions, hide the edit and delete
        // items and take a fresh copy from the cache.
        mStatusInfo = null;
        super.onReload();
    }

    // Handle Action Bar Selections
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.menu_edit_post) {
            // Edit post
            Intent intent = new Intent(mActivity, PostStatusEditActivity.class);
            startActivity(intent);

            return true;
        } else if (id == R.id.menu_delete_post) {
            // Delete Post
            deletePost();
            return true;
        } else if (id == R.id.menu_copy_post) {
            // Copy post
            return copyPost();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void loadData() {
        Log.v("SDF:loadData()", "IN...");

        // Take the top-level status from the cache when it is not loaded yet.
        if (mStatusInfo == null) {
            // Permissions are cleared and the menu is invalidated before the lookup, so edit and
            // delete stay hidden until a server response grants them.
            mEditPostPermission = false;
            mDeletePostPermission = false;
            ActivityCompat.invalidateOptionsMenu(mActivity);

            // When the cache has no record yet, mStatusInfo stays null and initDataList leaves the
            // list empty; cmdResponse then inserts the two header rows once the server answers.
            mStatusInfo = StatusesController.getRecord(mStatusId);
            if (mStatusInfo != null) {
                // Update Shared data with the details...
                OyeSharedData.save("selected-user-id", mStatusInfo.getActorId());
                Log.v("SDF:loadData()", "Status: " + (new Gson()).toJson(mStatusInfo));
            }
        }

        // Header rows are built only on an empty list, so a load with rows already present keeps
        // them.
        if (mDataList.isEmpty()) {
            initDataList();
        }

        super.loadData();
    }

    @Override
    protected void initDataList() {
        Log.v("SDF:initDataList()", "ListSize: " + mDataList.size());

        // mDataListHeaderItems counts the fixed rows ahead of the comments: 2 when the status is
        // known (the status, then the header placeholder), 0 when it is not.
        mDataListHeaderItems = 0;
        mDataList.clear();

        if (mStatusInfo != null) {
            mDataList.add(mStatusInfo);
            mDataList.add(mDummyObjectJSON);      // Placeholder for the comments header row.
            mDataListHeaderItems = 2;
        }
        Log.v("SDF:initDataList()", "ListSize: " + mDataList.size());
    }

    @Override
    public void cmdResponse(JSONObject responseObject, String serverStatus, int page) {
        Log.v("SDF:cmdResponse()", "Page: " + page + ", " + responseObject.toString());

        // Any server status other than "1" is dropped here, without touching the list or the menu.
        if (!serverStatus.equals("1")) {
            return;
        }

        // Responses that carry an action are handed to the superclass unchanged; only the plain
        // status load is handled below.
        String action = responseObject.optString("action", "none");
        if (!action.equals("none")) {
            super.cmdResponse(responseObject, serverStatus, page);
            return;
        }

        // We are processing page = 0 only....
        if (page != 0) {
            return;

        }

        // A missing "gupId" stores an empty member id, because optString falls back to an empty
        // string.
        try {
            // gupId: Member ID
            String theGUID = responseObject.optString("gupId");
            OyeSharedData.save("selected-member-id", theGUID);

            // The status is read from the cache again, so row 0 shows the controller's current
            // record.
            mStatusInfo = StatusesController.getRecord(mStatusId);

            // With no header rows yet, inserting the header at 0 and then the status at 0 gives
            // the order status, header, ahead of any rows already there; when the headers exist,
            // both slots are overwritten.
            if (mDataListHeaderItems == 0) {
                // First Call
                mDataList.add(0, mDummyObjectJSON);
                mDataList.add(0, mStatusInfo);
                mDataListHeaderItems = 2;
            } else {
                // Subsequent Calls...
                mDataList.set(0, mStatusInfo);
                mDataList.set(1, mDummyObjectJSON);
            }

            // The footer is shown only when rows follow the two headers, and only while the
            // counter in shared data is under 20: a stored 19 is saved as 20 and the footer shows;
            // from 20 on it is left as it is.
            if (mDataList.size() > mDataListHeaderItems) {
                // We have comments....show the footer text
                int num = OyeSharedData.readInt("ShowCopyCommentFooter", 0);
                if (num < 20) {
                    OyeSharedData.saveInt("ShowCopyCommentFooter", ++num);
                    mFooterText.setVisibility(View.VISIBLE);
                }
            }

            // The post author comes from status.message.actor; a missing key throws into the outer
            // catch, before the menu or the adapter are refreshed.
            JSONObject theSM = responseObject.getJSONObject("status");
            JSONObject pMsg = theSM.getJSONObject("message");
            String actorID = pMsg.getString("actor");
            OyeSharedData.save("selected-user-id", actorID);
            Log.v("SDF:cmdResponse()", "userId = " + actorID);

            // Edit and Admin availability...
            try {
                // If "edit" is missing, "admin" is never read, and both permissions keep their
                // earlier values.
                mEditPostPermission = theSM.getBoolean("edit");
                mDeletePostPermission = theSM.getBoolean("admin");
            } catch (JSONException ex) {
                Log.e("SDF:cmdResponse: Admin:", "" + ex.getMessage());
            }
            Log.v("SDF:cmdResponse: Admin:", "" + mDeletePostPermission);
            Log.v("SDF:cmdResponse: Edit:", "" + mEditPostPermission);

        } catch (JSONException ex) {
            // On a malformed response the user is asked to retry and the method returns, skipping
            // the menu refresh, the adapter notification and the scroll.
            OyeUtils.showInfoLong("Bad Response! Please retry..");
            Log.e("SDF:cmdResponse: ", "" + ex.getMessage());
            return;
        }

        // Invalidating the menu makes onPrepareOptionsMenu apply the new permissions.
        ActivityCompat.invalidateOptionsMenu(mActivity);

        mRecyclerAdapter.notifyDataSetChanged();

        // Force scrolling to the top
        if (mScrollToTop) {
            // The flag is consumed here, so only the first response after it is set jumps to row
            // 0.
            mRecyclerView.scrollToPosition(0);
            mScrollToTop = false;
        }
    }


    @Override
    public void cmdResponseError(Integer statusCode, int page) {
        super.cmdResponseError(statusCode, page);
    }

    // Handling User Actions...
    // On Item Click (Comments are clickable...)...
    @Override
    public void onListItemClick(RecyclerView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // Rows 0 and 1 are the status and the header; only comment rows from position 2 onward
        // react, and positions past the end of the list are ignored.
        if (position < 2 || position >= mDataList.size()) {
            return;
        }

        // Comments...
        JSONObject theObject = (JSONObject) mDataList.get(position);
        JSONObject msgObject = null;
        try {
            // Each comment row is a JSONObject, and the author id sits in its nested "message"
            // object.
            msgObject = theObject.getJSONObject("message");
        } catch (JSONException ex) {
            Log.w("CommentClick", "No message in Comment object");
        }
        if (msgObject == null) {
            OyeUtils.showInfoLong("Ops! Details not available.");
            return;
        }

        // Launch Super Member...
        Bundle theExtras = new Bundle();
        // The member screen receives the comment author's id and the currently active group id.
        theExtras.putString("uid", msgObject.optString("actor"));
        theExtras.putString("sgid", UserData.getActiveSGID());
        SamvaadLib.startSuperMemberActivity(mActivity, theExtras);
    }

//  ========================================================================
//  Delete Post
//  ========================================================================

    private void onDeletePostConfirmed(String aId) {
        // A null id means the post on this screen, read from "selected-status-id".
        String postId = (aId == null) ? OyeSharedData.read("selected-status-id") : aId;
        ((StatusesController)mController).deleteStatus(getActivity(), postId, new OyeCmdResponseHandler() {
            @Override
            public void cmdResponseError(Integer statusCode, int command) {
                OyeUtils.showInfo("Post could not be deleted");
            }

            @Override
            public void cmdResponse(JSONObject jsonO, String serverStatus, int cmdId) {
                // Destroy the current activity...
                OyeUtils.showInfoLong("The Post has been deleted.");
                // Any reply that reaches cmdResponse shows a notice, flags app data as changed and
                // closes the host activity.
                AppData.setDataChanged(true);
                mActivity.finish();
            }
        });
    }

    private void deletePost() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Back presses and outside taps do not dismiss the dialog; only "Delete Post" goes on to
        // the request, passing a null id so that the selected status is used.
        builder
                .setMessage("Are you sure you want to delete this Post?")
                .setCancelable(false)
                .setPositiveButton("Delete Post", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onDeletePostConfirmed(null);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // Handle Copy to clipboard...
    private boolean copyPost() {

        // The status message is a JSON string; a missing status or an empty message shows a notice
        // instead of being parsed.
        if (null == mStatusInfo || mStatusInfo.getMessage().length() < 1) {
            OyeUtils.showInfoLong("Nothing to copy..");
            return true;
        }

        try {
            // The "post" field is copied when it is non-empty, otherwise "status"; for
            // {"status":"Hi"}, "Hi" goes to the clipboard.
            JSONObject theMessage = new JSONObject(mStatusInfo.getMessage());
            String theText = theMessage.optString("post");
            if (null == theText || theText.length() < 1) {
                theText = theMessage.optString("status");
                if (null == theText || theText.length() < 1) {
                    OyeUtils.showInfoLong("Nothing to copy.");
                    return true;
                }
            }

            copyTextToClipBoard(theText, true);

        } catch (JSONException ex) {
            // A message that is not valid JSON is only logged, and the user sees no notice.
            Log.e("SDF:onOptionsItemSelected()", "" + ex.getMessage());
        }
        // Every path returns true, so the menu selection always counts as handled.
        return true;
    }

    @Override
    public void onDataUpdate(int action, List<?> dataList) {
        // An update with action 0 and no list is handled as a change to the cached status record:
        // row 0 is refreshed from the cache, but only when the list has rows.
        if (action == 0 && dataList == null && mStatusId != null) {
            mStatusInfo = StatusesController.getRecord(mStatusId);            
            if (mDataList.size() > 0) {
                mDataList.set(0, mStatusInfo);
                mRecyclerAdapter.notifyDataSetChanged();
                Log.v("SDF:onDataUpdate()", "Record reloaded : " + mStatusId);
            }
        }

        super.onDataUpdate(action, dataList);
    }

    // Standard hooks...
    @Override
    public void onPause() {
        super.onPause();
        Log.v("SDF: ", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("SDF: ", "onStop");
    }

    @Override
    public void onDestroy() {
        Log.v("SDF: ", "onDestroy");
        // The listener is removed and the controller reference is cleared before super.onDestroy,
        // so later cache updates no longer reach this fragment.
        OyeUtils.unbindReferences(mActivity, R.layout.activity_status_details);
        if (null != mController) {
            mController.removeUpdateListener(this);
        }
        mController = null;
        super.onDestroy();
    }
}
