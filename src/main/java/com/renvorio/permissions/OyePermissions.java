/*
 * Asks the user for four runtime permissions one at a time. getAllPermissions checks them in a
 * fixed order and stops at the first one not granted, which getPermission requests either directly
 * or after a rationale dialog. The request is answered later, so calling getAllPermissions again
 * moves on to the next missing permission. The activity's result callback is expected to pass its
 * arguments on to onRequestPermissionsResult.
 */
package com.renvorio.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class OyePermissions {
    /**
     * Request code attached to every request made here; onRequestPermissionsResult only handles
     * results that carry it.
     */
    static final int OYE_PERMISSIONS_REQUEST_ID = 63;
	public static void getAllPermissions(final Activity activity) {
		// stop at the first permission that is not granted yet
		if (true!=getPermission(activity, Manifest.permission.CALL_PHONE))
			return;
		if (true!=getPermission(activity, Manifest.permission.READ_PHONE_STATE))
			return;
		if (true!=getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			return;
		if (true!=getPermission(activity, Manifest.permission.GET_ACCOUNTS))
			return;			 
	}
	/**
	 * Returns true only when the permission is already granted; otherwise it starts a request and
	 * returns false at once, without waiting for the user's answer.
	 */
	private static boolean getPermission(final Activity activity, final String permission) {
		Log.v("OP::getPermission()", ""+permission);
	    int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
	    if (permissionCheck!=PackageManager.PERMISSION_GRANTED) {
			// When the system says a rationale should be shown, the request waits until the
			// dialog's OK button is pressed; dismissing the dialog sends no request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
	            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
	            alert.setTitle("Permission Required");
	            alert.setMessage("App requires some permissions to funnction normally.");
	            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	    				// After the rationale is accepted the system request is made.
	    				ActivityCompat.requestPermissions(activity, new String[] {permission}, OYE_PERMISSIONS_REQUEST_ID);
	                }
	            });
	            alert.setIcon(android.R.drawable.ic_dialog_alert);
	            alert.show();
	        } else {
	            String permissions[] = {permission};
	            ActivityCompat.requestPermissions(activity, permissions, OYE_PERMISSIONS_REQUEST_ID);
	        }
	    	return false;	
	    }
	    return true;
	}	
	/**
	 * Each request made here names a single permission, so only the first entry of grantResults is
	 * examined.
	 */
	public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case OYE_PERMISSIONS_REQUEST_ID: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
	                
	            } else {
	            }
	            return;
	        }
	    }
	}
}
