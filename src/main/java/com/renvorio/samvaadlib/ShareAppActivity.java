/*
 * Offers the app's recommendation text (AppBrandData.getShareAppText) to other apps through an
 * ACTION_SEND chooser, then closes at once; it shows no screen of its own.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvorio.samvaad.data.AppBrandData;

public class ShareAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("SAA", "onCreate");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, AppBrandData.getShareAppText());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.text_action_send_to)));
        finish();
    }
}
