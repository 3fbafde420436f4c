/*
 * Holds app-wide static state for an Android client: the Volley request queue and image loaders,
 * the visible activity, the state and member-rank lists, and the sign-in flag kept in
 * OyeSharedData. Constructing AppData records the application context and the instance, and a
 * login response then fills the token, profile, zones version, state and role lists and
 * communities. onLoginSuccess writes the "auth-state" flag, isSignedIn and autoSignInOnAppLaunch
 * read it, and onLogout and restartApp overwrite it. Selection helpers map UI labels for states
 * and ranks to request codes, falling back to "all". getInstance and getAppContext return null
 * until the constructor has run.
 */
package com.renvorio.samvaad.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.renvorio.controllers.OyeController;
import com.renvorio.permissions.OyePermissions;
import com.renvorio.samvaadlib.AppDataMemberProfile;
import com.renvorio.samvaadlib.BrandUpdatesActivity;
import com.renvorio.samvaadlib.GcmInit;
import com.renvorio.samvaadlib.LoginActivity;
import com.renvorio.samvaadlib.NotificationsSyncMgr;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.SuperGroupsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Class: AppData
 *   Top level data and info class
 */

public class AppData {
	/**
	 * Log tag for the verbose traces in activity tracking, auto sign-in and restart.
	 */
	private static final String LOGTAG = "App";

	private static Context mAppContext = null;
	/**
	 * Holds the most recently constructed AppData, so a second construction replaces what
	 * getInstance returns.
	 */
	private static AppData instance;
	/**
	 * Reset to null by the constructor, so setBrandListener must be called after construction and
	 * before onLoginSuccess, which calls it directly.
	 */
	private static BrandListener mBrandListener;

	// Visible activity
	private static Context mRunningActivityContext;

	
	/**
	 * Set from outside this class, and null until then.
	 */
	private static RequestQueue mRequestQueue;

	public static void setAppCmdRequestQueue(RequestQueue oyeRequestQueue) {
		mRequestQueue = oyeRequestQueue;
	}

	public static RequestQueue getAppCmdRequestQueue() {
		return mRequestQueue;
	}

	private static ImageLoader mImageLoader;

	public static void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

	private static ImageLoader mImageDiskLoader;

	public static void setImageDiskLoader(ImageLoader imageLoader) {
		mImageDiskLoader = imageLoader;
	}

	public static ImageLoader getImageDiskLoader() {
		return mImageDiskLoader;
	}

	public PostInfo mPostInfo;

	// Zones data version
	private String mZonesDataVersion;
	public void setZonesDataVersion(String zVer) {
		mZonesDataVersion = zVer;
	}
	public String getZonesDataVersion() {
		return mZonesDataVersion;
	}

	public static Context getAppContext() {
		return mAppContext;
	}

	/**
	 * Index 0 is the default selection and is the label that getCodeForState turns into "all". The
	 * list is fixed-size, so setVersionData replaces it with an ArrayList before adding anything.
	 */
	private static List<String> mStatesIndia = Arrays.asList("All States",
			"Andaman and Nicobar Islands", "Andhara Pradesh",
			"Arunachal Pradesh", "Assam", "Bihar", "Chandigarh",
			"Chhattisgarh", "Dadra and Nagar Haveli", "Daman and Diu", "Goa",
			"Gujrat", "Haryana", "Himanchal Pradesh", "Jammu and Kashmir",
			"Jharkhand", "Karnataka", "Kerala", "Lakshadweep", "Madhya Pradesh",
			"Maharashtra", "Manipur", "Meghalaya", "Mizoram", "Nagaland",
			"NCT of Delhi", "Odisha", "Puducherry", "Punjab", "Rajasthan",
			"Sikkim", "Tamil Nadu", "Tripura", "Uttar Pradesh", "Uttarakhand",
			"West Bengal");
	/**
	 * The first label here is "All Member", which has no entry in memberTypeCode, so
	 * getCodeForMemberRank still returns the fallback "all" for it.
	 */
	private static List<String> mMemberTypes = Arrays.asList("All Member",
			"Core Team Member", "National Team Member", "State Team Member",
			"Regional Team Member", "VIP Member", "Adviser / Well-wisher");

	private static Bitmap mOyePhotoBitmap;
	private static String mOyePhotoId;

