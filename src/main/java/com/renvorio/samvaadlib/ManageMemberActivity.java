/*
 * Shows one group member's profile, passed in as a JSON string extra, and lets the viewer change
 * that member's rights, approve them, or block and unblock them. onCreate parses the profile and
 * fills the views through updateUI, then seeds the rights spinner. The approve, block and unblock
 * actions each send command 20 through mCmdHandler with a path built from the member id. The
 * server's reply arrives in cmdResponse, which replaces mMemberProfile and calls updateUI again.
 * The block button's label, set in updateUI, is what actionBlockMember later reads to choose
 * between blocking and unblocking.
 */
package com.renvorio.samvaadlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageMemberActivity extends OyeActionBarActivity implements OyeCmdResponseHandler,
        AdapterView.OnItemSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_member);
        setHomeAsUpEnabled(savedInstanceState);
        Log.v("MMA:", "onCreate");

        // The handler is created before any view work so it exists for the lifecycle callbacks
        // even when the activity finishes early below.
        mCmdHandler = new OyeCmdHandler(this);
        mPhotoView = (NetworkImageView) findViewById(R.id.id_pm_photo);
        mNameView = (TextView) findViewById(R.id.id_pm_name);
        mBasicView = (TextView) findViewById(R.id.id_pm_basic);
        mLocationView = (TextView) findViewById(R.id.id_pm_location);
        mPhoneView = (TextView) findViewById(R.id.id_pm_phone);
        mEmailView = (TextView) findViewById(R.id.id_pm_email);
        mBlockButton = (Button) findViewById(R.id.id_pm_block);
        mSubmitButton = (Button) findViewById(R.id.id_pm_approve );


        Bundle extras = getIntent().getExtras();
        // Each of the three failure paths (no extras, empty "profile", unparseable JSON) shows a
        // message and finishes; only the JSON path returns at once, the others simply reach the
        // end of the method.
        if (extras == null) {
            OyeUtils.showInfoLong("Ops! Member info missing");
            finish();
        } else {
            String profile = extras.getString("profile");
            if (profile == null || profile.length() < 1) {
                OyeUtils.showInfoLong("Ops! Member info missing.");
                finish();
            } else {
                try {
                    mMemberProfile = new JSONObject(profile);
                    updateUI();
                } catch (JSONException e) {
                    Log.w("MMA: ", "JSON - can not get member info");
                    OyeUtils.showInfoLong("Ops! Member info missing..");
                    finish();
                    return;
                }

                Spinner rightsSelector = (Spinner) findViewById(R.id.id_spinner_rights);
                rightsSelector.setOnItemSelectedListener(this);

                // The actor's own rights decide which rights they may hand out.
                String actorRights = AppDataMemberProfile.getGroupProfile().optString("rights");

                List<String> memberTypeList = AppData.getMemberRightsChoicesFor(actorRights);
                String memberRights = mMemberProfile.optString("rights");
                // Removing the member's current rights and inserting them at index 0 makes the
                // spinner open on the current value and keeps it from being listed twice, e.g.
                // choices [A, B, C] for a member with B become [B, A, C]. If the current value is
                // not among the choices, remove does nothing and it is still prepended.
                memberTypeList.remove(memberRights);
                memberTypeList.add(0, memberRights);  // add current item as first index

                ArrayAdapter<String> memberArrayAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, memberTypeList);
                memberArrayAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                rightsSelector.setAdapter(memberArrayAdapter);
            }
        }
    }


    /*
     * Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean didHandle = false;
        // Home finishes this activity; every other item goes to the base class.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                didHandle = true;
                break;
            default:
                didHandle = super.onOptionsItemSelected(menuItem);
                break;
        }

        return didHandle;
    }

    @Override
    public void cmdResponse(JSONObject jsonResponse, String jsonCode, int cmdCode) {
        // Only code "1" counts as success; any other code is ignored with no message. cmdCode is
        // not checked because every request here uses 20.
        if (jsonCode.equals("1")) {
            try {
                // The server's copy of the profile replaces the local one, so the status and
                // buttons redrawn by updateUI reflect what the server stored.
                mMemberProfile = jsonResponse.getJSONObject("profile");
                OyeUtils.showInfo("Member info has been updated.");
                updateUI();
                // Flags shared app data as changed after a successful update.
                AppData.setDataChanged(true);
            } catch (JSONException je) {
                OyeUtils.showInfoLong("Bad Response! Please retry..");
                Log.e(TAG + "cmdResponse: ", "" + je.getMessage());
            }
        }
    }

    @Override
    public void cmdResponseError(Integer errorCode, int cmdCode) {
    }

    /**
     * Does nothing while mMemberProfile is null. optString returns "" for missing keys, so absent
     * fields show as empty text rather than failing.
     */
    private void updateUI() {
        if (mMemberProfile != null) {

            String pictureURL = mMemberProfile.optString("photoURL");
            // A URL of 10 characters or fewer, including the "" for a missing key, counts as no
            // photo and hides the image view.
            if (pictureURL.length() > 10) {
                mPhotoView.setVisibility(View.VISIBLE);
                OyeCmdHandler.loadImage(pictureURL, mPhotoView);
            } else {
                mPhotoView.setVisibility(View.GONE);
            }
            mNameView.setText(mMemberProfile.optString("name"));
            mBasicView.setText(mMemberProfile.optString("basicInfo"));
            mLocationView.setText(mMemberProfile.optString("location"));

            String phone = mMemberProfile.optString("phone");
            // Email visibility follows the phone: both rows are shown together when there is a
            // phone and hidden together when there is not.
            if (phone != null && phone.length() > 0) {
                mPhoneView.setVisibility(View.VISIBLE);
                mPhoneView.setText(mMemberProfile.optString("phone"));
                Linkify.addLinks(mPhoneView, Linkify.PHONE_NUMBERS);
                mEmailView.setVisibility(View.VISIBLE);
                mEmailView.setText(mMemberProfile.optString("email"));
                Linkify.addLinks(mEmailView, Linkify.EMAIL_ADDRESSES);
            } else {
                mPhoneView.setVisibility(View.GONE);
                mEmailView.setVisibility(View.GONE);
            }

            String status = mMemberProfile.optString("status");
            // Status decides the buttons: "Blocked" turns the block button into "Unblock" and
            // disables and greys the submit button; "Pending" makes submit read "Confirm"; any
            // other status gives "Block" and "Update".
            if (status.equals("Blocked")) {
                Log.v("TMA", "Statuc=" + status);
                mBlockButton.setText("Unblock");
                mSubmitButton.setEnabled(false);
                mSubmitButton.setBackgroundResource(R.color.grey_a0);
                mSubmitButton.setText("Update");
            } else if (status.equals("Pending")) {
                mBlockButton.setText("Block");
                mSubmitButton.setEnabled(true);
                mSubmitButton.setText("Confirm");
            } else {
                mBlockButton.setText("Block");
                mSubmitButton.setEnabled(true);
                mSubmitButton.setText("Update");
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected, get selected item
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.id_spinner_rights) {
            // Stores the display label, not the server code; the actions convert it with
            // getCodeForMemberRank.
            mMemberRights = parent.getItemAtPosition(pos).toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.id_spinner_rights) {
            // With nothing selected, falls back to the member's current rights so the actions
            // still send a value.
            mMemberRights = mMemberProfile.optString("rights");
        }
    }

    /**
     * Sets status Active with the chosen rights, so the same path confirms a pending member and
     * updates an active one, e.g. id 42 gives "/id/42/status/Active/rights/" followed by the code.
     */
    public void actionApproveMember(View view) {
        Log.v("TMA", "onButton: Rights : " + mMemberRights);
        String rights = AppData.getCodeForMemberRank(mMemberRights);
        Log.v("TMA", "onButton: code: " + rights);
        String linkUrl = "/id/" + mMemberProfile.optString("id")
                + "/status/Active/rights/" + rights;
        mCmdHandler.showProgress(true);
        mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_MEMBER_STATUS, linkUrl, this);
    }

    /**
     * Block sends no rights segment, only the status change.
     */
    public void onBlockMemberConfirmed() {
        String linkUrl = "/id/" + mMemberProfile.optString("id")
                + "/status/Blocked";
        mCmdHandler.showProgress(true);
        mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_MEMBER_STATUS,
                linkUrl, this);
    }

    /**
     * Unblocking uses the same Active path as approving, with whatever rights the spinner
     * currently holds.
     */
    public void onUnblockMemberConfirmed() {
        String rights = AppData.getCodeForMemberRank(mMemberRights);
        String linkUrl = "/id/" + mMemberProfile.optString("id")
                + "/status/Active/rights/" + rights;

        mCmdHandler.showProgress(true);
        mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_MEMBER_STATUS, linkUrl, this);
    }

    public void actionBlockMember(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The label written by updateUI is the only record of whether the member is blocked, so
        // the strings here and there must match.
        if (mBlockButton.getText().toString().equals("Unblock")) {
            // The dialog cannot be dismissed by back or an outside tap; only the two buttons close
            // it, and Cancel sends nothing.
            builder.setMessage("Are you sure you want to unblock the member?")
                    .setCancelable(false)
                    .setPositiveButton("Confirm Unblock", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onUnblockMemberConfirmed();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } else {
            builder.setMessage("Are you sure you want to block the member? Unblocking members is not fully supported in Mobile App.")
                    .setCancelable(false)
                    .setPositiveButton("Confirm Block", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBlockMemberConfirmed();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    /*
     * Super Lifecycle management
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.v("MMA: ", "onPause");
        // Each lifecycle step is forwarded to mCmdHandler so it can manage its pending requests
        // and progress display alongside the activity.
        mCmdHandler.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("MMA: ", "onStop");
        mCmdHandler.onStop();
    }

    @Override
    protected void onDestroy() {
        // References are unbound before super.onDestroy, while the views still exist.
        OyeUtils.unbindReferences(this, R.layout.activity_manage_member);
        Log.v("MMA: ", "onDestroy");
        mCmdHandler.onDestroy();
        super.onDestroy();
    }

    /*
     * Loadables / local vars
     */
    private OyeCmdHandler mCmdHandler;
    /**
     * Replaced wholesale by each successful server response.
     */
    private JSONObject mMemberProfile;
    /**
     * Holds the rights label picked in the spinner; null until the spinner reports a selection.
     */
    private String mMemberRights;

    /*
     * Views / Buttons
     */
    NetworkImageView mPhotoView;
    TextView mNameView;
    TextView mBasicView;
    TextView mLocationView;
    TextView mPhoneView;
    TextView mEmailView;
    Button mBlockButton;
    Button mSubmitButton;

    /*
     * Constatns / Keys
     */
    private static final String TAG = "MMA:";
}
