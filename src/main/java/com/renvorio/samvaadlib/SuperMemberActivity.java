/*
 * Hosts SuperMemberFragment inside the activity_fragment layout and enables the up button in the
 * action bar. The menu and item handling fall through to OyeFragmentBaseActivity; the fragment
 * adds its own menu items.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class SuperMemberActivity extends OyeFragmentBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Log.v("SMA", "onCreate");
        // The fragment is created after setContentView, so the layout's container exists.
        setFragment(new SuperMemberFragment());
        setHomeAsUpEnabled(savedInstanceState);
    }
    //--------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    //--------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    //--------------------------------------------------

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("SMA: ", "onPause");
    }
    //--------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
        Log.v("SMA: ", "onStop");
    }
    //--------------------------------------------------
    @Override
    protected void onDestroy() {
        // The layout's views are unbound before the base activity is destroyed.
        OyeUtils.unbindReferences(this, R.layout.activity_fragment);
        Log.v("SMA: ", "onDestroy");
        super.onDestroy();
    }
    //--------------------------------------------------

} // SuperMemberActivity
