/*
 * Shows the user's notifications as a paged recycler list and opens a screen when one is tapped.
 * onCreate creates a NotificationsController and registers this fragment as its update listener.
 * onCreateView attaches a NotificationsListAdaptor to the shared mDataList, which the paging logic
 * inherited from OyeControllerFragmentList fills. onListItemClick chooses an activity from the
 * notification's target node type, storing the group id, and for status targets the status id,
 * before starting it. onDestroy unregisters the listener and drops the controller.
 */
package com.renvorio.samvaad.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvorio.controllers.NotificationsController;
import com.renvorio.samvaad.Notifications;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppDataCommunities;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.SamvaadLib;

import org.json.JSONObject;

// ----------------------------------------------------------------------------
public class NotificationsFragment extends OyeControllerFragmentList {
	// ------------------------------------------------------------------------
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	Log.v("NF", "onCreate");
    	//Add Option item(s)
	    setHasOptionsMenu(true);
	    // The controller is created in onCreate, before any view exists, so it is ready when the
	    // inherited loadData and update callbacks use mController.
	    mController = new NotificationsController(getActivity(), 0);
	    // This registration is paired with removeUpdateListener in onDestroy.
	    mController.addUpdateListener(this);
	}//onCreate()
	// ------------------------------------------------------------------------
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.v("NF: ", "onCreateView");
    	// The same layout id is later passed to OyeUtils.unbindReferences in onDestroy.
    	View view = inflater.inflate(R.layout.fragment_listview_gold, container, false);
		//-------------------------------------------------
		//	1st of all, call the super class to create basic views	/ initialize variables/ etc
		super.onCreateListView(view, inflater);
	    //Create adaptor for this
		mRecyclerAdapter = new NotificationsListAdaptor(this, mDataList, mCommonViews);
		//	Set the adaptor
		mRecyclerView.setAdapter(mRecyclerAdapter);
		//-----------------------------------------------
		mInfoLine = view.findViewById(R.id.id_line);
		// This text is the empty-state message. onCmdResponse shows or hides it depending on
		// whether mDataList holds any items.
		mInfoText = (TextView)view.findViewById(R.id.id_info);
		mInfoText.setText("You have no notifications.");
	  return view;
	}//onCreateView()
	// ------------------------------------------------------------------------
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}//onActivityCreated()
	// ------------------------------------------------------------------------
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		// Brand-parent builds keep the menu as it is. Other builds clear every item already in the
		// menu and inflate only the refresh menu before the super call.
		if (!AppBrandData.isBrandParent()) {
			menu.clear();
			inflater.inflate(R.menu.menu_refresh, menu);
		}//if
		super.onCreateOptionsMenu(menu, inflater);
	}//onCreateOptionsMenu()
	// ------------------------------------------------------------------------
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}//onPrepareOptionsMenu()
	// ------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}//onOptionsItemSelected()
	// ------------------------------------------------------------------------
	@Override public void onCmdResponse(JSONObject response, String result, int
			page) {
		// Visibility is chosen from the list size as it stands before cmdResponse processes this
		// response.
		if (mDataList.size() <= 0)
			mInfoText.setVisibility(View.VISIBLE);
		else
			mInfoText.setVisibility(View.GONE);
		cmdResponse(response, result, page);
	}//onCmdResponse()
	// ------------------------------------------------------------------------
	@Override
	public void onListItemClick(RecyclerView listView, View view, int position) {
		super.onListItemClick(listView, view, position);

    	Notifications model = (Notifications)mDataList.get(position);
		String targetNode = model.getTargetNodeType();
		String target = model.getTarget();

		// Null, empty or one-character targets are treated as missing and only produce a toast.
		// For example, "7" is rejected and "12" is accepted.
		if (target == null || target.length() <= 1) {
			showToast("Ops! Data not fount");
			return;
		}

		String sgId = model.getSgId();

		// A notification with a target but no node type opens nothing.
		if ("GroupUserProfile".equals(targetNode)) {
			// The notification's group id becomes the active group before either activity starts.
			UserData.setActiveSGID(sgId);

			JSONObject theGroup = AppDataCommunities.getCommunityById(sgId, true);
			String memberStatus = null;

			if (theGroup != null)
				memberStatus = theGroup.optString("status");

			// Only a group status of exactly "Active" or "Pending" opens brand updates. A missing
			// group, a null status, or the empty string that optString returns for an absent key
			// opens the super group activity.
			if (memberStatus == null || (!memberStatus.equals("Active") && !memberStatus.equals("Pending")))
				SamvaadLib.startSuperGroupActivity(mActivity);
			else
				SamvaadLib.startBrandUpdatesActivity(mActivity);
		}
		else if ("statusStream".equals(targetNode)) {
			UserData.setActiveSGID(sgId);
			// The target is saved under "selected-status-id", and the group id is made active,
			// before the status details activity is started.
			OyeSharedData.save("selected-status-id", target);
			//launch status details
			SamvaadLib.startStatusDetailsActivity(mActivity);
		}

  	}//onListItemClick()
	// ------------------------------------------------------------------------
	@Override public void onStop() {
		super.onStop();
		Log.v("NF: ", "onStop");
		// The restart flag is set only when the list holds items. An empty list leaves the flag
		// unchanged.
		if (mDataList.size() > 0)
			mOnRestart = true;
	}//onStop()
 	// ------------------------------------------------------------------------
	@Override public void onDestroyView () {
		super.onDestroyView();
		Log.v("NF: ", "onDestroyView");
		if (mDataList.size() > 0)
			mOnRestart = true;
	}//onDestroyView()
	// ------------------------------------------------------------------------
	@Override public void onDestroy () {
		Log.v("NF: ", "onDestroy");
		//Set listener to null and forcefully remove from cache
		OyeUtils.unbindReferences(mActivity, R.layout.fragment_listview_gold);
		// The null check lets onDestroy run even if mController was never set or was already
		// cleared.
		if (mController != null)
			mController.removeUpdateListener(this);
		mController = null;
		// Cleanup happens before super.onDestroy, while the activity and controller references are
		// still in place.
		super.onDestroy();
	}//onDestroy()
	//-------------------------------------------------------------------------
}
// ****************************************************************************
