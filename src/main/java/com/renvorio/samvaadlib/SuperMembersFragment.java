/*
 * Shows a searchable list of members of the active community, with paging. Inside the list, index
 * 0 is the header, index 1 is the filter row, and members start at index 2. loadData asks
 * mCmdHandler for members, optionally filtered by mSearchName. cmdResponse clears the loading
 * indicators, stores any returned community info and appends members to mDataList, which is shared
 * with SuperMembersListAdaptor. It then refreshes the adapter and advances the handler's page.
 * Tapping a member saves its ids in OyeSharedData and opens the member activity. actionSearch and
 * actionFilter set or clear the name filter and then reload.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvorio.samvaad.data.AppDataCommunities;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.ui.OyeFragmentList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperMembersFragment extends OyeFragmentList {

	public final String     TAG                           = this.getClass().getSimpleName();

	public final String MEMBERS_TYPE_ALL       = "all";
	public final String MEMBERS_TYPE_FRIENDS   = "friends";
	public final String MEMBERS_TYPE_FOLLOWERS = "followers";
	public final String MEMBERS_TYPE_LEADERS   = "leaders";

	private ProgressBar   mSearchProgressBar;
	private TextView      mSearchTextView;
	private ImageButton   mButton;
	/**
	 * Holds either null or trimmed search text of at least two characters, because actionSearch
	 * enforces that. loadData sends it as the "name" parameter.
	 */
	private String        mSearchName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("SMsF: "+getFragmentId(), "onCreate");
		setHasOptionsMenu(true);
		// This id is later passed to mCmdHandler as its fragment filter and to AppDataCommunities
		// when the active community is updated.
		setFragmentId("member_browse");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("SMsF: "+getFragmentId(), "onCreateView");
		
		View view = inflater.inflate(R.layout.activity_super_members, container, false);
		super.onCreateListView(view, inflater);
		// RecyclerView specific adaptor
		mRecyclerAdapter = new SuperMembersListAdaptor(this, R.layout.row_member, mDataList, mCommonViews);
		mRecyclerView.setAdapter(mRecyclerAdapter);		
		
        mSearchTextView     = (TextView) view.findViewById(R.id.id_search_text);
        mButton             = (ImageButton) view.findViewById(R.id.id_search_button);        
        mSearchProgressBar  = (ProgressBar)  view.findViewById(R.id.id_search_progressBar);

        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers the list for long-press context menus; the adapter stores each member's
		// contact details in the row tag for that menu.
		registerForContextMenu(mRecyclerView);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		// Clearing first leaves only the items from menu_members in the menu.
		menu.clear();
		inflater.inflate(R.menu.menu_members, menu);
		super.onCreateOptionsMenu(menu, inflater);
		}	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Evaluated every time the menu is prepared. cmdResponse invalidates the menu after new
		// community data arrives, so these two items track the latest state.
		boolean pendingRequests = AppDataCommunities.ifMemberHasPendingRequests();
		menu.findItem(R.id.menu_pending_requests).setVisible(pendingRequests);
		boolean memberHasTeam = AppDataMemberProfile.ifMemberHasTeam();
		menu.findItem(R.id.menu_my_team).setVisible(memberHasTeam);
	}
	
	//------------------------------------------------------------------------
	//  F L O W      C O N T R O L   M E T H O D S
	//------------------------------------------------------------------------		
	@Override
    protected void loadData() {
		String urlSuffix = "/status/Active";
		Bundle  params = new Bundle();
		// An empty or null name sends no "name" key at all, which gives an unfiltered request.
		if (mSearchName != null && mSearchName.length() > 0) params.putString("name", mSearchName);
		mCmdHandler.showProgress(false);
		mCmdHandler.setFragmentFilter(getFragmentId());
		// The branch runs only when the POST call returns true. On the first page, the large
		// initial spinner is shown unless a search already shows its own progress bar. Later pages
		// show the list footer spinner instead.
		if (mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_MEMBERS, urlSuffix, params, this)) {
			if (mDataList.size() == 0) {
				if (mSearchProgressBar.getVisibility() != View.VISIBLE) mInitialLoading.setVisibility(View.VISIBLE);
				}
			else mListFooterLoadingView.setVisibility(View.VISIBLE);
			}
		// Runs whether or not the request was issued.
		super.loadData();
		}

	//------------------------------------------------------------------------
	//		O U T G O I N G      C O N T R O L   M E T H O D S
	//------------------------------------------------------------------------	
	@Override
	public void cmdResponse(JSONObject response, String result, int page) {
		// All indicators are reset before result is checked, so spinners clear even for a non-"1"
		// result.
		mButton.setVisibility(View.VISIBLE);
		mInitialLoading.setVisibility(View.GONE);
		mSearchProgressBar.setVisibility(View.GONE);
		mListFooterLoadingView.setVisibility(View.GONE);
		if (result.equals("1")) {
			try {
				// "sginfo" is optional; when it is present it becomes the active community, and
				// other views are told about it.
				if (response.has("sginfo")) {
					JSONObject updGroup = response.getJSONObject("sginfo");
					AppDataCommunities.setActiveCommunity(updGroup, this.getFragmentId());	
					// 	Inform others of the updated group					
					mCommonViews.activeSuperGroupUpdated(updGroup);
					}	
				// Two placeholder objects are added only when the list is empty, to fill the
				// header and filter positions. For example, a first response with 3 members gives
				// a size of 5 with members at indices 2 to 4, and the next page appends from index
				// 5.
				if (mDataList.isEmpty()) {
					mDataList.add(mDummyObjectJSON);
					mDataList.add(mDummyObjectJSON);
					}
				// A missing "members" array throws here. The catch then returns before the adapter
				// is notified or the page advances, but members already appended stay in
				// mDataList.
				JSONArray members = response.getJSONArray("members");
				for (int i = 0; i < members.length(); i++) {
					JSONObject json = members.getJSONObject(i);
			        mDataList.add(json);
					}
			} catch (JSONException e) {
				showToast("Bad Response! Please retry..");
				Log.e("SMsF: "+getFragmentId(), ""+e.getMessage());
				return;
				}
	        ActivityCompat.invalidateOptionsMenu(mActivity);
			mRecyclerAdapter.notifyDataSetChanged();
	        // The page advances only after a successful parse, so the next loadData asks for the
	        // following page.
	        mCmdHandler.setNextPage();
			
			// mScrollToTop is a one-shot flag: it is cleared after the first scroll it triggers.
			if (this.mScrollToTop) {
				mRecyclerView.scrollToPosition(0);
				this.mScrollToTop = false;
				}			
			}
		}	
	@Override
	public void cmdResponseError(Integer errId, int page) {
		mButton.setVisibility(View.VISIBLE);
		mInitialLoading.setVisibility(View.GONE);
		mSearchProgressBar.setVisibility(View.GONE);
		mListFooterLoadingView.setVisibility(View.GONE);
		// The same indicators are cleared as in cmdResponse before the base class handles the
		// error.
		super.cmdResponseError(errId, page);
		}	
	
	@Override
	public void onListItemClick(RecyclerView l, View v, int position) {
		super.onListItemClick(l, v, position);
			
		// Positions 0 and 1 are the placeholders; the upper bound keeps positions outside
		// mDataList from being read.
		if ((position >= 2) && (position < mDataList.size())) {
			JSONObject gup = (JSONObject) mDataList.get(position);
			String memberId = gup.optString("id");
			// The selected ids are passed to the next activity through OyeSharedData rather than
			// through intent extras.
			OyeSharedData.save("selected-member-id", memberId);			
			String userId = gup.optString("owner");
			OyeSharedData.save("selected-user-id", userId);			
			SamvaadLib.startSuperMemberActivity(mActivity);				
			}
		}	
	
	//------------------------------------------------------------------------
	//  E V E N T      H A N D L I N G      M E T H O D S
	//------------------------------------------------------------------------			
	public void actionFilter(View v) {
		// Dropping the name means the reload fetches the unfiltered list.
		mSearchName = null;
		onReload();
		}
	
	@Override
	public void actionSearch(View v) {
		OyeUtils.hideKeyBoard(mActivity);
		String nameSearch = mSearchTextView.getText().toString();
		// After trimming, fewer than two characters cancels the search. For example, " a " becomes
		// "a", which has length 1, so mSearchName is reset to null and no reload happens.
		this.mSearchName = nameSearch.trim();
		if ((mSearchName != null) && (mSearchName.length() >= 2)) {
			// The button stays hidden until cmdResponse or cmdResponseError shows it again. The
			// visible search bar also stops loadData from showing the initial spinner.
			mButton.setVisibility(View.GONE);
			mSearchProgressBar.setVisibility(View.VISIBLE);
			onReload();
			}
		else mSearchName = null;
		}

	//------------------------------------------------------------------------
	//		D E S T R U C T O R   M E T H O D S
	//------------------------------------------------------------------------
	@Override
	public void onPause() {
		super.onPause();
		Log.v("SMsF: "+getFragmentId(), "onPause");
		}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.v("SMsF: "+getFragmentId(), "onStop");
		// A size above 2 means at least one real member beyond the two placeholders, so mOnRestart
		// is set only when members were loaded.
		if (mDataList.size() > 2) mOnRestart = true;
		}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("SMsF: "+getFragmentId(), "onDestroyView");
		if (mDataList.size() > 2) mOnRestart = true;		
		}	
	
	@Override
	public void onDestroy() {
		// The view references are unbound before super.onDestroy. The adapter and RecyclerView
		// fields are then released and nulled.
		OyeUtils.unbindReferences(mActivity, R.layout.activity_super_members);
		Log.v("SMsF: "+getFragmentId(), "onDestroy");
		if (mRecyclerAdapter != null) {
			mRecyclerAdapter.onDestroy();
			mRecyclerAdapter = null;
			}
		mRecyclerView = null;		
		super.onDestroy();
		} 
	

}