	/**
	 * Maps rank labels to the short codes sent in requests. setVersionData clears and refills it
	 * when the server sends roles.
	 */
	public static Hashtable<String, String> memberTypeCode = new Hashtable<String, String>();
	static {
		memberTypeCode.put("Core Team Member", "ctm");
		memberTypeCode.put("National Team Member", "ntm");
		memberTypeCode.put("State Team Member", "stm");
		memberTypeCode.put("Regional Team Member", "rtm");

		memberTypeCode.put("VIP Member", "vtm");
		memberTypeCode.put("Adviser / Well-wisher", "adv");

		memberTypeCode.put("All Members", "all");
	}
	public static Hashtable<String, String> stateNameCode = new Hashtable<String, String>();

	/**
	 * Each construction also drops any push registrar, so registerForPushNotification creates a
	 * new one.
	 */
	public AppData(Context context) {
		mGCM = null;
		mAppContext = context;

		instance = this;

		mBrandListener = null;

		NotificationsSyncMgr.setShowAlert(true);

		AppDataCommunities.initCommunities();
	}

	/**
	 * Each list is replaced only when its JSON array is non-empty, and an empty array keeps the
	 * previous list. For example, states ["Goa","Kerala"] give ["All States","Goa","Kerala"]. A
	 * missing "states" key throws before roles are read, and the catch leaves both lists as they
	 * were at that point.
	 */
	private void setVersionData(JSONObject vData) {
		if (vData != null) {
			try {
				JSONArray sts = vData.getJSONArray("states");
				if (sts.length() > 0) {
					mStatesIndia = null;
					mStatesIndia = new ArrayList<String>();
					mStatesIndia.add("All States");
				}
				for (int i = 0; i < sts.length(); i++) {
					String st = sts.getString(i);
					mStatesIndia.add(st);
				}
				JSONArray roles = vData.getJSONArray("roles");
				if (roles.length() > 0) {
					mMemberTypes = null;
					mMemberTypes = new ArrayList<String>();
					mMemberTypes.add("All Members");
					// After this clear, "All Members" has no code, and lookups for it fall back to
					// "all" in getCodeForMemberRank.
					memberTypeCode.clear();
				}
				for (int i = 0; i < roles.length(); i++) {
					JSONObject role = roles.getJSONObject(i);
					String rn = role.getString("name");
					String rc = role.getString("code");

					mMemberTypes.add(rn);
					memberTypeCode.put(rn, rc);
				}
			} catch (JSONException err) {
				Log.w("AppData:setVersionData: ", "" + err.getMessage());
			}
		}
	}

	public static AppData getInstance() {
		return instance;
	}

	private static JSONObject mShareDataInfo;
	public static JSONObject getShareDataInfo() {
		return mShareDataInfo;
	}
	public static void setShareDataInfo(JSONObject info) {
		mShareDataInfo = info;
	}

	public static boolean mDataChanged = false;
	public static boolean isDataChanged() {
		return mDataChanged;
	}
	public static void setDataChanged(boolean change) {
		mDataChanged = change;
	}

	/**
	 * Returns a copy, so callers such as list adapters can change it without touching the shared
	 * list.
	 */
	public static List<String> getNewStateList() {
		return new ArrayList<String>(mStatesIndia);
	}

	public static String getDefaultStateSelection() {
		return mStatesIndia.get(0);
	}

	public static String getDefaultRegionForRegionalSelection() {
		return AppDataMemberProfile.getState();
	}

	/**
	 * Finds the member's own state in the current list and falls back to 0, the "All States" slot,
	 * when the state is missing or unknown.
	 */
	public static int getDefaultIndexForRegionalSelection() {
		String defaultSt = AppData.getDefaultRegionForRegionalSelection();
		int index = mStatesIndia.indexOf(defaultSt);
		if (index < 0)
			index = 0;
		return index;
	}

	public static List<String> getNewMemberTypeList() {
		return new ArrayList<String>(mMemberTypes);
	}

	/**
	 * Builds the ranks below the given role, from lowest up. "State Team Member" gives [Adviser /
	 * Well-wisher, VIP Member, Regional Team Member], and "Core Team Member" gives all five. Any
	 * other label, including "Adviser / Well-wisher", gives an empty list. role must be non-null
	 * because equals is called on it.
	 */
	public static List<String> getMemberRightsChoicesFor(String role) {
		List<String> aRights = new ArrayList<String>();
		aRights.add("Adviser / Well-wisher");
		if (role.equals("VIP Member"))
			return aRights;
		aRights.add("VIP Member");
		if (role.equals("Regional Team Member"))
			return aRights;
		aRights.add("Regional Team Member");
		if (role.equals("State Team Member"))
			return aRights;
		aRights.add("State Team Member");
		if (role.equals("National Team Member"))
			return aRights;
		aRights.add("National Team Member");
		if (role.equals("Core Team Member"))
			return aRights;

		// Sorry No Rights For these
		aRights = new ArrayList<String>();

		return aRights;
	}

