/*
 * Shows a paged, searchable list of team members for the status given in the launching intent's
 * "status" extra, and approves pending requests in bulk. onActivityCreated checks that status
 * first. loadData then posts a request for it with an optional name filter. cmdResponse appends
 * the returned members to mDataList after two placeholder rows. The mAction field links
 * onApproveMembers to the reply handlers: while it is "Approve", a reply or error triggers
 * onReload instead of being parsed, and a search also ends in onReload.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.AppDataCommunities;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.ui.OyeFragmentList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMembersFragment extends OyeFragmentList {

	/**
	 * Placed in the request path by loadData; the value "Pending" also sets the action bar title
	 * and lets the approve menu item be shown.
	 */
	private String mTeamWithStatus;
	/**
	 * Is "Approve" only while a bulk approval is in flight, so the next reply or error is taken as
	 * its completion rather than as list data.
	 */
	private String mAction;
	private String mSearchName;
	private TextView mSearchTextView;
	private ImageButton mButton;
	private ProgressBar mSearchProgressBar;
	
	public TeamMembersFragment() {
	}

 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.v("TMF", "onCreate");
		
	}
 	
 	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		Log.v("TMF: ", "onCreateView");
 		
		View mainView = inflater.inflate(R.layout.activity_super_members, container, false);
		
		super.onCreateListView(mainView, inflater);
		
		// Filtering in the adapter is switched off; narrowing by name is done through the "name"
		// parameter that loadData sends.
		mRecyclerAdapter = new SuperMembersListAdaptor(this, R.layout.row_member_team, mDataList, mCommonViews);
		
		((SuperMembersListAdaptor) mRecyclerAdapter).setFilterable(false);
		
		mRecyclerView.setAdapter(mRecyclerAdapter);
		
		mSearchTextView = (TextView) mainView.findViewById(R.id.id_search_text);

		mButton = (ImageButton) mainView.findViewById(R.id.id_search_button);
		
		mSearchProgressBar = (ProgressBar) mainView.findViewById(R.id.id_search_progressBar);
		
		return mainView;
    }

    // Fragment lifecycle
    // 1. onAttach
    // 2. onCreate
    // 3. onCreateView
    // 4. onActivityCreated
    // 5. onStart
    // 6. onResume
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A missing extras bundle or an empty "status" shows a message and finishes the activity.
        // setHasOptionsMenu runs only when a status is present, so the fragment's menu is
        // requested only then.
        super.onActivityCreated(savedInstanceState);
        Bundle b = mActivity.getIntent().getExtras();
        if (b == null) {
        	OyeUtils.showInfo("Ops! Status info missing");
        	mActivity.finish();
        } else {
        	mTeamWithStatus = b.getString("status");
        	if (mTeamWithStatus == null || mTeamWithStatus.length() < 1) {
            	OyeUtils.showInfo("Ops! Status info missing");
            	mActivity.finish();
        	} else {
        		if (mTeamWithStatus.equals("Pending")) {
        			mActivity.getSupportActionBar().setTitle("Pending Requests");
        		}
        		setHasOptionsMenu(true);
        	}
        }
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		menu.clear();
		inflater.inflate(R.menu.menu_team_members, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
    public void onPrepareOptionsMenu(Menu menu) {
    	
		super.onPrepareOptionsMenu(menu);

		// The approve item is made visible only for "Pending" and only when AppDataCommunities
		// reports pending requests. A NullPointerException there skips setVisible and shows a
		// retry message instead of crashing.
		if (mTeamWithStatus == null) {
			OyeUtils.showInfo("Ops! Status info missing.");
		} else {
			if (mTeamWithStatus.equals("Pending")) {
				boolean flag = false;
				MenuItem item = null;
				try {
					flag = AppDataCommunities.ifMemberHasPendingRequests();
					item = menu.findItem(R.id.menu_approve_pending);
				} catch (NullPointerException e) {
					OyeUtils.showInfo("Ops! Please retry..");
					Log.e("TMF", "onPrepareOptionsMenu:AppData", e);
				}
				if (item != null) {
					item.setVisible(flag);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		int id = item.getItemId();
		if (id == R.id.menu_approve_pending) {
			onApproveMembers();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	
	/**
	 * Builds the path from the status, e.g. "Pending" gives "/team/1/status/Pending", and adds
	 * "name" only when a search term is set. When the post is accepted, an empty list shows the
	 * full-screen spinner unless the search progress bar is already up, and a non-empty list shows
	 * the footer spinner.
	 */
	@Override
	protected void loadData() {
		// Load data, given the status from the earlier screen

		String serviceURL = "/team/1/" + "status/" + mTeamWithStatus; 
		Bundle params = new Bundle();
		if (mSearchName != null && mSearchName.length() > 0) {
			params.putString("name", mSearchName);
		}
		
		mCmdHandler.showProgress(false);
		
		if (mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_MEMBERS, serviceURL, params, this) == true) {
			if (mDataList.size() == 0) {
				if (mSearchProgressBar.getVisibility() != View.VISIBLE) {
					mInitialLoading.setVisibility(View.VISIBLE);
				}
			} else {
				mListFooterLoadingView.setVisibility(View.VISIBLE);
			}
		}
		
		super.loadData();
	}


	// Response from Server 
	@Override	
	public void cmdResponse(JSONObject response, String result, int page) {
		// Parse the response and add to current list

		mButton.setVisibility(View.VISIBLE);
		mInitialLoading.setVisibility(View.GONE);
		mSearchProgressBar.setVisibility(View.GONE);
		mListFooterLoadingView.setVisibility(View.GONE);
		
		// An approval reply has no list to parse; mAction is cleared before onReload so the
		// reloaded page is handled as list data.
		if (mAction != null && mAction.equals("Approve")) { 
			mAction = null;
			onReload();	// Refresh
		} else if (result.equals("1")) {
			try {
				JSONObject sginfo;
				String key = "sginfo";
				
				if (response.has(key)) {
					sginfo= response.getJSONObject(key);
					
					AppDataCommunities.setActiveCommunity(sginfo, getFragmentId());	// Super-Group
				}
					
				// Members				
				// Dummy entry is added at 0th position to take care of Header Row
				if (mDataList.isEmpty()) {
					// Placeholders are added only when the list is empty. A first page of 3
					// members gives a list of size 5, and later pages are appended after the
					// existing rows.
					mDataList.add(mDummyObjectJSON);
					// Header row for Members-Info
					mDataList.add(mDummyObjectJSON);
				}
				
				JSONArray members = response.getJSONArray("members");
				for (int i = 0; i < members.length(); i++) {
					JSONObject member = members.getJSONObject(i);
				    mDataList.add(member);
				}
				
				if (mTeamWithStatus.equals("Pending")) {
					if (mDataList.size() == 2 && members.length() == 0) {
						OyeUtils.showInfo("No pending-requests");
						AppData.setDataChanged(true);
						mActivity.finish();
						return;
					}
				}
				
			} catch (JSONException e) {
				// A malformed reply returns early, skipping the adapter refresh and setNextPage.
				OyeUtils.showInfo("Bad Response! Please retry..");
				Log.e("PMsA:cmdResponse: ",  "" + e.getMessage());
				return;
			}
			
		    mRecyclerAdapter.notifyDataSetChanged();
		    mCmdHandler.setNextPage();
		    
		    if (mScrollToTop) {
		    	mRecyclerView.scrollToPosition(0);
		    	mScrollToTop = false;
		    }
		}
		
	}

	@Override
	public void cmdResponseError(Integer statusCode, int page) {
		
		mButton.setVisibility(View.VISIBLE);
		mInitialLoading.setVisibility(View.GONE);
		mSearchProgressBar.setVisibility(View.GONE);
		mListFooterLoadingView.setVisibility(View.GONE);
		
		super.cmdResponseError(statusCode, page);
		
		if (mAction != null && mAction.equals("Approve")) { 
			mAction = null;
			onReload();	// Refresh
		}
	}

	// Row selected
	@Override
	public void onListItemClick(RecyclerView l, View v, int position) {
		// Positions from 1 up are treated as members: the row's "id" is saved as
		// "pending-member-id" and its JSON is passed as "profile" to ManageMemberActivity.
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance forward instead of starting
		// another.
		super.onListItemClick(l, v, position);
		
		// Check if it is actually a row
		if (position >= 1) {
			// Selected row
			JSONObject member = (JSONObject) mDataList.get(position);

			String gupId = member.optString("id");
			OyeSharedData.save("pending-member-id", gupId);
			
			Intent intent = new Intent(mActivity, ManageMemberActivity.class);
	        intent.putExtra("profile", member.toString());
	        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        
	        startActivity(intent);
		}
	}
	
   /**
    * Method to hit Search Service for showing filtered list
    * @param view : SearchButton
    */
   @Override
   public void actionSearch(View view) {
	   // A trimmed term under two characters, e.g. " b ", clears mSearchName and leaves the list
	   // as it is. A term like "ram" swaps the search button for the progress bar and reloads, so
	   // loadData sends it as "name". The button comes back in cmdResponse or cmdResponseError.
	   OyeUtils.hideKeyBoard(mActivity);
	   
	   String s = mSearchTextView.getText().toString();
	   mSearchName = s.trim();
	   if (mSearchName != null && mSearchName.length() >= 2) {
		   // Hide Search-Button and start Progress Bar
		   mButton.setVisibility(View.GONE);
		   mSearchProgressBar.setVisibility(View.VISIBLE);

		   // To clear and reload whole list
		   onReload();
	   } else {
		   mSearchName = null;
	   }
   }
	
   public void onApproveMembers() {
    	Log.v("PMsA: onApproveMembers", "IN");
    	
	   	// Ids come only from positions 2 to 11, after the two placeholder rows, so one call
	   	// approves at most ten members, joined with commas: "m12" and "m34" give "m12,m34". Rows
	   	// without an "id" are skipped. With no rows past position 0, or no id found, a message is
	   	// shown and nothing is sent.
	   	if (mDataList.size() <= 1) {
			OyeUtils.showInfo("Not Found! Please refresh..");
			return;
		}

		int size = mDataList.size();
		String gupIds = "";
		for (int i = 2; i < size; i++) {
			if (i >= 12) {
				break;
			}
			
			JSONObject member = (JSONObject) mDataList.get(i);

			String gupId = member.optString("id");
			if (gupId != null && gupId.length() > 0) {
				if (gupIds.length() < 1) {
					gupIds = gupId;
				} else {
					gupIds = gupIds + "," + gupId;
				}				
			}
		}

	   	if (gupIds.length() < 1) {
			OyeUtils.showInfo("Not Found! Please refresh..");
			return;
	   	}
		
		Bundle formData = new Bundle();
		formData.putString("gupIds", gupIds);
    	Log.v("PMsA: onApproveMembers", gupIds);
		
		String apiName = null;
		// Set before the post so the reply handlers treat the result as an approval and reload the
		// list.
		mAction = "Approve";
		
		mCmdHandler.showProgress(true);
		mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_MEMBERS_APPROVE, apiName, formData, this);
	}

   	@Override
	public void onPause() {
		super.onPause();

		Log.v("PMsA: ", "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		Log.v("PMsA: ", "onStop");
	}

	 @Override
	public void onDestroy() {
		// Remove all references of mActivity
		OyeUtils.unbindReferences(mActivity, R.layout.activity_team_members);
		 
		Log.v("PMsA: ", "onDestroy");
		
		if (mRecyclerAdapter != null) {
			mRecyclerAdapter.onDestroy(); 
		    mRecyclerAdapter = null;
		}
		mRecyclerView = null;
		
		super.onDestroy();
	}
}
