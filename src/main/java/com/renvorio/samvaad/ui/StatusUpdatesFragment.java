/*
 * Shows a paged list of status updates in a RecyclerView, using a StatusesController and the list
 * machinery of the base fragment. onCreate builds the controller and onCreateView wires the
 * adapter, the ticker text, a dismissible header and the search box. onActivityCreated then reads
 * the launching intent and may switch the active group. A response tagged "1" with no action field
 * is page data: the ticker, group info, profile, guidelines and app info are stored, the
 * first-page time is saved for later new-update checks, and the command handler moves to the next
 * page. initDataList puts two placeholders at the front of the list, so real statuses start at
 * position 2.
 */
package com.renvorio.samvaad.ui;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvorio.controllers.StatusesController;
import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.AppDataCommunities;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaadlib.AppAlerts;
import com.renvorio.samvaadlib.AppDataMemberProfile;
import com.renvorio.samvaadlib.GcmNotifyObject;
import com.renvorio.samvaadlib.NotificationsSyncMgr;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.SamvaadLib;

import org.json.JSONException;
import org.json.JSONObject;

//##############################################################################
//##############################################################################
// StatusUpdatesFragment
//##############################################################################
//##############################################################################
public class StatusUpdatesFragment extends OyeControllerFragmentList {
	public final String TAG = getClass().getSimpleName();
	private ImageButton mButton;
	private LinearLayout mSearchLL;
	private TextView mSearchTextView;
	private ProgressBar mSearchProgressBar;
	/**
	 * Trimmed search text of at least three characters, or null. loadData sends it as the find
	 * parameter and turns offline mode off while it is set.
	 */
	private String mSearchName;


	/**
	 * Banner above the list that shows the progress and the count of a new-update check. A tap
	 * hides it, and loading, responses, errors and pausing also hide it.
	 */
	protected TextView mStaticHeader;

	/**
	 * Ticker text from the latest page response. It is null when the ticker is missing or one
	 * character long; updateUI shows it, and a tap copies it to the clipboard.
	 */
	private String mTopText;
	private TextView mTopTextView;

	// Supergroup
	private String mGroupId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("SUF: " + getFragmentId(), "onCreate");

		// Enable  Options Menu
		setHasOptionsMenu(true);

