/*
 * Shows the list of super-groups the user can pick from, backed by the cached file "sg_data.txt"
 * and refreshed from the server with command 10. loadData first tries the cached file and asks the
 * server only when forced, when the cache can't be loaded, or when AppDataCommunities says a sync
 * is due. cmdResponse stores the profile, guide and app-info parts of the reply in their own
 * stores, hands the rest to AppDataCommunities, and reloads the list from the file. A footer
 * button shows guidelines until the stored "guide-id" matches the current guide, and the options
 * menu switches with the sign-in state.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.AppDataCommunities;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.ui.OyeFragmentList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment: showing list of super-groups to be selected
 * File: sg_data.txt
 * Supported menu: menu_super_groups.xml
 */
public class SuperGroupsFragment extends OyeFragmentList {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Footer holding the guidelines button; shown or hidden together with a matching bottom
     * padding on the list.
     */
    private LinearLayout    mGuideFooter;
    private Button          mGuideTitle;
    /**
     * Id of the guide last read from "sg_guidelines.txt"; compared with the "guide-id" kept in
     * OyeSharedData to decide whether the user has already read it.
     */
    private String          mGuideId;
    /**
     * True while the external menu (menu_external_1) is inflated, so the menu is only rebuilt when
     * the sign-in state differs from what is shown.
     */
    private boolean         mMenuExternal;


