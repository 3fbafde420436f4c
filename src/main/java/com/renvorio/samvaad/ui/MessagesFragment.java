/*
 * Lists the latest message of each conversation and opens the conversation screen when a row is
 * tapped. The controller runs in "all" mode and reports back through cmdResponse. For action 0, a
 * nonzero "time" value from the response resets the unread message count. The empty-list text is
 * shown or hidden after each response. A tapped row opens the conversation with the other party's
 * id, whichever side of the message that is.
 */
package com.renvorio.samvaad.ui;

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
import android.widget.TextView;

import com.renvorio.controllers.MessagesController;
import com.renvorio.samvaad.Messages;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaadlib.AppDataMemberProfile;
import com.renvorio.samvaadlib.MessageDetailsActivity;
import com.renvorio.samvaadlib.NotificationsSyncMgr;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.R;

import org.json.JSONObject;

public class MessagesFragment extends OyeControllerFragmentList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("MsF", "onCreate");
		setHasOptionsMenu(true);
		// The "all" mode fetches the inbox list rather than a single conversation.
		mController = new MessagesController(getActivity(), "all");
		mController.addUpdateListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("MsF: ", "onCreateView");

	    View viewRoot = inflater.inflate(R.layout.fragment_listview_gold, container, false);
	    
	    super.onCreateListView(viewRoot, inflater);
	  	    
		mRecyclerAdapter =
				new MessagesListAdaptor(this, mDataList, mCommonViews);
		mRecyclerView.setAdapter(mRecyclerAdapter);
		
		mInfoLine = viewRoot.findViewById(R.id.id_line);
	    mInfoText = (TextView)viewRoot.findViewById(R.id.id_info);
	    mInfoText.setText("You have no messages.");
	    
	    return viewRoot;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}	
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// The messages menu replaces the existing items only when the app is not the brand parent;
		// otherwise the inherited menu is kept.
		if (!AppBrandData.isBrandParent()) {
			menu.clear();
			inflater.inflate(R.menu.menu_messages, menu);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {	
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCmdResponse(JSONObject jsObj, String response, int action) {
		// Update listener callbacks are sent through cmdResponse, so both paths run the same
		// handling.
		cmdResponse(jsObj, response, action);
	}

	@Override
	public void cmdResponse(JSONObject jsObj, String response, int action) {
		String highid = null;
		// Only action 0 reads "time". A missing value defaults to "0", which leaves the unread
		// count unchanged.
		if (action == 0) {
			highid = jsObj.optString("time", "0");
			if(!highid.equals("0")){
				NotificationsSyncMgr syncMgr = NotificationsSyncMgr.getInstance();
				syncMgr.resetMessagesCount(highid);
			}
		}
		
		// The empty-state text follows the list size after each response.
		if (mDataList.size() <= 0) {
			mInfoText.setVisibility(View.VISIBLE);
		} else {
			mInfoText.setVisibility(View.GONE);
		}
		
		super.cmdResponse(jsObj, response, action);
	}
	
	@Override
	public void cmdResponseError(Integer errCode, int action) {
		super.cmdResponseError(errCode, action);
	}
	
	@Override
	public void onListItemClick(RecyclerView list, View v, int position) {
		super.onListItemClick(list, v, position);

		// The position is not range-checked before the list lookup.
		Messages theMessage = (Messages)mDataList.get(position);
		Intent detailsIntent = new Intent(mActivity, MessageDetailsActivity.class);
		detailsIntent.putExtra("conversation", true);
		
		// The friend is the other party. If the user sent the message, the friend is its
		// recipient; otherwise the friend is its sender.
		if (theMessage.getFromId().equals(AppDataMemberProfile.getUserId())) {
			detailsIntent.putExtra("friendId", theMessage.getToId());
		} else {
			detailsIntent.putExtra("friendId", theMessage.getFromId());
		}
		// An already running conversation screen is brought forward instead of stacking a new one;
		// it reads the new extras in onNewIntentOrCreate.
		detailsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(detailsIntent);
	}	

	@Override
	public void onPause() {
		super.onPause();
		Log.v("MsF: ", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("MsF: ", "onStop");
		// A non-empty list sets mOnRestart when the fragment stops.
		if (mDataList.size() > 0) {
			mOnRestart = true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("MsF: ", "onDestroyView");
		if (mDataList.size() > 0) {
			mOnRestart = true;
		}
	}
	
	@Override
	public void onDestroy() {
		OyeUtils.unbindReferences(mActivity, R.layout.activity_messages);
		Log.v("MsF: ", "onDestroy");
		// The listener is removed only when a controller exists.
		if (mController != null) mController.removeUpdateListener(this);
		super.onDestroy();
	}
}
