/*
 * Hosts the account-info editing screen. onCreate puts an EditAccountInfoFragment into the shared
 * single-fragment layout, and that fragment does all the editing and network work. onDestroy
 * passes the same layout id to OyeUtils.unbindReferences before the superclass teardown.
 */
package com.renvorio.account;

import android.os.Bundle;
import android.util.Log;

import com.renvorio.samvaadlib.OyeActionBarActivity;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.R;

public class EditAccountInfoActivity
    extends OyeActionBarActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_fragment );
		Log.v("EAIA", "onCreate");

		setFragment( new EditAccountInfoFragment() );
		setHomeAsUpEnabled( savedInstanceState );
	}


	@Override
	protected void onDestroy()
	{	
		OyeUtils.unbindReferences( this, R.layout.activity_fragment );		
		Log.v("EditAccountInfoActivity", "onDestroy");
		super.onDestroy();
	}
	
	
}
