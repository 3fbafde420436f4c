/*
 * Extends WakefulBroadcastReceiver, but onReceive does nothing, so received broadcasts start no
 * service and hold no wake lock.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiverLib extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Intentionally ignores incoming broadcasts
    }
}
