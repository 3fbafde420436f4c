package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class OyeActionBarActivity extends OyeActivity
{
	protected Fragment mFragment;
	protected Toolbar mToolbar;

	void setToolbar()
	{
		if (mToolbar == null)
		{
			mToolbar = (Toolbar) findViewById(R.id.toob_bar);
			setSupportActionBar(mToolbar);
		}
	}
	
	protected void setHomeAsUpEnabled(Bundle savedInstanceState)
	{
		setToolbar();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// this needs getSupportActionBar() not null; getSupportActionBar() can be null when invoked in onCreate()
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	/*
	 * sets the launcher icon as navigation icon and enables/disables home as up
	 */
	protected void setNavigationIcon(boolean isClickable)
	{
		mToolbar.setNavigationIcon(R.drawable.ic_launcher);
		getSupportActionBar().setHomeButtonEnabled(isClickable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(isClickable);
	}	
		
	protected void setFragment(Fragment fragment)
	{
		mFragment = fragment;
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commit();
	}
}
