/*
 * Provides the zone hierarchy used to fill selection lists: states, districts, and MP and MLA
 * regions. The data is cached in zones_data.txt and refreshed from the server. getAppConfigData
 * compares the cached version with the one AppData expects. If they differ, it requests
 * CMD_SG_ZONES_DATA through OyeCmdHandler with this object as the response handler. cmdResponse
 * then replaces the cache and notifies the Listener. The list getters read the in-memory copy, and
 * each puts a prompt entry first. Failures raise a Retry/Back dialog that is held back while
 * paused, so the host activity must forward onPause and onResume.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataLoader implements OyeCmdResponseHandler {
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onConfigDataReceived(boolean loaded);
    }

    private OyeCmdHandler   mCmdHandler;
    /**
     * The whole cached object: a "version" string plus "listZones", which holds "listState" and
     * one object per state name.
     */
    private JSONObject      mListZones;
    /**
     * True from an accepted request until its response or error arrives, and it blocks overlapping
     * requests.
     */
    private boolean         mRunning = false;
    private boolean         mPaused = false;
    /**
     * Remembers a failure that happened while paused, so the dialog can be shown on resume.
     */
    private boolean         mShowAlertDialog = false;
    private Activity        mContext;
    Listener                mListener;

    public AppDataLoader(OyeCmdHandler cmdHandler, Context context) {
        this.mCmdHandler = cmdHandler;
        // A context that is not an Activity fails this cast. An Activity is required because the
        // dialog's Back button calls finish on it.
        this.mContext = (Activity) context;
        this.mListZones = OyeUtils.readFromFile("zones_data.txt");
    }

    public List<String> getStatesList() {

        List<String> listState = new ArrayList();
        // The prompt is added before parsing, so even on a parse error the list holds at least
        // this entry.
        listState.add("Select State");

        try {
            // The code expects listZones.listState to be an array of state names.
            JSONArray stateRegions = mListZones.getJSONObject("listZones").getJSONArray("listState");
            for(int count = 0; count < stateRegions.length(); count++)
            {
                String anEntry = stateRegions.getString(count);
                listState.add(anEntry);
            }

        } catch(JSONException e) {
            // Entries read before a failing element stay in the list.
            Log.w("ADL:getStatesList: ", "" + e.getMessage());
        }

        return listState;
    }

    public List<String> getDistrictsList(String theState) {

        List<String> listDistrict = new ArrayList();
        listDistrict.add("Select District");

        // A null state returns only the prompt entry.
        if(theState != null) {
            try {
                JSONObject zones = mListZones.getJSONObject("listZones");
                // Under each state name, "listDistrict" and "listMedium" are arrays, and
                // "listSmall" is an object keyed by medium region.
                JSONArray districtRegions = zones.getJSONObject(theState).getJSONArray("listDistrict");
                for (int count = 0; count < districtRegions.length(); count++) {
                    String anEntry = districtRegions.getString(count);
                    listDistrict.add(anEntry);
                }

            } catch (JSONException e) {
                Log.w("ADL:getDistrictsList: ", "" + e.getMessage());
            }
        }

        return listDistrict;
    }

    public List<String> getRegionMediumList(String theState) {

        List<String> listMedium = new ArrayList();
        listMedium.add("Select MP Region");

        if(theState != null) {
            try {
                JSONObject zones = mListZones.getJSONObject("listZones");
                JSONArray mediumRegions = zones.getJSONObject(theState).getJSONArray("listMedium");
                for (int count = 0; count < mediumRegions.length(); count++) {
                    String anEntry = mediumRegions.getString(count);
                    listMedium.add(anEntry);
                }

            } catch (JSONException e) {
                Log.w("ADL:getRegionMediumList: ", "" + e.getMessage());
            }
        }
        return listMedium;
    }

    public List<String> getRegionSmallList(String theState, String theMedium) {

        List<String> listSmall = new ArrayList();
        listSmall.add("Select MLA Region");

        // Both the state and the medium are needed, because MLA regions are grouped under their MP
        // region.
        if(theState != null && theMedium != null) {
            try {
                JSONObject zones = mListZones.getJSONObject("listZones");
                JSONObject smallRegionList = zones.getJSONObject(theState).getJSONObject("listSmall");
                JSONArray smallRegions = smallRegionList.getJSONArray(theMedium);

                for (int count = 0; count < smallRegions.length(); count++) {
                    String anEntry = smallRegions.getString(count);
                    listSmall.add(anEntry);
                }
            } catch (JSONException e) {
                Log.w("ADL:getRegionSmallList: ", "" + e.getMessage());
            }
        }
        return listSmall;
    }

    public boolean getAppConfigData(boolean dialog) {

        if(mRunning) {
            Log.e("getAppConfigData: ", "Error: Sync already running");
            return false;
        }

        // optString gives an empty string when no version is cached, as on first run with no file.
        String version = mListZones.optString("version");

        // When the versions match, true is returned without any network call. In every other case
        // the result is false, and new data arrives later through the Listener.
        if (version != null && version.equals(AppData.getInstance().getZonesDataVersion())) {
            return true;
        }

        if (version == null || version.equals("")) {
            // An empty version becomes "0", so the request path is "/ver/0". A cached "12" would
            // give "/ver/12".
            version = "0";
        }

        Log.w("Saved versions data: ", "" + version);
        String url =  "/ver/"+ version;

        if(dialog) mCmdHandler.showProgress("Verifying configuration data..");
        mCmdHandler.setExtendedTimeOut(true);
        // mRunning is set only when the handler accepts the request. Otherwise nothing is pending
        // and a later call can try again.
        if (mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_ZONES_DATA, url, this)) {
            mRunning = true;
        }
        return false;
    }

    @Override
    public void cmdResponse(JSONObject response, String result, int cmd) {

        // Cleared first so that the Retry button in the failure dialog is not rejected as a
        // running sync.
        mRunning = false;
        // A result of "1" means success, and anything else is treated as a failed load.
        if (!result.equals("1")) {
            showAlertDialog();
            return;
        }
        if (!response.has("zones")) {
            Toast.makeText(mContext, "Configuration data not found", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject zones = response.getJSONObject("zones");
            // A zones object without listZones leaves the cache and file unchanged, but the
            // listener is still told the load succeeded.
            if (zones != null && zones.has("listZones")) {
                mListZones = zones;

                // Saving the whole object, version included, lets the next getAppConfigData call
                // match versions and skip the request.
                OyeUtils.writeToFile("zones_data.txt", mListZones);

            } else {
                Log.w("Config", "No zones in response");
            }
            // Both paths above reach this call with true. A missing "zones" key returns before it,
            // so the listener is not called then.
            if(mListener != null) mListener.onConfigDataReceived(true);

        } catch (JSONException e) {
            showAlertDialog();
            Log.w("ADL:cmdResponse: ", "" + e.getMessage());
        }
    }

    @Override
    public void cmdResponseError(Integer responseCode, int cmd) {

        mRunning = false;
        // Network or HTTP failures get the same Retry/Back dialog as a bad result.
        showAlertDialog();
    }

    public void onResume() {
        mPaused = false;
        // Shows a dialog that was held back while paused.
        if (mShowAlertDialog) showAlertDialog();
    }

    public void onPause() {
        mPaused = true;
    }

    private void showAlertDialog() {

        // Resetting the flag first means each held-back failure produces one dialog on resume.
        mShowAlertDialog = false;
        if (mPaused) {
            mShowAlertDialog = true;
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog cannot be cancelled, so the user must either retry with a progress message or
        // leave the activity.
        builder.setMessage("Configuration data loading failed. Click Retry to load data, or Back to retry later.")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getAppConfigData(true);
                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mContext.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
