/*
 * Routes incoming GCM intents. A raw RECEIVE is rebroadcast in order under the app's catch action.
 * Anything else, including that catch broadcast, goes on to GcmIntentService under a wake lock.
 */
package com.renvorio.samvaadmms;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvorio.samvaadlib.GcmBroadcastReceiverLib;

public class GcmBroadcastReceiver extends GcmBroadcastReceiverLib {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("GBR", "onReceive - intent"+intent.toString());
        if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
        	// rebroadcast the intent as an ordered catch broadcast
        	intent.setComponent(null);
	        intent.setAction("com.renvorio.samvaadlib.message.CATCH");
	        context.sendOrderedBroadcast(intent, Manifest.permission.C2D_MESSAGE);
	        setResultCode(Activity.RESULT_OK);
        } else {
	         // Explicitly specify that GcmIntentService will handle the intent.
	         ComponentName comp = new ComponentName(context.getPackageName(),
                     GcmIntentService.class.getName());
	         if(intent.getAction().equals("com.renvorio.samvaadlib.message.CATCH")) {
	        	 // Restores the GCM action so the service gets the intent under its original
	        	 // action.
	        	 intent.setAction("com.google.android.c2dm.intent.RECEIVE");
	         }
	         // Start the service, keeping the device awake while it is launching.
	         startWakefulService(context, (intent.setComponent(comp)));
	         setResultCode(Activity.RESULT_OK);
        }
    }
}
