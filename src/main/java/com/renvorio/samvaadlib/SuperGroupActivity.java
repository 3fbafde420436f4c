/*
 * Shows SuperGroupFragment and frames it according to brand mode. The brand parent gets the plain
 * layout, with an up button unless the user is signed in; a branch gets the drawer layout and
 * drawer toggle. Push registration is requested on every create. onDestroy repeats the brand test
 * so that it unbinds the same layout onCreate set.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppData;

/**
 * 
 * SuperGroup Activity implementation, extends from OyeFragmentBaseActivity
 */

public class SuperGroupActivity extends OyeFragmentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("SGA", "onCreate");

		// Fragment
		setFragment(new SuperGroupFragment());

		// Brand
		if (AppBrandData.isBrandParent()) {
			// brand parent-mode
			setContentView(R.layout.activity_fragment);

			// Up Navigation
			if (AppData.isSignedIn()) {
				setHomeAsDisabled(savedInstanceState);
			} else {
				setHomeAsUpEnabled(savedInstanceState);
			}
		} else {
			// brand branch-mode
			setContentView(R.layout.activity_fragment_drawer);

			setHomeAsDrawerEnabled(savedInstanceState);
		}

		triggerToRegisterForPushNotification(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When a drawer toggle exists, it gets the first claim on the home tap.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// UI Action Handler's
	public void actionGroup(View v) {
		// Button clicks from the layout are forwarded to the fragment; without a fragment, the
		// screen just closes.
		if (mFragment == null) {
			finish();
		} else {
			((SuperGroupFragment) mFragment).actionGroup(v);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("SGA: ", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("SGA: ", "onStop");
	}

	@Override
	protected void onDestroy() {
		if (AppBrandData.isBrandParent()) {
			OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		} else {
			OyeUtils.unbindReferences(this, R.layout.activity_fragment_drawer);
		}
		Log.v("SGA: ", "onDestroy");
		super.onDestroy();
	}
}
