/*
 * Hosts a single SuperGroupsFragment in the one-fragment layout with the home button disabled, and
 * opens the guidelines screen from a view's click handler.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class CommunitiesActivity extends OyeFragmentBaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Log.v("CsA", "onCreate");

        setFragment(new SuperGroupsFragment());

        setHomeAsDisabled(savedInstanceState);

    }

    public 	void actionShowGuide(View view)
    {
        Intent 		i 			= new Intent(CommunitiesActivity.this, GuidelinesActivity.class);
        // REORDER_TO_FRONT brings an existing GuidelinesActivity to the front instead of stacking
        // a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.v("CsA: ", "onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.v("CsA: ", "onStop");
    }

    @Override
    protected void onDestroy()
    {
        OyeUtils.unbindReferences(CommunitiesActivity.this, R.layout.activity_pager);
        Log.v("CsA: ", "onDestroy");
        super.onDestroy();
    }
}
