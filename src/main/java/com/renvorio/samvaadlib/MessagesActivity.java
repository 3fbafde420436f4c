/*
 * Hosts a MessagesFragment, with one of two layouts chosen by AppBrandData.isBrandParent(): a
 * plain layout with home disabled, or a drawer layout with a drawer toggle. Pending outgoing
 * messages are resent on every creation. A new intent carrying a "suicide" extra ends the process.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.renvorio.controllers.MessagesController;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.ui.MessagesFragment;

public class MessagesActivity extends OyeFragmentBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("MsA", "onCreate");
        MessagesController.resendPendingMessages(this);
        setFragment(new MessagesFragment());

        // onDestroy repeats this same check to unbind the matching layout, so the two must stay in
        // step.
        if (AppBrandData.isBrandParent()) {
            setContentView(R.layout.activity_fragment);
            setHomeAsDisabled(savedInstanceState);
        } else {
            setContentView(R.layout.activity_fragment_drawer);
            setHomeAsDrawerEnabled(savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v("MsA", "onNewIntent");

        // A "suicide" extra kills the app process
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getBoolean("suicide")) {
            Log.w("MsA", "Suicide request");
            // The extra is cleared and the cleared intent stored first, so the intent kept as
            // getIntent no longer carries the request.
            intent.removeExtra("suicide");
            setIntent(intent);

            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /*
	 * Menu
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_messages, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // When a drawer toggle exists it consumes home taps to open or close the drawer before the
        // base class sees them.
        if (mDrawerToggle != null) {
            if (mDrawerToggle.onOptionsItemSelected(menuItem)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

	/*
     * Super Lifecycle management
	 */
    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        if (AppBrandData.isBrandParent()) {
            OyeUtils.unbindReferences(this, R.layout.activity_fragment);
        } else {
            OyeUtils.unbindReferences(this, R.layout.activity_fragment_drawer);
        }

        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }

    /*
     * Constatns / Keys
     */
    private static final String TAG = "MsA: ";
}
