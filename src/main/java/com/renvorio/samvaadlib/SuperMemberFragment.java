/*
 * Shows one super-group member's details as the first list row, followed by that member's
 * statuses, or the user's wall posts when the intent asks for them. getExtras picks the target
 * from the intent extras or from the shared "selected-member-id" and records it in mUrlParams,
 * flagging AppData as changed when it differs. onReload looks the member up in the GupsController
 * cache, and a page-0 server reply replaces row 0 with the fresh record. The same reply sets the
 * flags that onPrepareOptionsMenu uses to show the email and manage items. A StatusesController
 * with command 8 is registered in onCreate and unregistered in onDestroy.
 */
package com.renvorio.samvaadlib;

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

import com.renvorio.controllers.GupsController;
import com.renvorio.controllers.StatusesController;
import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaad.ui.OyeControllerFragmentList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment: showing All/Personal information of a super-group member
 * Supported menu: menu_member.xml
 */

public class SuperMemberFragment extends OyeControllerFragmentList implements OyeCmdResponseHandler {

    /**
     * Member record shown in row 0; null until found in the cache or received from the server.
     */
    private JSONObject mMemberInfo;
    /**
     * True when the intent asked for wall posts; a page reply then resets the wall counter.
     */
    boolean mWallPosts;
    /**
     * The menu flags are cleared in onReload, set from a page-0 reply and applied in
     * onPrepareOptionsMenu.
     */
    private boolean mMenuItemManage;    // MenuItem R.id.menu_manage
    private boolean mMenuItemEdit;      // MenuItem R.id.menu_edit_gup
    private boolean mMenuItemEmail;     // MenuItem R.id.menu_email

