/*
 * Hands every intent to the library service unchanged.
 */
package com.renvorio.samvaadmms;

import android.content.Intent;

import com.renvorio.samvaadlib.GcmIntentServiceLib;

public class GcmIntentService extends GcmIntentServiceLib {
	@Override
	protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
    }
}
