/*
 * Shows the active community's name, category, member count and picture with a join form, and
 * sends a join command once the user's email, mobile number and four region choices (state,
 * district, MP region, MLA region) pass validation. The region spinners cascade: the state picks
 * the district and MP region lists, and the state plus MP region pick the MLA region list.
 * loadSpinners fills them only when the data loader has config data, either at once in onStart or
 * later through onConfigDataReceived. Each choice is kept in a field and its position is saved
 * under an "sgm-" key, so the next visit restores it. On a successful reply the community info is
 * updated, app data is marked changed and the screen closes.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.AppDataCommunities;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinSuperGroupActivity extends OyeActionBarActivity implements OyeCmdResponseHandler,
		AdapterView.OnItemSelectedListener, AppDataLoader.Listener {

	/**
	 * Sends the join command and reports back through cmdResponse or cmdResponseError; it is
	 * released and nulled in onDestroy.
	 */
	private OyeCmdHandler mCmdHandler;
	private AppDataLoader mDataLoader;
	/**
	 * Elapsed-realtime milliseconds of the last accepted join tap, used to drop repeated taps.
	 */
	private long mLastClickTime = 0;
	/**
	 * Stays false until loadSpinners has set every adapter and saved position, so onItemSelected
	 * ignores any selection event delivered before that.
	 */
	private boolean mSpinnersLoaded;
	JSONObject mGroup;
	/**
	 * The selected text of each spinner is null until a saved position or a selection sets it, and
	 * "" after onNothingSelected.
	 */
	String mState;
	Spinner mStateSpinner;
	ArrayAdapter<String> mStateArrayAdapter;
	/**
	 * These lists back their adapters; onItemSelected clears and refills them in place and then
	 * notifies the adapter, so each adapter keeps the same list object.
	 */
	List<String> mStateList;
	String mLarge;
	Spinner mLargeSpinner;
	ArrayAdapter<String> mLargeArrayAdapter;
	List<String> mLargeList;

	String mMedium;
	Spinner mMediumSpinner;
	ArrayAdapter<String> mMediumArrayAdapter;
	List<String> mMediumList;

	String mSmall;
	Spinner mSmallSpinner;
	ArrayAdapter<String> mSmallArrayAdapter;
	List<String> mSmallList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_super_group);
		this.setHomeAsUpEnabled(savedInstanceState);
		mCmdHandler = new OyeCmdHandler(this);
		mDataLoader = new AppDataLoader(mCmdHandler, this);
		mSpinnersLoaded = false;

		mGroup = AppDataCommunities.getActiveCommunityJSON();
		// With no active community the screen finishes before any view lookup; the command handler
		// and loader already exist, so onDestroy can still release them.
		if (mGroup == null) {
			OyeUtils.showInfoLong("Ops! Info missing. Please retry..");
			this.finish();
			return;
		}

		TextView groupNameView = (TextView) findViewById(R.id.join_title);
		TextView groupCategoryView = (TextView) findViewById(R.id.join_category);
		TextView groupMembersView = (TextView) findViewById(R.id.join_members);
		NetworkImageView groupPicView = (NetworkImageView) findViewById(R.id.img);
		String groupName, groupCategory, groupMembers, groupPicURL;

		groupName = mGroup.optString("name");
		groupCategory = mGroup.optString("category");
		groupMembers = mGroup.optString("members");
		groupPicURL = mGroup.optString("picURL");
		// optString gives "" for a missing key, so a group without a picture shows the default
		// image.
		if (groupPicURL == null || groupPicURL.length() < 1)
			groupPicURL = "http://media.example/images/add_picture.jpg";

		if (groupName != null) {
			groupNameView.setText(groupName);
			getSupportActionBar().setTitle("Join " + groupName + "*");
		}
		groupCategoryView.setText("" + groupCategory);
		groupMembersView.setText("Members: " + groupMembers);

		OyeCmdHandler.loadImage(groupPicURL, groupPicView);

		// set form fields to any previously saved values
		String email = OyeSharedData.read("sgm-email", "");
		// An email saved by an earlier join is preferred; if it is shorter than 6 characters,
		// including the "" default, the sign-in email is used instead.
		if(email.length()<6)
			email = OyeSharedData.read("email", "");
		String mobile = OyeUtils.getPhoneNumber();
		String name = AppDataMemberProfile.getName();
		TextView nameView = (TextView) findViewById(R.id.join_name);
		EditText emailView = (EditText) findViewById(R.id.join_email);
		EditText mobileView = (EditText) findViewById(R.id.join_mobile);
		nameView.setText(name);
		emailView.setText(email);
		mobileView.setText(mobile);
		// All four spinners share this activity as listener, and onItemSelected tells them apart
		// by view id.
		mStateSpinner = (Spinner) findViewById(R.id.join_state);
		mStateSpinner.setOnItemSelectedListener(this);
		mLargeSpinner = (Spinner) findViewById(R.id.join_large);
		mLargeSpinner.setOnItemSelectedListener(this);
		mMediumSpinner = (Spinner) findViewById(R.id.join_medium);
		mMediumSpinner.setOnItemSelectedListener(this);
		mSmallSpinner = (Spinner) findViewById(R.id.join_small);
		mSmallSpinner.setOnItemSelectedListener(this);
	}

	@Override
	protected void onStart() {
		// A true result means config data is ready and the spinners fill now; otherwise the loader
		// calls onConfigDataReceived when the data arrives.
		if (mDataLoader.getAppConfigData(true)) {
			loadSpinners();
		} else {
			mDataLoader.setListener(this);
		}
		super.onStart();
	}

	/**
	 * Order matters: the state comes first because the district and MP region lists are fetched
	 * for mState, and the MP region comes before the MLA region because that list needs both
	 * mState and mMedium. Each saved position is applied only if it falls inside its list, or else
	 * the field stays null. For example, a saved "sgm-state" of 5 against a 3-entry list leaves
	 * mState null, and the district list is then fetched for null.
	 */
	private void loadSpinners() {
		// prepare state adapter
		mStateList = mDataLoader.getStatesList();
		mStateArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				mStateList);
		mStateArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mStateSpinner.setAdapter(mStateArrayAdapter);
		mState = null;
		int statePos = OyeSharedData.readInt("sgm-state", 0);
		if(statePos>=0 && statePos<mStateList.size()){
		mStateSpinner.setSelection(statePos, true);
		mState = mStateList.get(statePos);
		}

		// prepare large adapter
		mLargeList = mDataLoader.getDistrictsList(mState);
		mLargeArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				mLargeList);
		mLargeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLargeSpinner.setAdapter(mLargeArrayAdapter);
		mLarge = null;
		int largePos = OyeSharedData.readInt("sgm-large", 0);
		if(largePos>=0 && largePos<mLargeList.size()){
		mLargeSpinner.setSelection(largePos, true);
		mLarge = mLargeList.get(largePos);
		}
		
		// prepare medium adapter
		mMediumList = mDataLoader.getRegionMediumList(mState);
		mMediumArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				mMediumList);
		mMediumArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMediumSpinner.setAdapter(mMediumArrayAdapter);
		mMedium = null;
		int mediumPos = OyeSharedData.readInt("sgm-medium", 0);
		if(mediumPos>=0 &&mediumPos<mMediumList.size()){
		mMediumSpinner.setSelection(mediumPos, true);
		mMedium = mMediumList.get(mediumPos);
		}
		
		// prepare small adapter
		mSmallList = mDataLoader.getRegionSmallList(mState, mMedium);
		mSmallArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				mSmallList);
		mSmallArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSmallSpinner.setAdapter(mSmallArrayAdapter);
		mSmall = null;
		int smallPos = OyeSharedData.readInt("sgm-small", 0);
		if(smallPos>=0 &&smallPos<mSmallList.size()){
		mSmallSpinner.setSelection(smallPos, true);
		mSmall = mSmallList.get(smallPos);
		}
		
		mSpinnersLoaded=true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	@Override
	public void cmdResponse(JSONObject response, String result, int page) {
		// Any result other than "1" shows the message inline and keeps the form open so the user
		// can resend.
		if (!result.equals("1")) { // Join request failed
			showErrorInfo("Request could not be processed");
		} else { // Successfully processed
			try {
				JSONObject theGroup = response.getJSONObject("group");
				AppDataCommunities.onCommunityInfoUpdated(theGroup);

			} catch (JSONException e) {
				OyeUtils.showInfo("Bad Response! Please retry..");
				Log.e("JSGA:cmdResponse: ", "" + e.getMessage());
			}
			AppData.setDataChanged(true);
			this.finish();
		}
	}

	@Override
	public void cmdResponseError(Integer code, int page) {
		showErrorInfo("Request could not be processed");
	}

	/**
	 * Scrolls the form to its origin and shows the message in the info view; validation failures
	 * and failed replies both use it.
	 */
	private void showErrorInfo(String info) {
		ScrollView scrollView = (ScrollView) findViewById(R.id.id_join_scrollview);
		scrollView.scrollTo(0, 0);
		TextView infoView = (TextView) findViewById(R.id.id_info);
		infoView.setVisibility(View.VISIBLE);
		infoView.setText(info);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (!mSpinnersLoaded)
			return;
		Spinner theSpinner = (Spinner) parent;
		if (theSpinner.getId() == R.id.join_state) {
			String previous = mState;
			mState = parent.getItemAtPosition(pos).toString();
			// Picking the "Select State" entry leaves the lower lists and saved positions as they
			// were.
			if (mState.equals("Select State"))
				return;
			List<String> theList = mDataLoader.getDistrictsList( mState);
			mLargeList.clear();
			mLargeList.addAll(theList);
			mLargeArrayAdapter.notifyDataSetChanged();

			theList = mDataLoader.getRegionMediumList(mState);
			mMediumList.clear();
			mMediumList.addAll(theList);
			mMediumArrayAdapter.notifyDataSetChanged();

			// The MLA region list is rebuilt with no state or MP region, since the MP region has
			// to be chosen again first.
			theList = mDataLoader.getRegionSmallList(null, null);
			mSmallList.clear();
			mSmallList.addAll(theList);
			mSmallArrayAdapter.notifyDataSetChanged();

			// Another state's lists start again from their first entries, as the saved positions do.
			if (!mState.equals(previous)) {
				mLargeSpinner.setSelection(0);
				mLarge = mLargeList.get(0);
				mMediumSpinner.setSelection(0);
				mMedium = mMediumList.get(0);
				mSmallSpinner.setSelection(0);
				mSmall = mSmallList.get(0);
			}
			
			// The state position is saved with the three lower positions at 0, which loadSpinners
			// will restore as each list's first entry.
			OyeSharedData.saveInt("sgm-state", pos);
			OyeSharedData.saveInt("sgm-large", 0);
			OyeSharedData.saveInt("sgm-medium", 0);
			OyeSharedData.saveInt("sgm-small", 0);

		} else if (theSpinner.getId() == R.id.join_large) {
			mLarge = parent.getItemAtPosition(pos).toString();
			OyeSharedData.saveInt("sgm-large", pos);
		} else if (theSpinner.getId() == R.id.join_medium) {
			String previous = mMedium;
			mMedium = parent.getItemAtPosition(pos).toString();
			// The MLA region list is rebuilt only when both the state and the MP region are real
			// choices rather than their placeholder entries.
			if (mState.equals("Select State") || mMedium.equals("Select MP Region"))
				return;
			List<String> theList = mDataLoader.getRegionSmallList(mState, mMedium);
			mSmallList.clear();
			mSmallList.addAll(theList);
			mSmallArrayAdapter.notifyDataSetChanged();
			// Another region's list starts again from its first entry.
			if (!mMedium.equals(previous)) {
				mSmallSpinner.setSelection(0);
				mSmall = mSmallList.get(0);
			}
			// The MP region position is saved and the MLA region position goes back to 0, matching
			// the reset above.
			OyeSharedData.saveInt("sgm-medium", pos);
			OyeSharedData.saveInt("sgm-small", 0);
		} else if (theSpinner.getId() == R.id.join_small) {
			mSmall = parent.getItemAtPosition(pos).toString();
			OyeSharedData.saveInt("sgm-small", pos);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Spinner theSpinner = (Spinner) parent;
		if (theSpinner.getId() == R.id.join_state) {
			mState = "";
		} else if (theSpinner.getId() == R.id.join_large) {
			mLarge = "";
		} else if (theSpinner.getId() == R.id.join_medium) {
			mMedium = "";
		} else if (theSpinner.getId() == R.id.join_small) {
			mSmall = "";
		}

	}

	/**
	 * Drops repeated taps, then checks the email, the mobile number and the four regions in that
	 * order. The first failure is shown both as a toast and inline, and sending stops there. When
	 * everything passes it saves the email (and a mobile of 10 or more characters) and posts
	 * CMD_SG_JOIN, whose reply arrives in cmdResponse or cmdResponseError.
	 */
	public void actionMemberRequest(View view) {
		long millis = SystemClock.elapsedRealtime();
		// A tap less than 1200 ms after the last accepted one is ignored; for example, last 5000
		// and now 5800 gives 800, so the tap is dropped.
		if ((millis - mLastClickTime) < 1200) {
			Log.e("JSGA", "Double tap");
			return;
		}
		mLastClickTime = millis;
		String info;
		EditText emailText = (EditText) findViewById(R.id.join_email);
		String email = emailText.getText().toString();
		String mobile;
		// Validate email address
		if (!OyeUtils.isValidEmail(email)) {
			info = "Enter a valid email address";
			OyeUtils.showInfoLong(info);
			showErrorInfo(info);
			return;
		}
		EditText mobileText = (EditText) findViewById(R.id.join_mobile);
		mobile = mobileText.getText().toString();

		// Validate mobile number
		if (mobile == null || mobile.length() < 1) {
			String thePref = mGroup.optString("phone");
			if (thePref == null || thePref.length() < 1)
				thePref = "required";
			if (thePref.equals("required")) {
				info = "Enter your mobile number to join the Community";
				OyeUtils.showInfo(info);
				showErrorInfo(info);
				return;
			}
			mobile = "0";
		} else if (mobile.length() < 10) {
			info = "Mobile number must be at least 10 digits long";
			OyeUtils.showInfoLong(info);
			showErrorInfo(info);
			return;
		} else if (mobile.length() > 13) {
			info = "Invalid Mobile Number";
			OyeUtils.showInfoLong(info);
			showErrorInfo(info);
			return;
		}

		// Validate Geographical Region
		info = "";
		// The regions are checked in cascade order, and only the first one that is unset or still
		// on its placeholder is reported.
		if (mState == null || mState.equals("Select State"))
			info = "Select your State";
		else if (mLarge == null || mLarge.equals("Select District"))
			info = "Select your District";
		else if (mMedium == null || mMedium.equals("Select MP Region"))
			info = "Select your MP Region (Lok Sabha)";
		else if (mSmall == null || mSmall.equals("Select MLA Region"))
			info = "Select your MLA Region (Vidhan Sabha)";
		// info stays "" when all regions are set, so the request goes ahead.
		if (info.length() > 1) {
			OyeUtils.showInfoLong(info);
			showErrorInfo(info);
			return;
		}

		Bundle parms = new Bundle();
		parms.putString("gid", UserData.getActiveSGID());
		parms.putString("email", email);
		parms.putString("mobile", mobile);
		parms.putString("state", mState);
		parms.putString("large", mLarge);
		parms.putString("medium", mMedium);
		parms.putString("small", mSmall);
		OyeSharedData.save("sgm-email", email);
		// The "0" sent for an empty mobile is not saved, since it is shorter than 10.
		if(mobile!=null && mobile.length()>9)
			OyeSharedData.save("sgm-mobile", mobile);

		mCmdHandler.setExtendedTimeOut(false);
		mCmdHandler.showProgress("Loading information...");
		mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_JOIN, null,
				parms, this);
		// The tap time is reset after posting, so the 1200 ms window counts from when the request
		// went out.
		mLastClickTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void onConfigDataReceived(boolean success) {
		// If loading fails, the spinners stay empty and mSpinnersLoaded stays false, so selections
		// are ignored.
		if (success)
			loadSpinners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The app data holds this activity as the running context only between onResume and
		// onPause.
		AppData.setRunningActivityContext(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCmdHandler.onPause();
		AppData.setRunningActivityContext(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mCmdHandler.onStop();
	}

	@Override
	protected void onDestroy() {
		// The command handler is released here and nulled, so it must not be used after this
		// point.
		OyeUtils.unbindReferences(this, R.layout.activity_join_super_group);
		mCmdHandler.onDestroy();
		mCmdHandler = null;
		super.onDestroy();
	}

}
