/*
 * Hosts HelpFragment. For a brand parent, it uses the plain layout with an up arrow. Otherwise it
 * uses the drawer layout with a drawer toggle. The layout chosen in onCreate is the one unbound in
 * onDestroy.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.renvorio.samvaad.data.AppBrandData;

public class HelpActivity extends OyeFragmentBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("HA","onCreate");
		setFragment(new HelpFragment());
		if (AppBrandData.isBrandParent()) {
			setContentView(R.layout.activity_fragment);
			setHomeAsUpEnabled(savedInstanceState);
		} else {
			setContentView(R.layout.activity_fragment_drawer);
			setHomeAsDrawerEnabled(savedInstanceState);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When a drawer toggle exists, it gets the first chance at the item, so opening the drawer
		// is handled before the base class sees the selection.
		if (mDrawerToggle != null) {
			if (mDrawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onDestroy() {
		// This must pick the same layout as onCreate. It relies on isBrandParent returning the
		// same value for the activity's lifetime.
		if (AppBrandData.isBrandParent()) {
			OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		} else {
			OyeUtils.unbindReferences(this, R.layout.activity_fragment_drawer);
		}
		Log.v("HA: ", "onDestroy");
		super.onDestroy();
	}

}