		// The fragment registers for controller updates here; onDestroy removes the listener and
		// drops the controller.
		mController = new StatusesController(getActivity(), 0);
		mController.addUpdateListener(this);
		// The controller's offline setting is the inverse of the base fragment's mOfflineEnabled
		// flag.
		mController.setOfflineDisabled(!mOfflineEnabled);
	}

	// This is just to load the views
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// A missing or empty fragment id closes the hosting activity, builds no views and returns
		// null.
		if (getFragmentId() == null || getFragmentId().length() < 1) {
			Log.v("SUF::onCreateView()", "Unknown Fragment");
			OyeUtils.showInfo("Unknown Fragment");

			getActivity().finish();
		}
		else {
			Log.v("SUF: " + getFragmentId(), "onCreateView: " + getFragmentId());
			view = inflater.inflate(R.layout.activity_status_updates, container, false);

			// Call the base
			super.onCreateListView(view, inflater);

			// Reset so a fresh view hides the ticker until a response supplies one.
			mTopText = null;
			mTopTextView = (TextView)view.findViewById(R.id.id_top_text);
			mTopTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OyeUtils.copyTextToClipBoard(mActivity, mTopText);
					OyeUtils.showInfo("Text copied to Clipboard");
				}
			});

			// The adapter is given the same mDataList the fragment edits, so notifyDataSetChanged
			// shows later changes to it.
			mRecyclerAdapter = new StatusUpdatesListAdaptor(this, R.layout.row_status_update, mDataList, mCommonViews);
			mRecyclerView.setAdapter(mRecyclerAdapter);

			mStaticHeader = (TextView) view.findViewById(R.id.id_updates_listtop);
			// Stays hidden until checkNewUpdates issues a request.
			mStaticHeader.setVisibility(View.GONE);
			mStaticHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
				}
			});

			//--- Search Box
			mSearchLL = (LinearLayout)view.findViewById(R.id.id_search_box);
			mSearchLL.setVisibility(View.GONE);

			mSearchTextView = (TextView)view.findViewById(R.id.id_search_text);
			mButton = (ImageButton)view.findViewById(R.id.id_search_button);
			mSearchProgressBar = (ProgressBar)view.findViewById(R.id.id_search_progressBar);

			// Applies the saved show/hide rule for the search box at view creation, without
			// toggling it.
			manageSearchView(false);
		}

		return view;
	}

	/**
	 * Controls the search box only for the status_all fragment, using two shared values: a hide
	 * flag and a count of times the box was shown. From the menu (onMenu true) it flips the flag
	 * and resets the count; on load it forces hiding once the count reaches 2. Example: with flag
	 * 0 and count 0, the first two loads show the box and store counts 1 and 2; the third load
	 * reads 2, sets the flag to 1, hides the box and stores count 0.
	 */
	void manageSearchView(boolean onMenu) {
		if (getFragmentId().equals("status_all")) {
			int oye_hide = 0;
			int view_count = 0;

			oye_hide = OyeSharedData.readInt("update-hide-search-view", 0);

			if (onMenu) {
				// This is coming from the MENU Selection
				// Just toggle the option
				oye_hide = (oye_hide == 0)? 1: 0;
				OyeSharedData.saveInt("update-hide-search-view", oye_hide);

				// Reset the Count to show the hint next time
				OyeSharedData.saveInt("update-search-view-count", 0);
			}
			else {
				// This is initial loading
				view_count = OyeSharedData.readInt("update-search-view-count", 0);
				if (view_count >= 2) {
					oye_hide = 1;
					OyeSharedData.saveInt("update-hide-search-view", oye_hide);
				}
			}

			if (oye_hide == 0) {
				mSearchLL.setVisibility(View.VISIBLE);
				// On the menu path view_count stays 0, so toggling the box visible stores a count
				// of 1.
				OyeSharedData.saveInt("update-search-view-count", view_count+1);
			}
			else {
				mSearchLL.setVisibility(View.GONE);
				OyeSharedData.saveInt("update-search-view-count", 0);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		registerForContextMenu(mRecyclerView);

		// Runs only after the context menu is registered on the list.
		onNewIntentOrCreate();
	}

	@Override
	public void onNewIntentOrCreate() {
		Log.v("SUF: " + getFragmentId(), "onNewIntentOrCreate");
		// getExtras may switch the active group from an approval notification before the
		// comparison below reads it.
		getExtras();

		// Reset the Active  Group
		String currGroupId = UserData.getActiveSGID();
		// The first call adopts the current group. Later, a different non-null group id marks
		// AppData as changed; a null current id leaves mGroupId as it was.
		if (mGroupId == null) {
			mGroupId = currGroupId;
		}
		else if (currGroupId != null) {
			if (! currGroupId.equals(mGroupId)) {
				mGroupId = currGroupId;
				AppData.setDataChanged(true);
		 	}
		}
	}

	@Override
	public void onReload() {
		super.onReload();
	}

	private void getExtras() {
		Log.v("SUF: " + getFragmentId(), "processNewIntentOrCreate");
		Bundle extras = mActivity.getIntent().getExtras();
		if (extras != null) {
			// if notification has no value, this is not a notification
			boolean isNotification = extras.getBoolean("notification");
			if (!isNotification) {
				Log.v("SUA: " + getFragmentId(), "Not a Notification");
				return;
			 } else {
				GcmNotifyObject pnObject = new GcmNotifyObject(extras) ;
				// Only an approval notification switches the active group, to the group id carried
				// in the approval.
				if (pnObject != null && pnObject.isApproval()) {
					GcmNotifyObject.NotifyApproval theApproval = pnObject.getApproval();
					// Reset the Active Supergroup
					UserData.setActiveSGID(theApproval.sgId);
				} else {
					Log.v("SUA: ", "Notification is Null or not Approved");
				}
			}
		}
	}

	//---------------------------------------------
	// OPTIONS MENU

	@Override
	// This is called when options menu is created first time
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items already in the menu before this fragment's menu is inflated into it.
		menu.clear();

		inflater.inflate(R.menu.menu_status_updates, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// See if the member has pending application for approval
		boolean showPendingRequests = AppDataCommunities.ifMemberHasPendingRequests();
		// Visibility is recomputed each time the menu is prepared; cmdResponse invalidates the
		// menu after storing community and profile data, which triggers this check again.
		menu.findItem(R.id.menu_pending_requests).setVisible(showPendingRequests);

		// See if the member has a team
		boolean showGroupProfile = AppDataMemberProfile.ifMemberHasTeam();
		menu.findItem(R.id.menu_my_team).setVisible(showGroupProfile);


		// Remove Search for all Except Status Updates
		if (getFragmentId().equals("status_all")) {
			// Only the status_all fragment offers search.
			menu.findItem(R.id.menu_search_updates).setVisible(true);
		}
		else {
			menu.findItem(R.id.menu_search_updates).setVisible(false);
		}

		// Parent Member - Show Admin Menu
		if (AppBrandData.isBrandParent()) {
			menu.findItem(R.id.menu_members).setVisible(true);
			menu.findItem(R.id.menu_share_app).setVisible(false);
		}
		else {
			menu.findItem(R.id.menu_members).setVisible(false);
			menu.findItem(R.id.menu_share_app).setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The search item is handled here and returns true; every other item goes to the base
		// class.
		boolean ret = true;
		if (id == R.id.menu_search_updates) {
			manageSearchView(true);
		}
		else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}


	//--------------------------------------------------
	// [FN] isVideoFragment()
	private boolean isVideoFragment() {
		// True only for fragment type "videos"; a null type gives false.
		return (mFragmentType != null && mFragmentType.equals("videos"))? true: false;
	}

	//--------------------------------------------------
	// [FN] checkNewUpdates()
	@Override
	protected void checkNewUpdates() {
		/*************************************************
		 * URL Format is
		 * /action/newupdates/dateCreated/<time>[/videos/1]
		 */
		Log.v("SUF: " + getFragmentId(), "checkNewUpdates");

		// Asks the server how many updates are newer than the time saved when page one last
		// loaded. Example: a video fragment with no saved time requests
		// "/action/newupdates/dateCreated/0/videos/1".
		String timekey = StatusesController.getPageOneTimeKey(getFragmentId());
		String myTime = OyeSharedData.read(timekey, "0");

		String url = "/action/newupdates/" + "dateCreated/" +myTime;

		if (isVideoFragment()) {
			url = url + "/videos/1";
		}

		// The check runs without a progress display, and the response is tagged with this
		// fragment's id.
		mCmdHandler.showProgress(false);
		mCmdHandler.setFragmentFilter(getFragmentId());
		boolean gettingData = mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_NEW_UPDATES, url, new OyeCmdResponseHandler() {
			@Override
			public void cmdResponse(JSONObject response, String tag, int filter) {
				try {
					// Example: a count of "5" shows "Refresh to get 5 new updates".
					String countStr = response.optString("count", "0");
					// A zero or non-numeric count hides the header.
					int count = Integer.parseInt(countStr);
					if (count > 0) {
						String text = "Refresh to get " + count + " new updates";
						mStaticHeader.setText(text);
						mStaticHeader.setVisibility(View.VISIBLE);
					} else {
						mStaticHeader.setVisibility(View.GONE);
					}
				} catch (NumberFormatException ex) {
					mStaticHeader.setVisibility(View.GONE);
				}
			}

			@Override
			public void cmdResponseError(Integer errorCode, int filter) {
				mStaticHeader.setVisibility(View.GONE);
			}
		});

		// Set the Header
		if (gettingData) {
			// Shown only when getJSONObject reports that the request was issued; the callbacks
			// above later replace or hide this text.
			mStaticHeader.setText("Checking new updates..");
			mStaticHeader.setVisibility(View.VISIBLE);
		}

	}

	//--------------------------------------------------
	// [FN] loadData()
	@Override
	protected void loadData() {
		Log.v("SUF: " + getFragmentId(), "loadData");

		// Hide the SearchView when refreshed only for the main Updates
		if (mForceReload && getFragmentId().equals("status_all")) {
			// A forced reload of status_all drops the search term and forces the search box
			// hidden. manageSearchView then reads the flag as 1, hides the box and resets its
			// count to 0.
			mSearchName = null;
			OyeSharedData.saveInt("update-hide-search-view", 1);
			manageSearchView(false);
		}

		// Call Base Class to load the data
		mUrlParams.putBoolean("video", isVideoFragment());
		mUrlParams.putString("fragment", getFragmentId());

		// actionSearch sets this only to null or to text of three or more characters. Search
		// results bypass offline data; clearing the search on status_all turns offline mode back
		// on, and other fragments keep their current setting.
		if (mSearchName != null && mSearchName.length() > 1) {
			mUrlParams.putString("find", mSearchName);

			// Disable Offline Mode
			setOfflineDisabled(true);
			mController.setOfflineDisabled(true);
		}
		else if (getFragmentId().equals("status_all")) {
			setOfflineDisabled(false);
			mController.setOfflineDisabled(false);
		}

		// Disable the Static Header
		mStaticHeader.setVisibility(View.GONE);
		// The base load runs after the video, fragment and find parameters are placed in
		// mUrlParams.
		super.loadData();
	}

	@Override
	protected void initDataList() {
		// Adds the two placeholders that the adapter draws as the header (position 0) and filters
		// (position 1); mDataListHeaderItems records that count.
		mDataListHeaderItems = 0;
		mDataList.clear();

		mDataList.add(mDummyObjectJSON);
		mDataList.add(mDummyObjectJSON);

		mDataListHeaderItems = 2;
	}

	//--------------------------------------------------
	// [FN] onCmdResponse()
	@Override
	public void onCmdResponse(JSONObject response, String tag, int filter) {

		// Both response paths share the same handling in cmdResponse.
		cmdResponse(response, tag, filter);
	}

	//--------------------------------------------------
	// [FN] cmdResponse()
	@Override
	public void cmdResponse(JSONObject response, String tag, int pageId) {
		Log.v("SUF: " + getFragmentId(), "cmdResponse");

		// Every response hides the banner and swaps the search spinner started by actionSearch
		// back to the button.
		mStaticHeader.setVisibility(View.GONE);

		// Search UI
		if (mButton != null) {
			mButton.setVisibility(View.VISIBLE);
			mSearchProgressBar.setVisibility(View.GONE);
		}

		// Only tag "1" is handled. A response carrying an action field goes to the base class, and
		// one without it is treated as page data.
		if (tag.equals("1")) {
			String action = response.optString("action", "none");

			if (! action.equals("none")) {
				super.cmdResponse(response, tag, pageId);
			}
			else {
				//------------------------------------------------------------
				//------------------------------------------------------------
				// Community Page Updates
				//------------------------------------------------------------
				//------------------------------------------------------------

				// Ticker at the Top
				String ticker = response.optString("ticker", "");
				// Example: a ticker of "" or "x" leaves mTopText null, so updateUI hides the
				// ticker view.
				mTopText = null;

				// Save the Ticker - if given
				if (ticker.length() > 1)
					mTopText = ticker;

				updateUI();

				try {
					// Store Supergroup Info
					if (response.has("sginfo")) {
						JSONObject jObject = response.getJSONObject("sginfo");
						// The group info is stored under this fragment's id, and the common views
						// refresh their group display from it.
						AppDataCommunities.setActiveCommunity(jObject, getFragmentId());

						// update UI in Common Views
						mCommonViews.activeSuperGroupUpdated(jObject);
					}

					if (response.has("profile")) {
						JSONObject jObject = response.getJSONObject("profile");
						AppDataMemberProfile.setGroupProfile(jObject);
					}

					// Set TimeStamp to the first object - if not set
					if (mDataList.isEmpty()) {
						initDataList();

						String timeValue = response.optString("time", "0");
						if (! timeValue.equals("0")) {
							String timekey = StatusesController.getPageOneTimeKey(getFragmentId());
							OyeSharedData.save(timekey, timeValue);
						}
					}

					// Store guidelines
					if (response.has("guide")) {
						JSONObject jObject = response.getJSONObject("guide");
						// Guidelines and app info are written to the named files and taken out of
						// the response object.
						OyeUtils.writeToFile("sg_guidelines.txt", jObject);

						// Remove from Response
						response.remove("guide");
					}

					// Store App Info
					if (response.has("aai")) {
						JSONObject jObject = response.getJSONObject("aai");
						OyeUtils.writeToFile("app_info.txt", jObject);

						// Remove from  Response
						response.remove("aai");
					}

				} catch (JSONException ex) {
					// A JSON error returns before the menu refresh, sync and page advance, so the
					// handler stays on the current page.
					showToast("Bad Response! Please retry..");
					Log.e("SUF: " + getFragmentId(), "" + ex.getMessage());
					return;
				}

				// Updates Option Menu
				ActivityCompat.invalidateOptionsMenu(mActivity);

				// For Videos  Tab only; before the sync, which then asks from the new time
				if (isVideoFragment()) {
					// The video count is reset from this response's time before any sync runs, as
					// the existing comment requires.
					String timeValue = response.optString("time", "0");
					if (! timeValue.equals("0")) {
						// Reset the videos count
						NotificationsSyncMgr syncMgr = NotificationsSyncMgr.getInstance();
						syncMgr.resetVideosCount(timeValue);
					}
				}

				// getPagination is read before setNextPage below, so a value of 0 marks the first
				// page.
				if (mCmdHandler.getPagination() == 0) {
					// Sync notifications on the first page only
					NotificationsSyncMgr syncMgr = NotificationsSyncMgr.getInstance();
					syncMgr.run();
				}

				//------------------------------------------------------------
				//------------------------------------------------------------

				// Move to the Next Page
				mCmdHandler.setNextPage();

				// A one-shot request: the list scrolls to the top once, and then the flag is
				// cleared.
				if (mScrollToTop) {
					// Scroll to the top
					mRecyclerView.scrollToPosition(0);
					mScrollToTop = false;
				}

				AppAlerts.showNewAppInfo(mActivity);
			}
		}
	}

	//--------------------------------------------------
	// [FN] cmdResponseError()
	@Override
	public void cmdResponseError(Integer errorCode, int pageId) {

		// Errors restore the same banner and search state as responses do before the base class
		// handles the error.
		mStaticHeader.setVisibility(View.GONE);

		// Search UI
		if (mButton != null) {
			mButton.setVisibility(View.VISIBLE);
			mSearchProgressBar.setVisibility(View.GONE);
		}

		super.cmdResponseError(errorCode, pageId);
	}

	//--------------------------------------------------
	// [FN] actionSearch()
	@Override
	public void actionSearch(View view) {
		// Text shorter than three characters after trimming clears the search without reloading.
		// Otherwise the button becomes a spinner until a response or error arrives.
		OyeUtils.hideKeyBoard(mActivity);

		// Search as per the Name
		String searchName = mSearchTextView.getText().toString();
		mSearchName = searchName.trim();

		if (mSearchName == null || mSearchName.length() < 3) {
			mSearchName = null;
		}
		else {
			mButton.setVisibility(View.GONE);
			mSearchProgressBar.setVisibility(View.VISIBLE);

			onReload();
		}
	}

	//--------------------------------------------------
	// [FN] onListItemClick()
	@Override
	public void onListItemClick(RecyclerView recyclerView, View v, int position) {
		super.onListItemClick(recyclerView, v, position);

		// Ignore Header
		if (position >= 2 && position < mDataList.size()) {

			// Positions 0 and 1 are placeholders, so only positions from 2 onward are Statuses.
			// The id is saved for the details screen.
			Statuses status = (Statuses)mDataList.get(position);
			OyeSharedData.save("selected-status-id", status.getId());

			// Action View for more details of the Status
			SamvaadLib.startStatusDetailsActivity(mActivity);
			// Remembered so onResume can refresh this row when the user returns from the details
			// screen.
			mSelectedPosition = position;
		}
	}

	//--------------------------------------------------
	// [FN] actionFilter()
	public void actionFilter(View view) {
		// Reload the data
		onReload();
	}

	//--------------------------------------------------
	// OVERRIDE FUNCTIONS
	//--------------------------------------------------

	//--------------------------------------------------
	// [FN] onStart()
	@Override
	public void onStart() {
		// Update the Top TextView
		updateUI();

		// The ticker view is refreshed from mTopText before the base start runs.
		super.onStart();
	}

	//--------------------------------------------------
	// [FN] updateUI()
	public void updateUI() {
		// Without a fragment id onCreateView built no views, and the activity is finishing.
		if (mTopTextView == null) return;
		// Returns early when onCreateView built no views.
		if (mTopText == null) {
			mTopTextView.setVisibility(View.GONE);
		}
		else {
			mTopTextView.setVisibility(View.VISIBLE);
			mTopTextView.setText(mTopText);
			mTopTextView.setSelected(true);
		}
	}

	//--------------------------------------------------
	// [FN] onResume()
	@Override
	public void onResume() {
		Log.v("SUF: " + getFragmentId(), "onResume");

		// Replaces the status at mSelectedPosition with a fresh copy from StatusesController. If
		// the record no longer exists, the row stays removed; the position is then reset to -1 so
		// this runs only once for each selection.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Update the Status Object
				if (mSelectedPosition >= 2 && mSelectedPosition < mDataList.size()) {
					Statuses currentStatus = (Statuses)mDataList.get(mSelectedPosition);

					// Refresh the Object
					Statuses updatedStatus = StatusesController.getRecord(currentStatus.getId());

					// Remove from the Old Position
					mDataList.remove(mSelectedPosition);

					if (updatedStatus != null) {
						// Put new data at the same position
						mDataList.add(mSelectedPosition, updatedStatus);
					}

					// Clear the Selected position
					mSelectedPosition = -1;

					// Update
					mRecyclerAdapter.notifyDataSetChanged();
		 		}
			}
		});

		super.onResume();
	}
	//--------------------------------------------------
	// [FN] onPause()
	@Override
	public void onPause() {
		// Hide the Static Header
		mStaticHeader.setVisibility(View.GONE);
		// The banner is hidden before the base pause runs.
		super.onPause();
		Log.v("SUF: " + getFragmentId(), "onPause");
	}

	//--------------------------------------------------
	// [FN] onStop()
	@Override
	public void onStop() {
		super.onStop();

		Log.v("SUF: " + getFragmentId(), "onStop");
		// More than two entries means at least one real status sits after the placeholders; only
		// then is mOnRestart set.
		if (mDataList.size() > 2) {
			mOnRestart = true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.v("SMsF: " + getFragmentId(), "onDestroyView");
		// Uses the same rule as onStop.
		if (mDataList.size() > 2) {
			mOnRestart = true;
		}
	}

	//--------------------------------------------------
	// [FN] onDestroy()
	@Override
	public void onDestroy() {
		Log.v("SUF: " + getFragmentId(), "onDestroy");
		// Unbinds the layout's views and removes the controller listener before the base teardown.
		OyeUtils.unbindReferences(mActivity, R.layout.activity_status_updates);

		if (mController != null) {
			mController.removeUpdateListener(this);
		}

		mController = null;

		super.onDestroy();
	}

}
