/*
 * Static helpers that other screens call to move around the app: a confirmation dialog for logout,
 * a launcher for each in-app screen, and handoffs to outside apps for web links, the store
 * listing, email and the phone dialer. Every in-app launcher adds FLAG_ACTIVITY_REORDER_TO_FRONT,
 * so an instance of the target already in the task is moved to the front instead of a new one
 * being started. The helpers keep no state; callers pass the Context to start from.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppData;

public class SamvaadLib {

	/**
	 * Asks before logging out, and only OK calls AppData.restartApp. The dialog is not cancelable,
	 * so the back key cannot dismiss it. The context is copied to a final local so the anonymous
	 * click listener can use it.
	 */
	public static void onLogout(Context context) {
		final Context _context = context;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setMessage("Click OK to Logout")
    		.setCancelable(false)
    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				AppData.restartApp(_context);
    			}
    		})
    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    	AlertDialog alert = builder.create();
    	alert.show();
	}

    public static void startBrandUpdatesActivity(Context activity) {
        Intent intent = new Intent(activity, BrandUpdatesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startJoinSuperGroupActivity(Context activity) {
        Intent intent = new Intent(activity, JoinSuperGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startLoginActivity(Context activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startMessagesActivity(Context activity) {
        Intent intent = new Intent(activity, MessagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startShareAppActivity(Context activity) {
        Intent intent = new Intent(activity, ShareAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startSuperMemberActivity(Context activity) {
        startSuperMemberActivity(activity, null);
    }

    /**
     * Extras, when given, are copied onto the intent; the one-argument overload passes null to
     * launch without them.
     */
    public static void startSuperMemberActivity(Context activity, Bundle extras) {
        Intent intent = new Intent(activity, SuperMemberActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (extras != null){
            intent.putExtras(extras);
        }

        activity.startActivity(intent);
    }

    public static void startSuperGroupActivity(Context activity) {
        Intent intent = new Intent(activity, SuperGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startSuperGroupsActivity(Context activity) {
        Intent intent = new Intent(activity, SuperGroupsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    /**
     * This launcher and startStatusDetailsActivity take an Activity rather than a Context;
     * otherwise they work like the others.
     */
    public static void startPostStatusActivity(Activity activity) {
        Intent intent = new Intent(activity, PostStatusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startStatusDetailsActivity(Activity activity) {
        Intent intent = new Intent(activity, StatusDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startNotificationsActivity(Context activity) {
        Intent intent = new Intent(activity, NotificationsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startMyProfileActivity(Context activity) {
        Intent intent = new Intent(activity, MyProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startOyePreferences(Context activity) {
        Intent intent = new Intent(activity, OyePreferences.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startGuidelinesActivity(Context activity) {
        Intent intent = new Intent(activity, GuidelinesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startHelpActivity(Context activity) {
        Intent intent = new Intent(activity, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startDonateActivity(Context activity) {
        Intent intent = new Intent(activity, DonateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void startAboutActivity(Context activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    /**
     * Passes the URL to whatever outside app handles ACTION_VIEW instead of an in-app screen. Any
     * exception, such as no app being able to open it, is logged and dropped.
     */
    public static void startWebViewActivity(Context activity, String url) {
        // Launch Web Browser.
        try{
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch(Exception e) {
            Log.e("StartWebView", "" + e.getMessage());
        }
    }

    /**
     * Opens the store listing for playStoreID, or for this app's own package when the id is null
     * or empty. If no app handles the market scheme, the same id is opened as a web page on the
     * Google Play site instead.
     */
    public static void startPlayStoreActivity(Context activity, String playStoreID){
        if((playStoreID == null) || (playStoreID.length() < 1)){
            playStoreID = activity.getPackageName();
        }

        String marketUrl = "market://details?id=" + playStoreID;
        Uri uri = Uri.parse(marketUrl);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            activity.startActivity(goToMarket);
        }
        catch(ActivityNotFoundException e){
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + playStoreID)));
        }
    }

    /**
     * Opens a chooser for a send intent addressed to the single given address, with a fixed
     * subject and the body from AppBrandData.getViaMail().
     */
    public static void startSendEmailActivity(Context activity, String emailAddress){
        String[] aEmailList = {emailAddress};

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "New Mail..");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppBrandData.getViaMail());
        emailIntent.setType("text/plain");

        activity.startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
    }

    /**
     * Accepts 10 to 15 characters, checked before any prefix is added. A number that starts with
     * "91" and is longer than 11 gets a "+", so "911234567890" becomes "+911234567890" and is
     * dialed as it is. A 10-character number that does not start with "0" gets a leading "0", so
     * "1234567890" becomes "01234567890". The result opens in the dialer through ACTION_DIAL,
     * which needs no call permission.
     */
    public static void startPhoneCallActivity(Context activity, String phone){
        if((phone != null) && (phone.length() >= 10) && (phone.length() <= 15)) {
            if(phone.startsWith("91") && (phone.length() > 11)){
                phone = "+"+phone;
            }

            String uphone;
            if(phone.startsWith("0") || (phone.length() >= 11)){
                uphone = phone;
            }
            else {
                uphone = "0" + phone;
            }
            uphone = "tel:"+uphone;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uphone));
            activity.startActivity(intent);
        }
        else {
            String info = "Please check the Phone number";
            OyeUtils.showInfoLong(info);
        }
    }
}
