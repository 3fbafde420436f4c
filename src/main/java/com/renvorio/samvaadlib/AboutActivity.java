/*
 * Hosts AboutFragment in the shared fragment layout with the About background colour. It also
 * provides view click handlers for sending an email, opening the website and rating the app.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class AboutActivity extends OyeFragmentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);
        setActivityContainerBackgroundResource(R.color.bg_about);
        Log.v("AA", "onCreate");
        setFragment(new AboutFragment());
        setHomeAsUpEnabled(savedInstanceState);
    }

    /**
     * Builds a plain-text send intent with a fixed recipient, subject and signature. It is wrapped
     * in a chooser so the user picks the mail app every time.
     */
    public void actionContactUs(View v) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String[] aEmailList = { "contact@portal.example" };
        emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "OyeSamvaad");

        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n---\nsent by OyeSamvaad");
        emailIntent.setType("text/plain");
        startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
    }

    public void actionMobileWeb(View v) {
        Uri uri = Uri.parse("http://www.portal.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void actionRateApp(View v) {
        SamvaadLib.startPlayStoreActivity(this, null);
    }

    @Override
    protected void onDestroy() {

        // Releases references held by views of the layout that onCreate set, and does so before
        // the base class finishes destroying the activity.
        OyeUtils.unbindReferences(this, R.layout.activity_fragment);
        super.onDestroy();
    }
}
