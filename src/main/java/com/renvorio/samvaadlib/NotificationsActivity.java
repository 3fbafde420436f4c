package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.ui.NotificationsFragment;

public class NotificationsActivity extends OyeFragmentBaseActivity
{	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.v("NA", "onCreate");

		setFragment(new NotificationsFragment());
		
		if (AppBrandData.isBrandParent())
		{
			setContentView(R.layout.activity_fragment);
			setHomeAsUpEnabled(savedInstanceState);
		}
		else
		{
			setContentView(R.layout.activity_fragment_drawer);
			setHomeAsDrawerEnabled(savedInstanceState);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (mDrawerToggle != null)
			if (mDrawerToggle.onOptionsItemSelected(item))
				return true;
		
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Log.v("NA: ", "onPause");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.v("NA: ", "onStop");
	}

	@Override
	protected void onDestroy()
	{
		if (AppBrandData.isBrandParent())
			OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		else
			OyeUtils.unbindReferences(this, R.layout.activity_fragment_drawer);

		Log.v("NA: ", "onDestroy");
		super.onDestroy();
	}
	
}