    //============================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mController = new StatusesController(getActivity(), 0);
        mController.setCommandId(OyeCmdHandler.CMD_SG_MEMBER);
        // Registers this fragment for controller updates, which onDestroy undoes.
        mController.addUpdateListener(this);
        getExtras();
    } // onCreate()
    //--------------------------------------------------

    @Override
    public void onNewIntentOrCreate() {
        super.onNewIntentOrCreate();
        Log.v("SMF","onNewIntent" );
        getExtras();
    }
    //--------------------------------------------------

    /**
     * Read arguments passed from other views...
     * @return true if the data has to be reloaded
     */
    private boolean getExtras() {
        // Every path that changes the target clears mUrlParams, rewrites it and marks AppData as
        // changed, so the next load fetches the new target.
        boolean reload = false;
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            Log.v("SMF:getExtras()", "Extras not NULL");
            mWallPosts = extras.getBoolean("wallposts");
            // Wall-posts mode fixes the fragment id to "wallposts" and asks for the current user's
            // posts with parameters wallposts=1, uid and fragment.
            if (mWallPosts) {
                // Called from onCreate the adapter is not built yet; onCreateView passes the flag.
                if (mRecyclerAdapter != null) ((SuperMemberListAdaptor)mRecyclerAdapter).showWallPosts(true);
                mActivity.setTitle("Wall Posts");
                if (getFragmentId().length() > 1) {
                    Log.w("SMF: onCreateView()", "mFragmnetId already set: " + getFragmentId());
                }
                setFragmentId("wallposts");
                mCommonViews.updateFilters();
                AppData.setDataChanged(true);
                mUrlParams.clear();
                mUrlParams.putString("wallposts", "1");
                mUrlParams.putString("uid", AppDataMemberProfile.getUserId()); // User ID
                mUrlParams.putString("fragment", getFragmentId());
                return true;
            }
            String sgId = extras.getString("sgid");
            String uid = extras.getString("uid");
            Log.v("SMF:getExtras()", "Extras sgid: " + sgId + ", uid:" + uid);
            // With both sgid and uid given, a reload is skipped only when mUrlParams already holds
            // the same pair; for example, sgid "A" and uid "B" stored and passed again returns
            // false.
            if (sgId != null && uid != null) {
                String storedSgId = mUrlParams.getString("sgid");
                String storedUid = mUrlParams.getString("uid");
                if (storedSgId != null && storedUid != null && storedSgId.equals(sgId) && storedUid.equals(uid))
                    return reload;
                AppData.setDataChanged(true);
                mUrlParams.clear();
                mUrlParams.putString("sgid", sgId);
                mUrlParams.putString("uid", uid);
                return true;
            }
        }
        Log.v("SMF:getExtras()", "Extras NULL");
        // Extras not set is not same as extras not changed
        resetFragmentId();
        mWallPosts = false;
        String storedOwner = mUrlParams.getString("owner");
        String id = OyeSharedData.read("selected-member-id");
        // Reloads when no owner is stored yet or it differs from the selection; stored "5" with
        // selection "7" resets the owner to "7" and returns true.
        if (storedOwner == null || storedOwner.length() <= 0 || id == null || !id.equals(storedOwner)) {
            AppData.setDataChanged(true);
            mUrlParams.clear();
            mUrlParams.putString("owner", id);
            Log.v("SMF:getExtras()", "Extras id: " + id);
            reload = true;
        }
        return reload;
    }// getExtras()
    //--------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("SMF: ", "onCreateView");
        View root = inflater.inflate(R.layout.activity_super_member, container, false);
        // The base class sets mRecyclerView from root, so it must run before the adapter is
        // attached.
        super.onCreateListView(root, inflater); // set mRecyclerView
        mRecyclerAdapter = new SuperMemberListAdaptor(mActivity, this, R.layout.row_member, mDataList,  mCommonViews);
        ((SuperMemberListAdaptor)mRecyclerAdapter).showWallPosts(mWallPosts);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        return root;
    }
    //--------------------------------------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, after the list view exists, so its rows can show a context menu.
        registerForContextMenu(mRecyclerView);
    } // onActivityCreated()
    //--------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from being added twice when the fragment's menu is built
        // again.
        menu.clear();
        inflater.inflate(R.menu.menu_member, menu);
        super.onCreateOptionsMenu(menu, inflater);
    } // onCreateOptionsMenu()
    //--------------------------------------------------

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_email).setVisible(mMenuItemEmail);
        // The "more" and "manage" items share one flag, so both appear or hide together.
        menu.findItem(R.id.menu_more).setVisible(mMenuItemManage);      // ALL or MANAGE
        menu.findItem(R.id.menu_manage).setVisible(mMenuItemManage);    // ALL or MANAGE
        menu.findItem(R.id.menu_edit_gup).setVisible(mMenuItemEdit);
    } // onPrepareOptionsMenu()
    //--------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_manage) {
            Intent iMember = new Intent(mActivity, ManageMemberActivity.class);
            // Manage and edit receive the member as a JSON string; these items only become visible
            // after a page-0 reply has set mMemberInfo, because onReload clears the flags together
            // with the member.
            iMember.putExtra("profile", mMemberInfo.toString());
            iMember.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(iMember);
        }
        else if (itemId == R.id.menu_edit_gup) {
            Intent iJoinSG = new Intent(mActivity, JoinSuperGroupActivity.class);
            iJoinSG.putExtra("profile", mMemberInfo.toString());
            iJoinSG.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(iJoinSG);
            // Unlike manage and email, the edit item is also passed to the base handler, whose
            // result is returned.
            result = super.onOptionsItemSelected(item);
        }
        else if (itemId == R.id.menu_email) {
            String email = mMemberInfo.optString("email");
            onSendEmail(email);
        }
        else {result = super.onOptionsItemSelected(item);}

        return result;
    } // onOptionsItemSelected()
    //--------------------------------------------------------------------------------

    @Override
    protected void initDataList() {

        Log.v("SMF:initDataList()", "ListSize (in): " + mDataList.size());
        // Three header rows are always rebuilt: row 0 holds the member or a dummy, rows 1 and 2
        // are dummies, and statuses start at index 3.
        mDataList.clear();
        mDataListHeaderItems = 0;

        if (mMemberInfo != null)
            mDataList.add(mMemberInfo);     // 1st item will be member's details in JSON format
        else
            mDataList.add(mDummyObjectJSON);

        mDataList.add(mDummyObjectJSON);
        mDataList.add(mDummyObjectJSON);

        // Tells the base list that the first three entries are not status records.
        mDataListHeaderItems = 3;
        Log.v("SMF:initDataList()", "ListSize (out): " + mDataList.size());

    } // initDataList()

    @Override
    public void onReload() {

        // All menu flags and the member are reset before the lookup, so stale items vanish as soon
        // as the menu is invalidated.
        mMenuItemEmail = false;
        mMenuItemManage = false;
        mMenuItemEdit = false;
        mMemberInfo = null;

        ActivityCompat.invalidateOptionsMenu(mActivity);

        // An owner id is looked up by record id, while a uid (from extras or wall-posts mode) is
        // looked up by owner; with neither, mMemberInfo stays null.
        if (mUrlParams.containsKey("owner")) {
            String owner = mUrlParams.getString("owner");
            mMemberInfo = GupsController.getRecordByIdAsJSON(owner);
            Log.i("SMF:loadData()", "owner: " + owner);
            if (mMemberInfo != null) { Log.i("SMF:loadData()", "MemberInfo: " + mMemberInfo.toString()); }
        } else if (mUrlParams.containsKey("uid")) {
            String uid = mUrlParams.getString("uid");
            mMemberInfo = GupsController.getRecordByOwnerAsJSON(uid);
            Log.i("SMF:loadData()", "uid: " + uid);
            if (mMemberInfo != null) { Log.i("SMF:loadData()", "MemberInfo: " + mMemberInfo.toString()); }
        }

        // The base reload runs last, after the member from the cache is known.
        super.onReload();
    } // onReload()
    //--------------------------------

    @Override
    protected void loadData() {
        // The header rows must exist before loading, because a page-0 reply overwrites index 0
        // with mDataList.set.
        if (mDataList.isEmpty()) {
            initDataList();     // add 3 objects..
        }
        super.loadData();
    } // loadData()
    //--------------------------------

    @Override
    public void cmdResponse(JSONObject response, String result, int page) {

        Log.v("SMF:cmdResponse()", "Page: " + page + ", Response:" + response);
        // Replies for any result other than "1" are ignored.
        if (!result.equals("1")) {
            return;
        }
        // Replies carrying their own "action" field go to the base handler; only plain data
        // replies are handled here.
        if (!((response.optString("action", "none")).equals("none"))) {
            super.cmdResponse(response, result, page);
        }
        else {
            try {
                // Only page 0 carries the member record; later pages skip to the wall-post time
                // check.
                if (page == 0) {
                    mMemberInfo = response.getJSONObject("member");

                    // The record is stored in the GupsController cache, so a later onReload can
                    // find it by owner.
                    GupsController.onRecordReceived(mMemberInfo);

                    // Storing the member's id as "owner" makes later getExtras and onReload calls
                    // look up this record by id.
                    mUrlParams.putString("owner", mMemberInfo.getString("id"));
                    mDataList.set(0, mMemberInfo);
                    Log.v("SMF:cmdResponse()","ListSize: " + mDataList.size());
                    // The email item is shown whenever the record has an "email" field.
                    if (mMemberInfo.has("email"))
                        mMenuItemEmail = true;
                    else
                        mMenuItemEmail = false;
                    String member_action = mMemberInfo.optString("manage");
                    // "all" and "manage" show the manage items; "update" and any other value hide
                    // them, and the edit item stays hidden in every case. An empty "manage" leaves
                    // the flags as onReload set them.
                    if (member_action != null && member_action.length() > 0) {
                        if (member_action.equals("all")) {
                            mMenuItemManage = true;
                            mMenuItemEdit = false;
                        } else if (member_action.equals("manage")) {
                            mMenuItemManage = true;
                            mMenuItemEdit = false;
                        } else if (member_action.equals("update")) {
                            mMenuItemManage = false;
                            mMenuItemEdit = false;
                        } else {
                            mMenuItemManage = false;
                            mMenuItemEdit = false;
                        }
                    } // member_action
                    // Asks the activity to rebuild the menu so the new flags take effect.
                    ActivityCompat.invalidateOptionsMenu(mActivity);

                }

                String time = response.optString("time","0");
                // A non-zero "time" in a wall-posts reply resets the wall counter to that time; a
                // missing time defaults to "0" and is skipped.
                if (mWallPosts && !time.equals("0")) {
                    NotificationsSyncMgr sync = NotificationsSyncMgr.getInstance();
                    sync.resetWallCount(time);
                }
            } catch(JSONException e) {
                // On a malformed reply the list is not redrawn and any pending scroll to the top
                // stays pending.
                OyeUtils.showInfo("Bad Response! Please retry..");
                Log.e("SMA:cmdResponse: ", "" + e.getMessage());
                return;
            }
            mRecyclerAdapter.notifyDataSetChanged();
            if (mScrollToTop) {
                mRecyclerView.scrollToPosition(0);
                mScrollToTop = false;
            }
        }
    } // cmdResponse()
    //--------------------------------------------------

    @Override
    public void cmdResponseError(Integer errorCode, int page) {
        super.cmdResponseError(errorCode, page);
    } // cmdResponseError()
    //--------------------------------------------------

    @Override
    public void onListItemClick(RecyclerView list, View v, int position) {
        super.onListItemClick(list, v, position);
        // Only rows from index 3 on are Statuses; the three header rows do nothing here.
        if (position >= 3) {
            // The status id is saved where the details screen reads it, and the position is kept
            // so onResume can refresh that row.
            OyeSharedData.save("selected-status-id", ((Statuses) mDataList.get(position)).getId());
            SamvaadLib.startStatusDetailsActivity(mActivity);
            mSelectedPosition = position; // refresh this position on resume
        }
    } //onListItemClick()
    //--------------------------------------------------

    @Override
    public void onResume() {
        Log.v("SUF: " + getFragmentId(), "onResume");
        // Activity.runOnUiThread runs the task at once when called on the UI thread, so the
        // refresh happens before the base onResume.
        getActivity().runOnUiThread(new Runnable() // use runOnUiThread to refresh on resume
        {
            @Override
            public void run() {
                // The status is fetched again by id from StatusesController and put back at the
                // same index; if it no longer exists the row stays removed. For example, position
                // 4 with a deleted status leaves the list one row shorter.
                if (mSelectedPosition >= 2 &&
                        mSelectedPosition < mDataList.size()    // ensure data exists at that position...
                   ) {
                    Statuses status = (Statuses) mDataList.get(mSelectedPosition);
                    status = StatusesController.getRecord(status.getId());
                    mDataList.remove(mSelectedPosition); // (also if status is deleted)
                    if (status != null) {
                        mDataList.add(mSelectedPosition, status);
                    }
                    mSelectedPosition = -1;
                    mRecyclerAdapter.notifyDataSetChanged();
                }
            } // run()
        }); // runOnUiThread()
        super.onResume();
    } // onResume()
    //--------------------------------------------------

    @Override
    public void onPause() {
        super.onPause();
        Log.v("SMA: ", "onPause");
    } // onPause()
    //--------------------------------------------------

    @Override
    public void onStop() {
        super.onStop();
        Log.v("SMA: ", "onStop");
    }
    //--------------------------------------------------

    @Override
    public void onDestroy() {
        Log.v("SMA: ", "onDestroy");
        OyeUtils.unbindReferences(mActivity, R.layout.activity_super_member);
        // Unregisters the listener added in onCreate so the controller stops calling back into a
        // destroyed fragment.
        if (mController != null)
            mController.removeUpdateListener(this);
        mController = null;
        super.onDestroy();
    } // onDestroy()
    //--------------------------------------------------

} // SuperMemberFragment
