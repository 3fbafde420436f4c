/*
 * Keeps the community list in a static JSONObject cache backed by the file "sg_data.txt", and the
 * active community both as raw JSON and as a SuperGroupInfo summary whose source object can be
 * saved to "sg_data_active.txt". initCommunities loads both once. sSetCommunities stamps the list
 * with the current uptime minute and saves it, and isSyncRequired compares that stamp with the
 * reload interval. Most lookups call getCommunities first, so the cache is filled lazily from the
 * file, then scan the "groups" array by name or by id. SuperGroupInfo keeps one count per screen
 * key, set through update and read back with getMembersCount.
 */
package com.renvorio.samvaad.data;

import android.os.SystemClock;
import android.util.Log;

import com.renvorio.samvaadlib.OyeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataCommunities {

	/**
	 * Minutes after the saved stamp at which isSyncRequired reports true; for example, a stamp of
	 * 100 with an interval of 15 gives true from minute 116.
	 */
	static int GROUPS_RELOAD_INTERVAL_MINUTES = 15;
	/**
	 * Cached content of sg_data.txt; name and id lookups expect a "groups" array in it.
	 */
	static JSONObject mCommunities;
	/**
	 * Stays null until setActiveCommunity gets a non-null object; after that the same instance is
	 * updated in place.
	 */
	static SuperGroupInfo mActiveCommunity;
	/**
	 * Raw JSON of the active community; it becomes an empty object when null is set.
	 */
	static JSONObject mActiveCommunityJSON;

	/**
	 * Set before the files are read, so later calls return early even if this first load fails.
	 */
	static boolean init = false;

	/**
	 * Restores the active community with a null fragment key, so all eight counts take the saved
	 * "members" value.
	 */
	public static void initCommunities() {
		if (init)
			return;

		init = true;
		mCommunities = OyeUtils.readFromFile("sg_data.txt");
		setActiveCommunity(OyeUtils.readFromFile("sg_data_active.txt"), null);
	}
	
	public static void sSetCommunities(JSONObject communities) {
		// Whole minutes since boot, for example 7,380,000 ms gives 123, which matches the clock
		// used by isSyncRequired.
		long m = SystemClock.elapsedRealtime() / (60*1000);// minutes

		try {
			// The stamp is written into the caller's object itself; if put throws, nothing is
			// written to the file, but the object is still cached below.
			communities.put("minutesLastUpdated", m);
			OyeUtils.writeToFile("sg_data.txt", communities);
		} catch (JSONException e) {
			Log.e("ADC:sSetCommunities: ", "" + e.getMessage());
		}
		mCommunities = communities;
	}
	
	/**
	 * Reads the file only while the cache is null; after that it returns the same object.
	 */
	public static JSONObject getCommunities() {
		if (mCommunities == null) {
			mCommunities = OyeUtils.readFromFile("sg_data.txt");
		}
		return mCommunities;
	}
	
	/**
	 * Returns names in array order; on a JSON error it returns the names collected so far, which
	 * may be none.
	 */
	public static List<String> sGetCommunityNameList() {

		getCommunities();

		List<String> list = new ArrayList<String>();
		try {
			JSONArray groups = mCommunities.getJSONArray("groups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject o = groups.getJSONObject(i);
				String name = o.getString("name");
				list.add(name);
			}
		} catch (JSONException e) {
			Log.w("ADC:geCommunities: ", "" + e.getMessage());
		}
		return list;
	}

	
	/**
	 * Works on a fresh read of the file rather than the cache, replaces every entry whose "id"
	 * matches, then saves the result and swaps it into the cache. If nothing matches, both the
	 * file and the cache stay as they were.
	 */
	public static void onCommunityInfoUpdated(JSONObject theCommunity) {
		String gid = theCommunity.optString("id");
		try {
			JSONObject communities = OyeUtils.readFromFile("sg_data.txt");
			JSONArray groups = communities.getJSONArray("groups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject o = groups.getJSONObject(i);
				String id = o.optString("id");
				if (id.equals(gid)) {
					// Replacing by index keeps the array length, so the loop bound stays valid.
					groups.put(i, theCommunity);
					communities.putOpt("groups", groups);
					OyeUtils.writeToFile("sg_data.txt", communities);
					mCommunities = communities;
				}
			}
		} catch (JSONException e) {
			Log.v("ADC:onCommunityInfoUpdated", "Exception: ", e);
		}
	}

	
	/**
	 * Returns the first entry whose "name" equals the argument exactly. A null name or one of a
	 * single character skips the search. When nothing matches it returns a new empty object, so
	 * callers using optString get "".
	 */
	static JSONObject getCommunity(String theCommunity) {

		getCommunities();

		if (theCommunity != null && theCommunity.length() > 1) {
			try {
				JSONArray groups = mCommunities.getJSONArray("groups");
				for (int i = 0; i < groups.length(); i++) {
					JSONObject o = groups.getJSONObject(i);
					String name = o.optString("name");
					if (theCommunity.equals(name)) {
						return o;
					}
				}
			} catch (JSONException e) {
				Log.w("ADC:getCommunity: ", "" + e.getMessage());
			}
		}

		return new JSONObject();
	}


	/**
	 * Same scan, but by "id". rNull selects null or an empty object for the not-found case. A JSON
	 * error shows a toast instead of writing a log, then falls through to that not-found result.
	 */
	public static JSONObject getCommunityById(String groupId, boolean rNull) {
		getCommunities();
		
		JSONObject community;

		if (groupId != null && groupId.length() > 1) {
			
			try {
				JSONArray communities = mCommunities.getJSONArray("groups");

				for (int i = 0; i < communities.length(); i++) {
					community = communities.getJSONObject(i);
					String id = community.optString("id");
					if (id.equals(groupId)) {
						return community;
					}
				}
				
			} catch (JSONException e) {
				OyeUtils.showInfoLong("Ops! Can not complete the request");
			}
		}
		if (rNull)
			community = null;
		else
			community = new JSONObject();
		return community;
	}

	/**
	 * Reads the "list" array, not "groups", and returns its first entry, or an empty object if the
	 * array is absent or empty.
	 */
	public static JSONObject getPrimaryCommunity() {
		getCommunities();
		try {
			JSONArray groups = mCommunities.getJSONArray("list");
			if (groups.length() > 0) {
				return groups.getJSONObject(0);
			}
		} catch (JSONException e) {
			Log.w("ADC:getPrimaryCommunity", "" + e.getMessage());
		}
		return new JSONObject();
	}

	
	/* ****************************************************
	 *      Group / Community information 
	 * ****************************************************/

	public static String getCommunityId(String theCommunity) {
		// Gives "" for an unknown name, because getCommunity then returns an empty object.
		return getCommunity(theCommunity).optString("id");
	}
	
	public static String getGeoProfileName(String theCommunity) {
		return getCommunity(theCommunity).optString("geoProfile");
	}

	public static boolean isSyncRequired() {
		
		// Reads the stamp from the file, not from the cache. A missing stamp counts as 0, so with
		// uptime at minute 16 this returns true, since 16 > 0 + 15.
		JSONObject communities = OyeUtils.readFromFile("sg_data.txt");
		long lastUpdated = communities.optLong("minutesLastUpdated", 0);
		
		long m = SystemClock.elapsedRealtime() / (60*1000);// current minutes
		
		Log.v("SGsF", "MIN: "+m+" MLU: "+lastUpdated);
		
		// lastUpdated > m => the uptime clock was reset (e.g. after a reboot)
		return (lastUpdated > m) || (m > (lastUpdated + GROUPS_RELOAD_INTERVAL_MINUTES));
	}
	
	
	/**
	 * Display summary of one community; the eight private count fields each hold the "members"
	 * value last seen for one screen key.
	 */
	public static class SuperGroupInfo {
		public String name = null;
		public String headline = null;
		public String pendingCount = null;
		public String photoURL = null;
		private String updatesCountAll = null;
		private String updatesCountRegional = null;
		private String updatesCountByRank = null;
		private String updatesCountBrowse = null;
		private String memberCountAll = null;
		private String memberCountRegional = null;
		private String memberCountByRank = null;
		private String memberCountBrowse = null;

		/**
		 * An empty or "0" pending value becomes null, which ifMemberHasPendingRequests treats as
		 * having none. A null key fills all eight counts. Only "status_all" and "member_all" also
		 * save sgObj to the active-community file. An unrecognised key sets just the two "all"
		 * counts.
		 */
		public void update(JSONObject sgObj, String ancestorFragment) {
			name = OyeUtils.getValueForKey(sgObj, "name", "?");
			headline = OyeUtils.getValueForKey(sgObj, "category", "?");
			photoURL = OyeUtils.getValueForKey(sgObj, "picURL", "");
			pendingCount = OyeUtils.getValueForKey(sgObj, "pending", "0");
			if (pendingCount.length() < 1 || pendingCount.equals("0")) {
				pendingCount = null;
			}
			String members = OyeUtils.getValueForKey(sgObj, "members", "0");
			if (ancestorFragment == null) {
				this.memberCountAll = this.memberCountByRank = members;
				this.memberCountRegional = this.memberCountBrowse = members;
				this.updatesCountAll = this.updatesCountByRank = members;
				this.updatesCountRegional = this.updatesCountBrowse = members;
			} else if (ancestorFragment.equals("status_all")) {
				updatesCountAll = members;
				OyeUtils.writeToFile("sg_data_active.txt", sgObj);
			} else if (ancestorFragment.equals("status_byrank")) {
				updatesCountByRank = members;
			} else if (ancestorFragment.equals("status_regional")) {
				updatesCountRegional = members;
			} else if (ancestorFragment.equals("status_browse")) {
				updatesCountBrowse = members;
			} else if (ancestorFragment.equals("member_all")) {
				memberCountAll = members;
				OyeUtils.writeToFile("sg_data_active.txt", sgObj);
			} else if (ancestorFragment.equals("member_byrank")) {
				memberCountByRank = members;
			} else if (ancestorFragment.equals("member_regional")) {
				memberCountRegional = members;
			} else if (ancestorFragment.equals("member_browse")) {
				memberCountBrowse = members;
			} else {
				memberCountAll = members;
				updatesCountAll = members;
			}
		}
	
		/**
		 * Uses the same keys as update, and any other key falls back to memberCountAll; fragmentID
		 * must be non-null.
		 */
		public String getMembersCount(String fragmentID) {
			if (fragmentID.equals("status_all")) {
				return updatesCountAll;

			} else if (fragmentID.equals("status_byrank")) {
				return updatesCountByRank;

			} else if (fragmentID.equals("status_regional")) {
				return updatesCountRegional;

			} else if (fragmentID.equals("status_browse")) {
				return updatesCountBrowse;

			} else if (fragmentID.equals("member_all")) {
				return memberCountAll;

			} else if (fragmentID.equals("member_byrank")) {
				return memberCountByRank;

			} else if (fragmentID.equals("member_regional")) {
				return memberCountRegional;

			} else if (fragmentID.equals("member_browse")) {
				return memberCountBrowse;

			}
			return memberCountAll;
		}
	}
	
	
	public static SuperGroupInfo getActiveCommunity() {
		return mActiveCommunity;
	}

	public static JSONObject getActiveCommunityJSON() {
		return mActiveCommunityJSON;
	}

	/**
	 * A non-null object is kept by reference, and the existing summary is updated in place, so
	 * counts stored under other keys survive.
	 */
	public static void setActiveCommunity(JSONObject sgObj, String ancestorFragment) {
		if (sgObj == null) {
			mActiveCommunity = null;
			mActiveCommunityJSON = new JSONObject();
			return;
		}
		mActiveCommunityJSON = sgObj;
		if (mActiveCommunity == null) {
			mActiveCommunity = new SuperGroupInfo();
		}
		mActiveCommunity.update(sgObj, ancestorFragment);
	}
	
	/**
	 * True only when a summary exists and its pending value was neither empty nor "0".
	 */
	public static boolean ifMemberHasPendingRequests() {
		return mActiveCommunity != null && mActiveCommunity.pendingCount != null;
	}
	

}
