/*
 * Reads and saves the active super-group id and the session token in shared key-value storage. The
 * id is stored and read only for a brand parent; otherwise reads return AppBrandData's group id
 * and saves are ignored.
 */
package com.renvorio.samvaad.data;

import com.renvorio.samvaadlib.OyeSharedData;

public class UserData {

	/* ******************************************************
	 *               Super Group ID
	 * ******************************************************/
	public static String getActiveSGID() {
		return AppBrandData.isBrandParent() ?
				OyeSharedData.read("active-sgid"): AppBrandData.getGroupId();
	}

	public static void setActiveSGID(String sgid) {
		if (AppBrandData.isBrandParent()) {
			OyeSharedData.save("active-sgid", sgid);
		}
	}
	
	/* ******************************************************
	 *               token
	 * ******************************************************/
	public static String getToken() {
		// A missing token reads as "", because of the default argument.
		return OyeSharedData.read("token", "");
	}

	public static void setToken(String token) {
		OyeSharedData.save("token", token);
	}
}
