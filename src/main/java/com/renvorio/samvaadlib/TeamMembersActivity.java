/*
 * Hosts a TeamMembersFragment inside the activity_fragment layout. Every menu and search override
 * simply passes through to OyeFragmentBaseActivity, and the lifecycle methods add logging.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class TeamMembersActivity extends OyeFragmentBaseActivity  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		Log.v("TMA", "onCreate");	
		// The layout is set first, then the fragment is installed, and only then is up navigation
		// configured from the saved state.
		setFragment(new TeamMembersFragment());
		setHomeAsUpEnabled(savedInstanceState);
		} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		return super.onCreateOptionsMenu(menu); 
	} 
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	} 
	
	@Override
	public void actionSearch(View v) {
		super.actionSearch(v);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.v("PMsA: ", "onPause");
		}
	
	@Override
	 protected void onStop() {
		super.onStop();
		Log.v("PMsA: ", "onStop");
		}
	
	@Override
	protected void onDestroy() {
		// The layout's view references are unbound before super.onDestroy runs.
		OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		Log.v("PMsA: ", "onDestroy");
		super.onDestroy();
		} 

}