	public static String getDefaultMemberTypeSelection() {
		return mMemberTypes.get(0);
	}

	public static String getDefaultRankForBrowseSelection() {
		return "VIP Member";
	}

	/**
	 * Returns the position of "VIP Member" in the current rank list, or 0 if the server roles
	 * dropped that label.
	 */
	public static int getDefaultIndexForBrowseSelection() {
		String defaultRank = AppData.getDefaultRankForBrowseSelection();
		int index = mMemberTypes.indexOf(defaultRank);
		if (index < 0)
			index = 0;
		return index;
	}

	public static String getDefaultRankForByRankSelection() {
		return "Regional Team Member";
	}

	public static int getDefaultIndexForByRankSelection() {
		String defaultRank = AppData.getDefaultRankForByRankSelection();
		int index = mMemberTypes.indexOf(defaultRank);
		if (index < 0)
			index = 0;
		return index;
	}

	/**
	 * Reads the rank label saved under fragmentName + "_rank" and treats an empty value as "all".
	 * "all" is not a key in memberTypeCode, so it maps to "all". For example, a stored "VIP
	 * Member" yields "vtm" under the built-in table.
	 */
	public static String getFragmentRankCode(String fragmentName) {
		String key = fragmentName + "_rank";
		String defaultV = "all";
		String rank = OyeSharedData.read(key, defaultV);
		if (rank.length() < 1)
			rank = defaultV;
		return getCodeForMemberRank(rank);
	}

	public static String getCodeForMemberRank(String name) {
		String code = "all";
		if (name != null) {
			String mrc = AppData.memberTypeCode.get(name);
			if (mrc != null)
				code = mrc;
		}
		return code;
	}

	/**
	 * Reads the saved state label the same way. The default "all" is not "All States", so it goes
	 * through URL encoding and comes back unchanged as "all".
	 */
	public static String getFragmentStateCode(String fragmentName) {
		String key = fragmentName + "_state";
		String defaultV = "all";
		String state = OyeSharedData.read(key, defaultV);
		if (state.length() < 1)
			state = defaultV;

		return getCodeForState(state);
	}

	/**
	 * name must be non-null. "Tamil Nadu" encodes to "Tamil+Nadu", and "All States" skips encoding
	 * and becomes "all".
	 */
	public static String getCodeForState(String name) {
		String code = "all";
		if (!name.equals("All States")) {
			try {
				code = URLEncoder.encode(name, "utf8");
			} catch (UnsupportedEncodingException err) {
				Log.w("AD:getMembersStateCode: Can't encode ", name);
			}
		}
		return code;
	}

	/**
	 * Both the stored flag and a non-empty token are required. UserData.getToken must not return
	 * null here, since length is called on it without a check.
	 */
	public static boolean isSignedIn() {
		String authState = OyeSharedData.read("auth-state");
		if (authState != null && authState.equals("signed-in")) {
			
			String token = UserData.getToken();
			if (token.length() < 1) {
				return false;
			}
			
			return true;
		}

		return false;
	}

	/**
	 * The token is stored and the active supergroup cleared before parsing, so they stay set even
	 * if a later step throws. A missing "versionData" or "groups" key stops the rest, including
	 * the guide. "zonesVersion" becomes an empty string when absent.
	 */
	public void onLoginResponse(JSONObject jsonData) {
		// Token
		UserData.setToken(jsonData.optString("token"));
		UserData.setActiveSGID(null);

		try {
			AppDataMemberProfile.setProfileFromResponse(jsonData);

			// Zones version
			String zversion = jsonData.optString("zonesVersion");
			setZonesDataVersion(zversion);

			// Version Data
			JSONObject vData = jsonData.getJSONObject("versionData");
			setVersionData(vData);

			// Communities
			JSONObject data = jsonData.getJSONObject("groups");
			AppDataCommunities.sSetCommunities(data);

			// Guidelines
			data = null;
			if (jsonData.has("guide"))
				data = jsonData.getJSONObject("guide");
			if (data != null) {
				// Save Guidelines
				OyeUtils.writeToFile("sg_guidelines.txt", data);
			} else {
				Log.w("AppData:onLoginResponse()", "No Value for guide");	
			}
		} catch (JSONException err) {
			Log.w("AppData: onLoginResponse: ", "Groups: " + err.getMessage());
		}

	}