    //============================================================
    // METHODS..
    //============================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("SGsF", "onCreate");
        setHasOptionsMenu(true);
    }
    //--------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("SGsF: ", "onCreateView");
        View root = inflater.inflate(R.layout.activity_super_groups, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(android.R.id.list);
        // The adapter shares mDataList with this fragment, so clearing or reloading the list here
        // changes what the adapter binds.
        mRecyclerAdapter = new SuperGroupsListAdaptor(this, R.layout.row_group, mDataList, mCommonViews);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mGuideFooter = (LinearLayout) root.findViewById(R.id.id_guide);
        mGuideTitle = (Button) root.findViewById(R.id.id_guide_btn);
        // No guide is known until showGuidelines reads the guidelines file.
        mGuideId = null;
        return root;
    }
    //--------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.v("SGsF: " + getFragmentId(), "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // Runs the shared start-up path after the activity exists, since it needs mActivity.
        onNewIntentOrCreate();

    } // onActivityCreated()
    //--------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A freshly created menu is the signed-in one, so the flag is reset; a signed-out user
        // then gets the external menu on the next prepare.
        mMenuExternal = false;
        super.onCreateOptionsMenu(menu, inflater);
    } // onCreateOptionsMenu()
    //--------------------------------------------------
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Switch between the signed-in menu and the external menu
        if (AppData.isSignedIn()) {
            // Signed in but the external menu is showing: clear it and inflate menu_super_groups.
            // When the flag already matches the state, nothing is re-inflated.
            if (mMenuExternal) { mMenuExternal = false;
                menu.clear();
                mActivity.getMenuInflater().inflate(R.menu.menu_super_groups, menu);
            }
        } else {
            // Signed out while the signed-in menu is showing: swap in menu_external_1 once and
            // remember it.
            if (!mMenuExternal) { mMenuExternal = true;
                menu.clear();
                mActivity.getMenuInflater().inflate(R.menu.menu_external_1, menu);
            }
        }
        super.onPrepareOptionsMenu(menu);
    } // onPrepareOptionsMenu()


    //================================================
    // Parent OVERRIDDEN METHODS
    //================================================

    @Override
    public String getDataFilename() { return "sg_data.txt"; }
    @Override
    public String getDataListName() { return "groups"; }
    //--------------------------------------------------

    public void showGuidelines() {
        // Starts hidden, so the footer appears only if every check below passes.
        hideFooterButton();

        JSONObject guideObj = OyeUtils.readFromFile("sg_guidelines.txt");
        try {
            // A guidelines file without "guideId" throws JSONException, which is caught below with
            // the footer left hidden.
            mGuideId = guideObj.getString("guideId");
            // Unless the guide forces "show", a guide whose id equals the stored "guide-id" counts
            // as read and the footer stays hidden; for example, stored "g2" and file "g2" returns
            // here.
            if (!guideObj.optString("option").equals("show")) {
                String storedGuideId = OyeSharedData.read("guide-id");
                if (storedGuideId.equals(mGuideId)) {
                    Log.v("showGuidelines", "user has read");
                    return;
                }
            }
            String btn1Title = guideObj.optString("btn1Title");
            // An empty or missing "btn1Title" keeps the button's existing text.
            if (btn1Title != null && btn1Title.length() > 0)
                mGuideTitle.setText(btn1Title);
            showFooterButton();
        } catch (JSONException e) {
            Log.e("SGsF:showGuidelines: ", "" + e.getMessage());
        }
    } // showGuidelines()
    //--------------------------------------------------

    void hideFooterButton() {
        // Bottom padding drops to 0 once the footer is gone.
        mRecyclerView.setPadding(0,4,0,0);
        mGuideFooter.setVisibility(LinearLayout.GONE);
    }
    //--------------------------------
    void showFooterButton() {
        // The 60 bottom padding keeps the last rows from sitting under the visible footer.
        mRecyclerView.setPadding(0, 4, 0, 60);
        mGuideFooter.setVisibility(LinearLayout.VISIBLE);
    }
    //--------------------------------

    //============================================================
    // OVERRIDDEN HOOK :
    // {DATA-LIST} init, controller, load, server-commands
    //============================================================

    @Override
    protected void loadData() {
        Log.v("SGsF","loadData, force = " + mForceReload);
        // Because of short-circuit evaluation, the cache file is only read when no reload is
        // forced; a file that fails to load, or a due sync, still triggers the server request.
        if (mForceReload ||
                !loadFromFile() ||
                AppDataCommunities.isSyncRequired()) {
            Log.v("SGsF", "loadData forced / time");
            String url = null;
            // The progress indicator is shown as blocking only when there is nothing on screen
            // yet.
            mCmdHandler.showProgress(mDataList.size() == 0);
            mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_GROUPS, url, this);
            super.loadData();
        }
    } // loadData()
    //--------------------------------------------------

    @Override
    public void cmdResponse(JSONObject response, String result, int page) {
        // Any result other than "1" falls back to whatever the cached file holds.
        if (!result.equals("1")) {
            loadFromFile();
            return;
        }
        try {
            // Each side section is taken out of the response after it is stored, so only the
            // community data is passed to sSetCommunities.
            if (response.has("profile")) {
                AppDataMemberProfile.setProfileFromResponse(response);
                response.remove("profile");
            }
            if (response.has("guide")) {
                JSONObject guideObj = response.getJSONObject("guide");
                // The guide is written before showGuidelines runs below, so the footer check reads
                // the fresh guide.
                OyeUtils.writeToFile("sg_guidelines.txt", guideObj);
                response.remove("guide");
            }
            if (response.has("aai")) {
                JSONObject aai = response.getJSONObject("aai");
                OyeUtils.writeToFile("app_info.txt", aai);
                response.remove("aai");
            }
            AppDataCommunities.sSetCommunities(response);
            showGuidelines();
            // The list is emptied before re-reading the file, so rows are replaced rather than
            // appended.
            mDataList.clear();
            loadFromFile();
        } catch(JSONException e) {
            // On a malformed reply the list is redrawn with whatever it holds, and the scroll
            // reset and app-info alert are skipped.
            mRecyclerAdapter.notifyDataSetChanged();
            showToast("Bad Response! Please retry..");
            Log.e("SGsF:cmdResponse: ", "" + e.getMessage());
            return;
        }
        mRecyclerAdapter.notifyDataSetChanged();
        // Scrolls back to the top only once per request that asked for it, then clears the
        // request.
        if (mScrollToTop) {
            mRecyclerView.scrollToPosition(0);
            mScrollToTop = false;
        }
        // Runs only after a successful reply, when "app_info.txt" may just have been rewritten.
        AppAlerts.showNewAppInfo(mActivity);
    } // cmdResponse()
    //--------------------------------------------------

    @Override
    public void onListItemClick(RecyclerView list, View v, int position) {
        super.onListItemClick(list, v, position);

        // Ignores clicks past the end of the data, such as rows bound while the list is being
        // reloaded.
        if (mDataList.size() <= position)
            return;
        JSONObject group = (JSONObject) mDataList.get(position);

        // The chosen group's id is stored before starting the next screen, which uses it as the
        // active super-group.
        UserData.setActiveSGID(group.optString("id"));

        // Members (Active / Pending) go to the brand updates, others to the group page
        if (!AppData.isSignedIn()) {
            SamvaadLib.startSuperGroupActivity(mActivity);
        } else {
            String status = group.optString("status");
            // Signed-in members with status "Active" or "Pending" go to brand updates; any other
            // status, including an empty one, opens the group page.
            if (status.equals("Active") || status.equals("Pending")) {
                SamvaadLib.startBrandUpdatesActivity(mActivity);

            } else {
                SamvaadLib.startSuperGroupActivity(mActivity);
            }
        }

    } // onListItemClick()
    //--------------------------------------------------

    @Override
    public void onStart() {
        // mOnRestart is set in onStop or onDestroyView when the list held more than one row, so
        // guidelines are re-checked when the user comes back.
        if (mOnRestart) {
            showGuidelines();
        }
        // Starts a notifications sync every time the fragment becomes visible.
        NotificationsSyncMgr.getInstance().run();
        super.onStart();
    }
    //--------------------------------

    @Override
    public void onRestart() {
        // Marks app data as changed when communities are due for a sync.
        if (AppDataCommunities.isSyncRequired()) {
            Log.v("SGsF", "RELOAD");
            AppData.setDataChanged(true);
        }
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("SGsF: ", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("SGsF: " + getFragmentId(), "onStop");
        // More than one row means real data was loaded, so returning should re-check the
        // guidelines.
        if (mDataList.size() > 1) { mOnRestart = true; }
    } //--------------------------------------------------

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("SGsF: " + getFragmentId(), "onDestroyView");
        if (mDataList.size() > 1) { mOnRestart = true; }
    }
    //--------------------------------

    @Override
    public void onDestroy() {
        // Views are unbound before the adapter and list are released below.
        OyeUtils.unbindReferences(mActivity, R.layout.activity_super_groups);
        Log.v("SGsF: ", "onDestroy");
        if (mRecyclerAdapter != null)
            mRecyclerAdapter.onDestroy();
        // References are dropped so the destroyed fragment no longer holds the adapter or its
        // views.
        mRecyclerAdapter = null;
        mRecyclerView = null;
        super.onDestroy();
    }
    //--------------------------------------------------




} // SuperGroupsFragment
