/*
 * Shows one community's profile and turns the user's membership status into a single action
 * button. loadData sends command 11 through the inherited mCmdHandler and switches between the
 * spinner, the info text and the details view. cmdResponse saves any "aai" app info to a file,
 * renders "group" through updateUI and hands it to AppDataCommunities. updateUI leaves a status
 * tag on the button and sets mWomenOnly; actionGroup reads both to choose login, join, rejoin
 * request or moving on. A rejoin reply returns through the same cmdResponse.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.AppDataCommunities;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.ui.OyeFragmentList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * SuperGroupFragment implementation, extends from OyeFragmentList
 */
public class SuperGroupFragment extends OyeFragmentList {

	private LinearLayout mView;
	private TextView mInfo;
	/**
	 * Holds the women-only flag of the last rendered group. It is false until a group has been
	 * rendered, so joining is not blocked before then.
	 */
	private boolean mWomenOnly = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("SGF", "onCreate");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("SGF: ", "onCreateView");
		View v = inflater.inflate(R.layout.activity_super_group, container,
				false);

		mInitialLoading = (LinearLayout) v
				.findViewById(R.id.id_progressbar_view);
		mView = (LinearLayout) v.findViewById(R.id.id_fullview);
		mInfo = (TextView) v.findViewById(R.id.id_info);
		// This text is the fallback shown whenever no load is under way or a load fails.
		mInfo.setText("Refresh to load Community Info..");
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onNewIntentOrCreate() {
		onReload();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first stops items from piling up each time the menu is rebuilt.
		menu.clear();
		inflater.inflate(R.menu.menu_refresh, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void loadData() {
		String data = null;
		mCmdHandler.showProgress(false);
		// A true return means the request went out, so the spinner replaces both the info text and
		// the details. A false return leaves only the info text visible.
		if (mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_GROUP, data, this)) {
			mInitialLoading.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
			mInfo.setVisibility(View.GONE);
		} else {
			mInitialLoading.setVisibility(View.GONE);
			mInfo.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		}
		super.loadData();
	}

	@Override
	public void cmdResponse(JSONObject response, String result, int page) {
		mInitialLoading.setVisibility(View.GONE);
		if (!result.equals("1")) {
			mInfo.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.VISIBLE);

			// A rejoin request sent from actionGroup comes back here with action "rejoin". A
			// response without "action" defaults to "-1" and shows no notice.
			if (response.optString("action", "-1").equals("rejoin")) {
				OyeUtils.showInfoLong("Request Sent");
			}
			try {
				// App info is written to app_info.txt and removed from the response before the
				// group is read. showNewAppInfo below runs even if reading the group fails.
				if (response.has("aai")) {
					JSONObject appInfo = response.getJSONObject("aai");
					OyeUtils.writeToFile("app_info.txt", appInfo);
					response.remove("aai");
				}

				// A missing "group" throws and shows the retry notice; the details view, already
				// made visible, keeps its earlier contents.
				JSONObject theGroup = response.getJSONObject("group");
				updateUI(theGroup);
				AppDataCommunities.onCommunityInfoUpdated(theGroup);
			} catch (JSONException ex) {
				OyeUtils.showInfoLong("Bad Response! Please retry..");
				Log.e("SGA:cmdResponse: ", "" + ex.getMessage());
			}
			AppAlerts.showNewAppInfo(mActivity);
		}
	}

	@Override
	public void cmdResponseError(Integer statusCode, int page) {
		mInitialLoading.setVisibility(View.GONE);
		mView.setVisibility(View.GONE);
		mInfo.setVisibility(View.VISIBLE);
		super.cmdResponseError(statusCode, page);
	}

