/*
 * Hosts GuidelinesFragment in the plain single-fragment layout with an up arrow. It forwards the
 * footer button's click to the fragment, and on destroy releases the views of the layout it
 * inflated.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class GuidelinesActivity extends OyeFragmentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		Log.v("GLA","onCreate");
		setFragment(new GuidelinesFragment());
		setHomeAsUpEnabled(savedInstanceState);
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes a View, as an XML click handler would. The cast relies on mFragment being the
	 * GuidelinesFragment installed in onCreate.
	 */
	public void actionHideGuideButton(View view) {
		if(mFragment!=null) {
			((GuidelinesFragment)mFragment).actionHideGuideButton(view);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("GLA: ", "onPause");
	}	

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("GLA: ", "onStop");
	}	

	@Override
	protected void onDestroy() {
		// Unbinds before super.onDestroy, while the inflated activity_fragment views are still
		// reachable.
		OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		Log.v("GLA: ", "onDestroy");
		super.onDestroy();
	}

}
