/*
 * Shows "Update App" dialogs when a newer app code version is known. Alerts are rate-limited by a
 * time in minutes since boot, stored in OyeSharedData under "app-alert-time". showNewAppInfo reads
 * the newer version, a priority, a package and an optional URL from the local file app_info.txt.
 * alertNewAppAvailability takes the version from the "aacv" field of a server response. Both
 * methods read and write the same key, so an alert shown by either one pushes back the next alert
 * from both.
 */
package com.renvorio.samvaadlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;


import org.json.JSONObject;

public class AppAlerts {

    public static void showNewAppInfo(Context context) {
        JSONObject appInfo = OyeUtils.readFromFile("app_info.txt");
        // A file without a "cv" entry yields 0, which makes the method return at the next check.
        int newCV = appInfo.optInt("cv", 0);
        int localCV = OyeUtils.getAppCodeVersion();
        if (localCV == 0 || newCV == 0) return;

        // Once the installed version has caught up, the file is overwritten with an empty object.
        // Later calls then read cv 0 and return early.
        if (localCV == 0 || localCV >= newCV) {
            OyeUtils.writeToFile("app_info.txt", new JSONObject());
            return; // nothing to do
        }

        // Minutes since boot, so the stored time and the interval are in the same unit.
        long minutes = SystemClock.elapsedRealtime()/(1000 * 60);
        int priority = appInfo.optInt("priority", 5);
        // The priority counts days between alerts. The default of 5 gives 7200 minutes, and a
        // priority of 2 gives 2880 minutes.
        long interval = (priority * 24 * 60);

        long lastAlertTime = OyeSharedData.readLong("app-alert-time", 0);

        // elapsed time restarts at boot: a saved time later than now is reset to now
        if (lastAlertTime > minutes) {
            OyeSharedData.saveLong("app-alert-time", minutes);
            return;
        // don't alert if priority threshold has not been reached yet
        } else if ((lastAlertTime + interval) > minutes)
            return;

        // save the current time for the next timer
        OyeSharedData.saveLong("app-alert-time", minutes);

        final String packageID = appInfo.optString("package");
        final String appURL = appInfo.optString("url");
        // optString yields an empty string when "url" is absent, so in that case the update goes
        // through the Play Store path with the package ID.
        final boolean bURL = (appURL != null && appURL.length() > 0);

        String message = "A new version of this App is available" + (bURL ? "." : " on Play Store.");

        new AlertDialog.Builder(context)
                .setTitle("Update App")
                .setMessage(message)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Remind me later" does nothing, but the time was already saved above, so
                        // the next alert waits a full interval either way.
                        if (bURL) SamvaadLib.startWebViewActivity(context, appURL);
                        else SamvaadLib.startPlayStoreActivity(context, packageID);
                    }
                })
                .setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(R.drawable.icon_dialog_alert)
                .show();
    }

    public static void alertNewAppAvailability(Context context, JSONObject response) {
        Log.v("AD", "alertNewAppAvailability - in");
        // A missing "aacv" field defaults to "1", which is treated as having no update to report.
        String aacvString = response.optString("aacv", "1");

        if (aacvString.equals("1"))
            return;

        int newAACV;
        try {
            // A value that is not a number is logged and no alert is shown.
            newAACV = Integer.parseInt(aacvString);
        } catch (NumberFormatException e) {
            Log.e("AD", "alertNewAppAvailability:Exception", e);
            return;
        }

        int localAACV = OyeUtils.getAppCodeVersion();
        // A local code version of 0 means it is unknown, so no comparison is made.
        if (localAACV == 0 || (localAACV >= newAACV))
            return; // nothing to do

        // Minutes since boot, saved under the same key and in the same form as showNewAppInfo.
        long mins = SystemClock.elapsedRealtime()/(1000 * 60);
        // This is 2160 minutes. Unlike showNewAppInfo, this method does not reset a saved time
        // that is later than now. After a reboot, a saved 5000 with mins at 10 therefore waits
        // until mins reaches 7160.
        int minTimeGap =  36 * 60;

        long appVerAlertTime = OyeSharedData.readLong("app-alert-time", 0);

        // At most one alert per 36 hours.
        if ((appVerAlertTime + minTimeGap) <= mins) {

            OyeSharedData.saveLong("app-alert-time", mins);

            new AlertDialog.Builder(context)
                    .setTitle("Update App")
                    .setMessage("A new version of this App is available on Play Store.")
                    .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes no package ID, unlike showNewAppInfo's store path.
                            SamvaadLib.startPlayStoreActivity(context, null);
                        }
                    })
                    .setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.icon_dialog_alert)
                    .show();
        }
    }
}