	// Update
	private void updateUI(JSONObject theGroup) {
		AppDataCommunities.setActiveCommunity(theGroup, getFragmentId());

		TextView cmtyName = (TextView) mView.findViewById(R.id.group_name);
		TextView cmtyCategory = (TextView) mView
				.findViewById(R.id.group_category);
		TextView cmtyMembers = (TextView) mView.findViewById(R.id.group_members);
		TextView cmtyMemberStatus = (TextView) mView
				.findViewById(R.id.group_member_status);
		TextView cmtyPurpose = (TextView) mView
				.findViewById(R.id.purpose_description);
		TextView cmtyDetails = (TextView) mView
				.findViewById(R.id.details_description);

		mWomenOnly = theGroup.optBoolean("womenOnly");

		cmtyName.setText(theGroup.optString("name"));
		cmtyCategory.setText(theGroup.optString("category"));
		cmtyMembers.setText("Members: " + theGroup.optString("members"));

		cmtyPurpose.setText(theGroup.optString("headline"));
		cmtyDetails.setText(theGroup.optString("details"));

		Button btnJoin = (Button) mView.findViewById(R.id.btn_join);
		String status = theGroup.optString("status");
		// Being signed out outranks any status: the button becomes a login prompt but keeps the
		// "Join" tag, and actionGroup sends signed-out users to login anyway. For example, status
		// "Left" gives tag "Left" and the rejoin label, while "Blocked" or any unknown status
		// hides the button and shows only a status line.
		btnJoin.setVisibility(View.VISIBLE);
		if (!AppData.isSignedIn()) {
			btnJoin.setText("Login to Samvaad");
			btnJoin.setTag("Join");
			cmtyMemberStatus.setVisibility(View.GONE);
		} else if (status.equals("Join")) {
			btnJoin.setText("Join Now");
			btnJoin.setTag("Join");
			cmtyMemberStatus.setVisibility(View.GONE);
		} else if (status.equals("Left")) {
			btnJoin.setText("Send Request to Rejoin");
			btnJoin.setTag("Left");
			cmtyMemberStatus.setVisibility(View.GONE);
		} else if (status.equals("Active")) {
			btnJoin.setText("Continue..");
			btnJoin.setTag("Active");
			cmtyMemberStatus.setText("Membership Status: Active");
			cmtyMemberStatus.setVisibility(View.VISIBLE);
		} else if (status.equals("Pending")) {
			btnJoin.setText("Continue..");
			btnJoin.setTag("Pending");
			cmtyMemberStatus.setText("Membership Approval Pending");
			cmtyMemberStatus.setVisibility(View.VISIBLE);
		} else {
			if (status.equals("Blocked")) {
				status = "Membership has been Suspended";
			} else {
				status = "Membership status ?";
			}
			btnJoin.setVisibility(View.GONE);
			cmtyMemberStatus.setVisibility(View.VISIBLE);
			cmtyMemberStatus.setText(status);
		}

		NetworkImageView imageView = (NetworkImageView) mView
				.findViewById(R.id.group_img);
		// The loading image shows until the download ends and the no-photo image shows on failure.
		// Without "picURL", nothing is loaded and the default stays.
		imageView.setDefaultImageResId(R.drawable.loading_square);
		imageView.setErrorImageResId(R.drawable.no_photo);
		if (theGroup.has("picURL")) {
			OyeCmdHandler.loadImage(theGroup.optString("picURL"), imageView);
		}
	}

	// Internal Action Handler's
	public void actionGroup(View v) {
		if (!AppData.isSignedIn()) {
			SamvaadLib.startLoginActivity(mActivity);
		} else {

			String tag = (String) v.getTag();
			if (tag == "Join") {
				if (mWomenOnly && !AppDataMemberProfile.isFemaleMember()) {
					OyeUtils.showInfoLong("Ops! it's a Men-Free Zone.");
				} else {
					SamvaadLib.startJoinSuperGroupActivity(mActivity);
				}
			} else if (tag == "Left") {
				String data = "/rejoin/1";
				mCmdHandler.showProgress(true);
				mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_GROUP, data, this);
			} else if (tag == "Active" || tag == "Pending") {

				if (AppBrandData.isBrandParent()) {
					SamvaadLib.startBrandUpdatesActivity(mActivity);
				} else {
					AppBrandData.showBrandHome(mActivity, "posts");
				}
				mActivity.finish();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("SGA: ", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("SGA: ", "onStop");
	}

	@Override
	public void onDestroy() {
		OyeUtils.unbindReferences(mActivity, R.layout.activity_super_group);
		Log.v("SGA: ", "onDestroy");

		// The recycler adapter is told to release itself, and both references are dropped before
		// super.onDestroy.
		if (mRecyclerAdapter != null) {
			mRecyclerAdapter.onDestroy();
		}
		mRecyclerAdapter = null;
		mRecyclerView = null;

		super.onDestroy();
	}
}
