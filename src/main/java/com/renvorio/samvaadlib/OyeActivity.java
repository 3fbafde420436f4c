package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;

public class OyeActivity extends ActionBarActivity
{
	protected boolean mSlideOutOnFinish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		startWithAnimation();
	}
	
	/*
	 * slide new activity in, fade out the previous one
	 */
	public void startWithAnimation()
	{
		overridePendingTransition(R.anim.slide_left_in, R.anim.fade_out);
	}
	
	/*
	 * slide out current activity when finishing, otherwise fade
	 */
	public void pauseWithAnimation()
	{
		if (mSlideOutOnFinish)
			overridePendingTransition(R.anim.fade_in, R.anim.slide_right_out);
		else
			overridePendingTransition(R.anim.fade_in,  R.anim.fade_out);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean status = false;
    	
    	Log.v("OA:onOptionItemSelected", "Entered...");
    	
    	// home/up button finishes the activity
    	int id = item.getItemId();
    	if (id == android.R.id.home)
    	{
    		finish();
    		status = true;
    	}
    	else
    	{
    		Log.d("OA", "Calling super.onOptionsItemSelected()");
    		status = super.onOptionsItemSelected(item);
    	}
    	
    	return status;
    }
    
	@Override
	protected void onPause()
	{
		super.onPause();
		pauseWithAnimation();
	}
	
	@Override
	public void finish()
	{
		// hide keyboard before finishing
		OyeUtils.hideKeyBoard(this);
		
		if (!isTaskRoot())
			mSlideOutOnFinish = true;
		
		super.finish();
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}
}
