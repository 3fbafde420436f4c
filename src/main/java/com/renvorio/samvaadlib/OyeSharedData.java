/*
 * Wraps one private SharedPreferences file behind static save and read helpers for strings, ints
 * and longs, and defines the key strings that callers pass to them. Every helper opens the file
 * afresh through AppData.getAppContext(), so that context must be set before any call. Writes use
 * commit(), so each save has finished writing by the time it returns. clearUserInfo() resets
 * session state by blanking a fixed set of keys through the same save helper.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.UserData;

public class OyeSharedData {

    /**
     * Name of the file that every helper below opens. The key strings are what is actually stored
     * on the device, so renaming this file or any key makes values already saved under the old
     * string unreachable.
     */
    public static final String USER_DATA_FILENAME = "userdatafile";
    public static final String USER_DATA_CODE = "code";
    public static final String USER_DATA_TOKEN = "token";
    public static final String USER_DATA_SGID = "active-sgid";
    public static final String USER_DATA_SHARE_SGID = "share-sgid";
    public static final String USER_DATA_EMAIL = "email";
    public static final String USER_DATA_GUIDE_ID = "guide-id";
    public static final String USER_DATA_STATUS_ID = "selected-status-id";
    public static final String USER_DATA_USER_ID = "selected-user-id";
    public static final String USER_DATA_GUP_ID = "selected-member-id";
    public static final String USER_DATA_PENDING_GUP_ID = "pending-member-id";
    public static final String USER_DATA_STATUS_TIME = "status-time";
    public static final String USER_DATA_THE_ACTIVITY = "the-activity";
    public static final String USER_DATA_MESSAGES_TIME = "messages-time";

    public static final String APP_VERSION_ALERT_TIME = "app-alert-time";
    public static final String APP_WELCOMED = "app-welcomed";
    public static final String APP_WELCOMED_COUNT = "app-welcomed-count";

    public static final String USER_DATA_REGISTRATION_EMAIL = "registration-email";
    public static final String USER_DATA_REGISTRATION_TIME = "registration-time";
    public static final String APP_CODE_CONFIRMED = "app-code-confirmed";
    public static final String APP_ICON_INSTALLED = "app-icon-installed";

    public static final String USER_SGM_MEDIUM = "sgm-medium";
    public static final String USER_SGM_SMALL = "sgm-small";
    public static final String USER_SGM_LARGE = "sgm-large";
    public static final String USER_SGM_EMAIL = "sgm-email";
    public static final String USER_SGM_MOBILE = "sgm-mobile";
    public static final String USER_SGM_STATE = "sgm-state";
    public static final String USER_AUTH_STATE = "auth-state";

    /**
     * Logs the user out locally. The token and active SGID are cleared through UserData, and the
     * listed keys are overwritten with empty strings rather than removed. Keys not listed, such as
     * the email, share SGID and the app-level flags, keep their values.
     */
    public static void clearUserInfo() {
        UserData.setActiveSGID(null);
        UserData.setToken(null);
        // Blanked keys still exist, so read(key, "x") afterwards returns "" rather than "x".
        // Because these keys now hold strings, readInt or readLong on one of them would throw
        // ClassCastException.
        OyeSharedData.save(OyeSharedData.USER_DATA_CODE,"");
        OyeSharedData.save(OyeSharedData.USER_DATA_STATUS_ID,"");
        OyeSharedData.save(OyeSharedData.USER_DATA_GUP_ID,"");
        OyeSharedData.save(OyeSharedData.USER_DATA_STATUS_TIME,"");
        OyeSharedData.save(OyeSharedData.USER_DATA_THE_ACTIVITY,"");
        OyeSharedData.save(OyeSharedData.USER_DATA_STATUS_TIME, "");
        OyeSharedData.save(OyeSharedData.USER_DATA_MESSAGES_TIME, "");

        // Sync times and new-item counters are reset as strings in the same file as the session
        // keys above.
        OyeSharedData.save(OyeSharedData.UD_MESSAGE_SYNC_TIME, "");
        OyeSharedData.save(OyeSharedData.UD_NEW_MESSAGE_COUNT, "");
        OyeSharedData.save(OyeSharedData.UD_NOTIFICATION_SYNC_TIME, "");
        OyeSharedData.save(OyeSharedData.UD_NEW_NOTIFICATION_COUNT, "");
        OyeSharedData.save(OyeSharedData.UD_VIDEO_SYNC_TIME, "");
        OyeSharedData.save(OyeSharedData.UD_NEW_VIDEO_COUNT, "");
        OyeSharedData.save(OyeSharedData.UD_WALL_SYNC_TIME, "");
        OyeSharedData.save(OyeSharedData.UD_NEW_WALL_COUNT, "");
    }

    public static final String PREFERENCES_DATA_FILENAME = "preferencesdatafile";
    public static final String UD_MESSAGE_SYNC_TIME = "message-sync-time";
    public static final String UD_NEW_MESSAGE_COUNT = "message-count";
    public static final String UD_NOTIFICATION_SYNC_TIME = "notification-sync-time";
    public static final String UD_NEW_NOTIFICATION_COUNT = "notification-count";
    public static final String UD_VIDEO_SYNC_TIME = "video-sync-time";
    public static final String UD_NEW_VIDEO_COUNT = "video-count";
    public static final String UD_WALL_SYNC_TIME = "wall-sync-time";
    public static final String UD_NEW_WALL_COUNT = "wall-count";

    public static final String ACTIVITY_DATA_FILENAME = "activitydatafile";
    public static final String GCM_REG_ID = "gcm-registration-id";
    public static final String GCM_APP_VERSION = "gcm-app-version";
    public static final String GCM_USER_EMAIL = "gcm-user-email";

    public static final String GCM_SAVE_STATUS = "gcm-save-status";
    public static final String GCM_SAVE_STATUS_RETRING = "retring";
    public static final String GCM_SAVE_STATUS_RETRY = "retry";
    public static final String GCM_SAVE_STATUS_SAVED = "saved";
    public static final String GCM_REGISTER = "gcm-register";

    /**
     * Stores a string under key. commit() blocks until the write is done, and its boolean result
     * is dropped, so a failed write is not reported to the caller.
     */
    public static void save(String key, String value) {
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        sharedPref = AppData.getAppContext().getSharedPreferences(
                OyeSharedData.USER_DATA_FILENAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns the stored string, or defaultValue only when the key is absent. A key last written
     * as an int or long makes getString throw ClassCastException.
     */
    public static String read(String key, String defaultValue) {
        SharedPreferences sharedPref;
        sharedPref = AppData.getAppContext().getSharedPreferences(
                OyeSharedData.USER_DATA_FILENAME, Context.MODE_PRIVATE);
        String theValue = sharedPref.getString(key, defaultValue);
        return theValue;
    }


    /**
     * Behaves like read(key, ""), so an absent key yields "" instead of null. That matches the
     * value clearUserInfo leaves behind.
     */
    public static String read(String key) {
        SharedPreferences sharedPref =
                AppData.getAppContext().getSharedPreferences(
                        OyeSharedData.USER_DATA_FILENAME, Context.MODE_PRIVATE);
        return sharedPref.getString(key, "");
    }

    /**
     * Int counterpart of save, writing to the same file. A key name can hold only one value: the
     * later write replaces the earlier one whatever its type.
     */
    public static void saveInt(String key, int value) {
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        sharedPref = AppData.getAppContext().getSharedPreferences(
                OyeSharedData.USER_DATA_FILENAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns defaultValue only when the key is absent. A key last written with save or saveLong
     * makes getInt throw ClassCastException.
     */
    public static int readInt(String key, int defaultValue) {
        SharedPreferences sharedPref =
                AppData.getAppContext().getSharedPreferences(
                        OyeSharedData.USER_DATA_FILENAME, Context.MODE_PRIVATE);
        return sharedPref.getInt(key, defaultValue);
    }

    /**
     * Long counterpart of save, for values such as System.currentTimeMillis() that exceed the int
     * range.
     */
    public static void saveLong(String key, long value) {
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        sharedPref = AppData.getAppContext().getSharedPreferences(
                OyeSharedData.USER_DATA_FILENAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * A value stored with saveInt is not widened to a long; getLong throws ClassCastException for
     * it.
     */
    public static long readLong(String key, long defaultValue) {
        SharedPreferences sharedPref =
                AppData.getAppContext().getSharedPreferences(
                        OyeSharedData.USER_DATA_FILENAME, Context.MODE_PRIVATE);
        return sharedPref.getLong(key, defaultValue);
    }
}
