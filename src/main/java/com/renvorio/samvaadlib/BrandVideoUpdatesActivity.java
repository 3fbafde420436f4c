/*
 * Reuses the updates screen with mActivityType set to videos, assigned in the constructor so the
 * value holds before the inherited onCreate builds the tabs.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;

public class BrandVideoUpdatesActivity    extends    BrandUpdatesActivity
{
	public BrandVideoUpdatesActivity() 
	{
		super();
		mActivityType = BUA_ACTIVITY_TYPE_VIDEOS;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	mActivityType = BUA_ACTIVITY_TYPE_VIDEOS;
    }
}
