/*
 * Registers the device for push messages with Google Cloud Messaging (GCM) and reports the
 * registration id to the app server, keeping progress in OyeSharedData so it survives restarts.
 * register() limits attempts to one per hour and then calls registerForPushNotification, which
 * needs a signed-in user and Play Services. That method either gets a new id on a background task
 * or resends the stored id when the user changed or the last save did not succeed.
 * sendRegistrationIdToBackend sends a Volley GET and tracks the "gcm-save-status" key, which holds
 * "retring" while a request is pending, "saved" after success and "retry" after a failure or
 * logout.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaad.network.OyeCmdHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmInit implements Response.ErrorListener {


    static final String TAG = "GcmInit";
    String regid;
    AtomicInteger msgId = new AtomicInteger();
    Context mActivityContext;
    Context mAppContext;
    GoogleCloudMessaging gcm;
    /**
     * Time of the last attempt in epoch seconds; 0 means none, so the next register() call goes
     * ahead at once.
     */
    long mLastAttemptTime;

    protected RequestQueue mAppRequestQueue;

    public GcmInit ( Context activityContext ) {

        mActivityContext = activityContext;
        mAppContext = activityContext;
        mLastAttemptTime = 0;
        mAppRequestQueue = AppData.getAppCmdRequestQueue();
        gcm = GoogleCloudMessaging.getInstance (mActivityContext);
    } // Constructor


    /**
     * With the stored id cleared, the next signed-in registerForPushNotification finds no id and
     * registers afresh, and the zeroed time lets that happen without the hourly wait.
     */
    public void onLogout () {
        mLastAttemptTime = 0;
        OyeSharedData.save ("gcm-registration-id", null);
        OyeSharedData.save("gcm-save-status", "retry");
    } // onLogout

    // Register with GCM if user signed in and last 
    // retry took place more than one hour ago

    public void register () {
        // Example: if the last attempt was at 2000 and now is 5000, then 2000 + 3600 = 5600 > 5000
        // and the call is skipped; from 5600 on it runs.
        long NowSeconds = System.currentTimeMillis()/1000L;
        long attemptGap = 60*60L;      // One hour
        if ( NowSeconds >= ( mLastAttemptTime + attemptGap ) ) {
            mLastAttemptTime = NowSeconds;
            registerForPushNotification ();
        }
    } // register


    private void unregister () {
        try {
            mLastAttemptTime = 0;
            gcm.unregister();
        } catch ( java.io.IOException ie ) {
            ;
        }
    } // unregister


    private void registerForPushNotification () {

        String authState = OyeSharedData.read("auth-state");
        if ( authState == null || ! authState.equals("signed-in")) {
            // Zeroing the time means the next register() call after sign-in retries at once rather
            // than an hour later.
            mLastAttemptTime = 0;
            return;
        }

        Log.v(TAG, "RegisterForPushNotification");
        if ( checkPlayServices () ) {
            // An empty result covers both a missing id and an id saved under another app version,
            // so both lead to a fresh registration.
            regid = getRegistrationId ();
            if ( regid.length() <= 1 ) {
                Log.v(TAG, "PN Registration ID is null, registering in background..");
                registerInBackground();
            } else {

                // Check if current user is same as registered user
                String EmailId = OyeSharedData.read("email", "");
                String RegisteredEmail = OyeSharedData.read("gcm-user-email", "");
                // A different user on this device: resend the stored id so the server ties it to
                // the current user; onResponse records the new email on success.
                if ( ! EmailId.equals(RegisteredEmail) ) {
                    Log.i(TAG, "User email changed");
                    saveInBackground();
                } else {
                    String SaveOnServerStatus = OyeSharedData.read("gcm-save-status", "");
                    // An empty status or "retry" means the last save did not succeed. "saved"
                    // needs no resend, and "retring" is filtered out later in
                    // sendRegistrationIdToBackend.
                    if (SaveOnServerStatus.length() <= 1 || SaveOnServerStatus.equals("retry")) {
                        Log.i(TAG, "Trying .. updating on server");
                        saveInBackground();
                    }
                }
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
        Log.v(TAG, "Tag in Init: " + regid);
    } // registerForPushNotification


    public void onResume () {
        // The result is discarded; the call only logs when the device cannot be supported.
        checkPlayServices ();
    } // onResume


    /**
     * Returns true only for ConnectionResult.SUCCESS. Recoverable errors return false without
     * logging, and unrecoverable ones also log that the device is unsupported.
     */
    private boolean checkPlayServices() {
        boolean rc = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivityContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i(TAG, "This device is not supported.");
            }
        } else {
            rc = true;
        }
        return rc;
    } // checkPlayServices


    private void storeRegistrationId(Context context, String regid) {
        final int appVersion = getAppVersion(context);
        OyeSharedData.saveInt ("gcm-app-version", appVersion);
        OyeSharedData.save ("gcm-registration-id", regid);

        // Store the email id here as well to ensure correct user is notified
        String EmailId = OyeSharedData.read("email", "");
        OyeSharedData.save ("gcm-user-email", EmailId);

        Log.i(TAG, "Saving regId for AppVersion:" + appVersion + " Email:" + EmailId );
    } // storeRegistrationId


    /**
     * Example: an id saved while versionCode was 12 returns "" once the app is at 13, so a new id
     * is requested after an update.
     */
    public String getRegistrationId () {
        String regid = OyeSharedData.read("gcm-registration-id", "");
        if (regid.length() <= 1) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        int registeredVersion = OyeSharedData.readInt("gcm-app-version", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(mAppContext);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        else
            return regid;
    } // getRegistrationId


    private void registerInBackground() {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    String SenderId = mActivityContext.getResources().getString(R.string.gcm_project_number);
                    // gcm.register blocks on the network, hence the AsyncTask. The id goes
                    // straight to the backend because it is not stored yet, so getRegistrationId
                    // would still return "". On IOException nothing is stored, and a later
                    // register() tries again.
                    regid = gcm.register(SenderId);
                    msg = "Device registered, registration ID=" + regid;
                    sendRegistrationIdToBackend (regid);
                    storeRegistrationId(mAppContext, regid);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i (TAG, "" + msg);
            }
        }.execute(null, null, null);
    } // registerInBackground


    private void saveInBackground() {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                // Null makes sendRegistrationIdToBackend read the stored id through
                // getRegistrationId.
                sendRegistrationIdToBackend(null);

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i (TAG, "Retring to save on Server");
            }
        }.execute(null, null, null);
    } // saveInBackground


    private static int getAppVersion(Context context) {
        try {
            // Returns the manifest versionCode, which getRegistrationId compares with the one
            // saved beside the id.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    } // getAppVersion


    // Send the registration id to app server using Volley
    // Set a flag to indicate if registration ID was sent successfully or
    // not

    private void sendRegistrationIdToBackend ( String RegistrationId) {

        Log.v(TAG, "In sendRegistrationIdToBackend");

        // While a request is pending the status is "retring", so repeated calls send no duplicate
        // requests until onResponse or onErrorResponse replaces it.
        String saveStatus = OyeSharedData.read("gcm-save-status", "");
        if ( saveStatus.equals("retring") ) {
            Log.w (TAG, "Already in progress .. retring");
        } else {

            String theRegId = RegistrationId;
            if ( theRegId == null )
                theRegId = getRegistrationId();

            // Ids of length 0 or 1 count as missing, the same test used in getRegistrationId.
            if ( theRegId == null || theRegId.length() <= 1) {
                Log.e(TAG, "Bad Registration Id");
            } else {
                // Set the retring flag and send the notification
                OyeSharedData.save("gcm-save-status", "retring");

                String deviceid = OyeUtils.getDeviceId();

                // Compute the URL Subpart for group-code/ application name
                String theAppSubPart = "";
                String ApplicationName = AppBrandData.getGroupCode();
                // The group segment is added only for a group code longer than one character, e.g.
                // "/app/<code>/appid/<groupId>"; otherwise the URL goes straight from the id to
                // "/devid/".
                if ( ApplicationName != null  && ApplicationName.length() > 1 ) {
                    theAppSubPart = "/app/" + ApplicationName;
                    theAppSubPart = theAppSubPart + "/appid/" + AppBrandData.getGroupId();
                }

                // Resulting shape:
                // <server>/om/regdev/rid/<regId>[/app/<code>/appid/<id>]/devid/<deviceId>/token/<token>.
                String theUrl = OyeCmdHandler.mServer + "/om/regdev/rid/" +
                                theRegId +
                                theAppSubPart +
                                "/devid/" +
                                deviceid +
                                "/token/" +
                                UserData.getToken();

                // The user token is left out of the log
                Log.v(TAG, "TheURL: " + theUrl.substring(0, theUrl.lastIndexOf("/token/")) + "/token/...");
                JsonObjectRequest jr = new JsonObjectRequest(
                        Request.Method.GET,
                        theUrl,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jobj) {
                                Log.v(TAG, "On response: " + jobj.toString());
                                // Setting "retry" first means a result other than "1", or a
                                // JSONException, leaves the status retryable. Only result "1"
                                // moves it to "saved".
                                OyeSharedData.save("gcm-save-status", "retry");
                                try {
                                    JSONObject jresp = jobj.getJSONObject("jsonResponse");
                                    String result = jresp.optString("result");
                                    if ( result.equals("1") ) {
                                        OyeSharedData.save("gcm-save-status", "saved");

                                        // Save the email as well
                                        String EmailId = OyeSharedData.read("email", "");
                                        OyeSharedData.save("gcm-user-email", EmailId);

                                    }
                                    else
                                        Log.e (TAG, "Update on Server-Failed");
                                } catch ( JSONException e ) {
                                    Log.e(TAG, "JSON: Save on Server-Exception" );
                                }
                            } // onResponse
                        },
                        this
                );
                mAppRequestQueue.add(jr);
            }
        }
    } // sendRegistrationIdToBackend


    /**
     * Error callback for the registration request passed as "this" above; it puts the status back
     * to "retry" so the next registerForPushNotification resends.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        OyeSharedData.save("gcm-save-status", "retry");
        Log.e(TAG, "onErrorResponse: " + error.getMessage());
    }

} // class GcmInit