	static UserRegistrationInfo mUserRegistrationInfo = null;

	public static UserRegistrationInfo getUserRegistrationInfo() {
		return mUserRegistrationInfo;
	}

	/**
	 * Replaces any earlier registration info, sets the provider and a fixed default birthday that
	 * callers may overwrite.
	 */
	public static UserRegistrationInfo getUserRegistrationInstance(
			String provider) {
		mUserRegistrationInfo = null;
		mUserRegistrationInfo = new UserRegistrationInfo();
		mUserRegistrationInfo.provider = provider;
		mUserRegistrationInfo.birthday = "1990-6-16";
		return mUserRegistrationInfo;
	}

	public static void clearUserRegistrationInfo() {
		mUserRegistrationInfo = null;
	}

	public static class UserRegistrationInfo {
		public String request = "";
		public String provider = "";
		public String providerProfile = "";
		public String providerId = "";
		public String firstName = "";
		public String lastName = "";
		public String email = "";
		public String gender = "";
		public String birthday = "";
		public String username = "";
		public String location = "";
		public String password = "";

		private UserRegistrationInfo() {
		}

		/**
		 * Adds only fields that are non-null and non-empty. birthday is sent twice, once converted
		 * by getDateAsYMD and once as given under "birthday_provider".
		 */
		public Bundle getPostParams() {
			Bundle params = new Bundle();
			if (request != null && request.length() > 0)
				params.putString("request", request);
			if (provider != null && provider.length() > 0)
				params.putString("provider", provider);
			if (providerId != null && providerId.length() > 0)
				params.putString("providerId", providerId);
			if (providerProfile != null && providerProfile.length() > 0)
				params.putString("providerProfile", providerProfile);
			if (email != null && email.length() > 0)
				params.putString("email", email);
			if (password != null && password.length() > 0)
				params.putString("password", password);
			if (firstName != null && firstName.length() > 0)
				params.putString("firstName", firstName);
			if (lastName != null && lastName.length() > 0)
				params.putString("lastName", lastName);
			if (gender != null && gender.length() > 0) {
				params.putString("gender", gender);
			}
			if (username != null && username.length() > 0)
				params.putString("username", username);
			if (location != null && location.length() > 0)
				params.putString("location", location);
			if (providerProfile != null && providerProfile.length() > 0)
				params.putString("providerProfile", providerProfile);
			if (birthday != null && birthday.length() > 0) {
				params.putString("birthday", OyeUtils.getDateAsYMD(birthday));
				params.putString("birthday_provider", birthday);
			}

			return params;
		}
	}

	
	public static boolean showPendingRequestMenu() {
		return true;
	}

	/**
	 * Saves the signed-in and welcomed flags before handing navigation to the brand listener. It
	 * returns true whatever the listener returns.
	 */
	public static boolean onLoginSuccess(Context context) {

		OyeSharedData.save("auth-state", "signed-in");
		OyeSharedData.saveInt("app-welcomed", 1);

		mBrandListener.onLoginSuccess(context);

		return true;
	}

	public static Context getRunningActivityContext() {
		return mRunningActivityContext;
	}

	/**
	 * Only the two named activities are saved under "the-activity", so auto sign-in can reopen one
	 * of them. Other activities only update the context.
	 */
	public static void setRunningActivityContext(Context context) {
		mRunningActivityContext = context;

		if (context != null) {
			String activityName = context.getClass().getSimpleName();
			if (activityName != null) {
				Log.v(LOGTAG, "Activity name is: " + activityName);
				if (activityName.equals("SuperGroupsActivity")
						|| activityName.equals("BrandUpdatesActivity")) {
					// Remember the last visible activity
					OyeSharedData.save("the-activity", activityName);
				}
			}
		}
	}

