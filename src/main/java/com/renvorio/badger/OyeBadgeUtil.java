/*
 * Keeps the count of unseen push notifications for the launcher icon badge. The count is stored in
 * OyeSharedData and each change is broadcast to the launcher with the BADGE_COUNT_UPDATE intent
 * that badge-capable launchers listen for.
 */
package com.renvorio.badger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaadlib.OyeSharedData;

public class OyeBadgeUtil {
	private static final String TAG = "OyeBadgeUtil";
	private static final String BADGE_COUNT = "samvaad-badge-count";

	public static void clearSamvaadBadgeValue() {
		setBadgeValue(0);
	}

	public static void incrementSamvaadBadgeValueBy(int count) {
		setBadgeValue(OyeSharedData.readInt(BADGE_COUNT, 0) + count);
	}

	private static void setBadgeValue(int count) {
		OyeSharedData.saveInt(BADGE_COUNT, count);

		Context context = AppData.getAppContext();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName launcher = (launchIntent == null) ? null : launchIntent.getComponent();
		if (launcher == null) {
			Log.w(TAG, "No launcher activity, badge not published");
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", launcher.getPackageName());
		intent.putExtra("badge_count_class_name", launcher.getClassName());
		context.sendBroadcast(intent);
		Log.v(TAG, "badge count " + count);
	}
}
