/*
 * Hosts a MessageDetailsFragment and forwards to it the home button, the post-message button and
 * message broadcasts. While resumed, it registers a receiver for an ordered broadcast and lets the
 * fragment decide whether the broadcast should stop here. Unregistering in onPause keeps the
 * receiver active only while this screen is in the foreground.
 */
package com.renvorio.samvaadlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.renvorio.samvaad.ui.MessageDetailsFragment;

public class MessageDetailsActivity extends OyeFragmentBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setFragment(new MessageDetailsFragment());

        Log.v("MDA", "onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v("MDA", "onNewIntent");
    }

    /*
     * Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean didHandle = false;

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The fragment gets the first chance to handle home; if it returns false, or there
                // is no fragment, the base class handles it.
                if (mFragment != null) {
                    didHandle = ((MessageDetailsFragment)mFragment).processOptionsItemHomeSelected();
                }
                break;
        }

        if (!didHandle) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            return true;
        }
    }

    public void actionPostMessage(View view) {
        if (mFragment != null) {
            ((MessageDetailsFragment) mFragment).actionPostMessage(view);
        }
    }

    /**
     * When the fragment reports the message as in focus, abortBroadcast stops it from reaching
     * lower-priority receivers of this ordered broadcast.
     */
    private BroadcastReceiver mBReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mFragment != null) {
                boolean gotInFocus = ((MessageDetailsFragment)mFragment)
                        .processBroadcastReceive(context, intent);
                if (gotInFocus) {
                    abortBroadcast();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.renvorio.samvaadlib.message.CATCH");
        filter.addCategory("com.renvorio.samvaadlib");
        // Priority 4 sets where this receiver falls among other receivers of the same broadcast,
        // and so which of them abortBroadcast keeps from seeing it.
        filter.setPriority(OyeConstants.BRECEIVER_CONVERSATION_VIEW_PRIORITY);
        registerReceiver(mBReceiver, filter);
    }
    /*
     * Super Lifecycle management
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(mBReceiver);
        Log.v("MDA: ", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("MDA: ", "onStop");
    }

    @Override
    protected void onDestroy() {
        OyeUtils.unbindReferences(this, R.layout.activity_fragment);
        Log.v("MDA: ", "onDestroy");
        super.onDestroy();
    }
}
