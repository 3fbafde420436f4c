/*
 * Hosts a DonateFragment in the single-fragment layout with an up button, and unbinds that same
 * layout before it is destroyed.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;

public class DonateActivity    extends    OyeFragmentBaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_fragment);

        Log.v("AA", "onCreate");

        setFragment(new DonateFragment());

        setHomeAsUpEnabled(savedInstanceState);

    }
    
	@Override
	protected void onDestroy()
	{
		OyeUtils.unbindReferences(DonateActivity.this, R.layout.activity_fragment);
		super.onDestroy();
	}
}