	/**
	 * With a signed-in flag and a token longer than one character, it reopens the last saved
	 * activity with up-navigation enabled, or runs onLoginSuccess when none is saved. It returns
	 * true in both cases. Otherwise it does nothing and returns false.
	 */
	public static boolean autoSignInOnAppLaunch(Context context) {
		Log.v(LOGTAG, "Auto sign in - read state");
		String lastSignInAuthState = OyeSharedData.read("auth-state");
		if (lastSignInAuthState != null
				&& lastSignInAuthState.equals("signed-in")) {
			Log.v(LOGTAG, "Auto sign in - get token");
			String lastSignedInToken = UserData.getToken();
			if (lastSignedInToken != null && lastSignedInToken.length() > 1) {
				Log.v(LOGTAG, "Auto sign in - read last act");
				String activityName = OyeSharedData.read("the-activity");
				if (activityName != null && activityName.length() > 1) {
					Log.v(LOGTAG, "Auto sign in - start last act");
					Intent intent = new Intent(context,
							getActivityClass(activityName));
					intent.putExtra("createParentForUpNavigation", true);
					context.startActivity(intent);
				} else {
					AppData.onLoginSuccess(context);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Any name other than "BrandUpdatesActivity" opens SuperGroupsActivity.
	 */
	private static Class<?> getActivityClass(String name) {
		if (name.equals("BrandUpdatesActivity")) {
			return BrandUpdatesActivity.class;
		}
		return SuperGroupsActivity.class;
	}

	public interface BrandListener {
		boolean onLoginSuccess(Context context);
	}
	public static void setBrandListener(BrandListener listener) {
		mBrandListener = listener;
	}
	
	
	/**
	 * Created on first registration and reused until a new AppData resets it.
	 */
	private static GcmInit mGCM = null;
	public static void registerForPushNotification(Activity context) {
		// Permissions are requested before registering for push.
		OyePermissions.getAllPermissions(context);

		if (mGCM == null)
			mGCM = new GcmInit(context);
		mGCM.register();
	}

	/**
	 * Push is turned off first, then profiles, registration info, the active community, controller
	 * state and stored user info are cleared. "auth-state" is written last.
	 */
	public static void onLogout() {
		// Disable Push Notifications
		if (mGCM != null) {
			mGCM.onLogout();
		}

		AppDataMemberProfile.setProfile(null);
		AppDataMemberProfile.setGroupProfile(null);
		AppData.clearUserRegistrationInfo();

		AppDataCommunities.setActiveCommunity(null, null);

		// App
		OyeController.onLogout();
				
		OyeSharedData.clearUserInfo();
		OyeSharedData.save("auth-state", "signed-out");
	}

	public static void setIdForOyePhoto(String id) {
		mOyePhotoId = id;
	}

	public static String getIdForOyePhoto() {
		return mOyePhotoId;
	}

	public static void setBitmapForOyePhoto(Bitmap bm) {
		mOyePhotoBitmap = bm;
	}

	public static Bitmap getBitmapForOyePhoto() {
		return mOyePhotoBitmap;
	}

	/**
	 * Writes "sign-out" unless the flag is already "signed-out". Either value makes isSignedIn
	 * false, since only "signed-in" counts. NEW_TASK lets a non-activity context start the login
	 * screen, and CLEAR_TASK on API 11 and above makes that screen the only one in the task.
	 */
	@SuppressLint("InlinedApi")
	public static void restartApp(Context context) {
		Log.v(LOGTAG, "Restart App");

		// Mark the session as signed out
		if(!"signed-out".equals(OyeSharedData.read("auth-state")))
			OyeSharedData.save("auth-state", "sign-out");

		// Start Login
		Log.v(LOGTAG, "Start login");
		// Raises the shared changed flag before the login screen starts.
		AppData.setDataChanged(true);
		Intent intent = new Intent(context, LoginActivity.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Reads the guidelines file saved by onLoginResponse and returns "0" when guideId is absent or
	 * empty.
	 */
	public static String getGuideId() {
		String id = "0";
		JSONObject data = OyeUtils.readFromFile("sg_guidelines.txt");
		id = data.optString("guideId");
		if (id.length() < 1)
			id = "0";
		return id;
	}
	

	/*
	 * Class PostInfo
	 * ---------------------------------------------------
	 *   Stores the Post Context Info
	 */
	public static class PostInfo {
		public String verb = null;
		public String context = null;
		public String contextId = null;

		/**
		 * Defaults a post to a "status" in a "group", aimed at the supergroup active when the
		 * object is built.
		 */
		private PostInfo() {
			verb = "status";
			context = "group";
			contextId = UserData.getActiveSGID();
		}

		/**
		 * Builds a new object on each call, so contextId reflects the current active supergroup.
		 */
		public static PostInfo getPostInfo() {
			return new PostInfo();
		}

	}

	public static void setPostStatus(JSONObject jsonLoaded) {
	}

}
