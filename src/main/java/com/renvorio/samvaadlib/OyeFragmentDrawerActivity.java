/*
 * Adds a toolbar-based action bar to activities. The home button works in one of three plain modes
 * or as a navigation drawer toggle, and the drawer is filled from the brand's custom drawer. A
 * subclass calls one setHomeAs method after setting its content view. mHasDrawer then gates every
 * drawer call, because the drawer views are looked up only in setHomeAsDrawerEnabled. Drawer taps
 * are passed to mCustomDrawer by position. The drawer opens by itself on one resume, controlled by
 * a flag kept in OyeSharedData. mFragment holds the hosted fragment so subclasses can forward
 * events to it.
 */
package com.renvorio.samvaadlib;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvorio.badger.OyeBadgeUtil;
import com.renvorio.navdrawer.NavDrawerItem;
import com.renvorio.navdrawer.NavDrawerListAdapter;
import com.renvorio.samvaad.data.AppBrandData;

import java.util.ArrayList;

public class OyeFragmentDrawerActivity extends OyeActivity {

	/**
	 * Created only in setHomeAsDrawerEnabled and null otherwise, which is why
	 * onConfigurationChanged checks it for null.
	 */
	protected ActionBarDrawerToggle mDrawerToggle;
	protected Toolbar mToolbar;
	/**
	 * The fragment shown in content_frame, assigned through setFragment or setActiveFragment.
	 */
	protected Fragment mFragment;
	protected boolean mHasViewPager;

	/**
	 * 1 means the drawer opens on the next resume in drawer mode. The stored value defaults to 1,
	 * so on first use it opens once, and then 0 is saved.
	 */
	int mAutoOpen;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private NavDrawerListAdapter mAdapter;

	/**
	 * True only after setHomeAsDrawerEnabled. It guards every use of mDrawerLayout and
	 * mDrawerList, which stay null until that call.
	 */
	private boolean mHasDrawer;

	private AppBrandData.OyeCustomDrawer mCustomDrawer;

	private ArrayList<NavDrawerItem> mNavDrawerItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHasDrawer = false;
		mHasViewPager = false;

		// Supplies both the drawer's item list and the action taken for each tapped position.
		mCustomDrawer = AppBrandData.getCustomDrawer();

		mAutoOpen = OyeSharedData.readInt("drawer-auto-open", 1);
	}

	void setToolbar() {
		// Runs once per instance, so calling several setHomeAs methods does not install the action
		// bar again. It requires a layout that contains toob_bar.
		if (mToolbar == null) {
			mToolbar = (Toolbar) findViewById(R.id.toob_bar);

			setSupportActionBar(mToolbar);
			showAppIcon();
		}
	}

	protected void setNavigationIcon() {
		mToolbar.setNavigationIcon(R.drawable.ic_launcher);
	}

	private void showAppIcon() {
	}

	/**
	 * Like the other setHomeAs methods, this must follow setContentView and turns drawer mode off.
	 */
	public void setHomeAsDisabled(Bundle savedInstanceState) {
		mHasDrawer = false;
		setToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
	}

	public void setHomeAsHomeButtonEnabled(Bundle savedInstanceState) {
		mHasDrawer = false;
		setToolbar();
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	public void setHomeAsUpEnabled(Bundle savedInstanceState) {
		mHasDrawer = false;
		setToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	public void setHomeAsDrawerEnabled(Bundle savedInstanceState) {

		mHasDrawer = true;
		setToolbar();

		// * * * * * * * * * * * * * * * * * * * *
		// Navigation drawer
		// * * * * * * * * * * * * * * * * * * * *

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Draws the shadow along the start edge, where the drawer list slides in.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		mDrawerList.setDivider(new ColorDrawable(Color.parseColor("#d0d0d0")));

		mNavDrawerItems = mCustomDrawer.navigationDrawerItems(this);

		// Create/set the adapter
		mAdapter = new NavDrawerListAdapter(getApplicationContext(), mNavDrawerItems);
		mDrawerList.setAdapter(mAdapter);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Binds the drawer to the toolbar's navigation icon. Both callbacks invalidate the options
		// menu, so onPrepareOptionsMenu runs again and hides or restores the items.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {

				super.onDrawerClosed(view);

				ActivityCompat.invalidateOptionsMenu(OyeFragmentDrawerActivity.this);

				// force redraw to show approp icons on panel open/close
				mAdapter.notifyDataSetChanged();
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);

				ActivityCompat.invalidateOptionsMenu(OyeFragmentDrawerActivity.this);

				// force redraw to show approp icons on panel open/close
				mAdapter.notifyDataSetChanged();
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (mHasDrawer) {
			// Every menu item is hidden while the drawer is open and shown again once it closes.
			boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

			for (int i = 0; i < menu.size(); i++) {

				// Hide the overflow if the drawer is open.
				MenuItem item = menu.getItem(i);
				item.setVisible(!drawerOpen);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	public boolean isDrawerOpen() {
		if (mHasDrawer) {
			return mDrawerLayout.isDrawerOpen(mDrawerList);
		} else {
			return false;
		}
	}

	/**
	 * The boolean tells the caller whether a close happened, which lets back handling consume the
	 * press.
	 */
	public boolean closeDrawer() {
		if (!isDrawerOpen())
			return false;

		mDrawerLayout.closeDrawer(mDrawerList);
		return true;

	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			startActivity(position);
		}
	}

	/**
	 * Checks the row from getHighlightedRowIndex, not the tapped position, closes the drawer, then
	 * lets the custom drawer open the screen for that position.
	 */
	private void startActivity(int position) {

		// update selected item, then close the drawer
		mDrawerList.setItemChecked(getHighlightedRowIndex(), true);
		mDrawerLayout.closeDrawer(mDrawerList);

		mCustomDrawer.startActivity(position, this);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.

		if (mHasDrawer) {
			// syncState runs after state restoration so the toggle icon matches the restored
			// drawer state.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private int getHighlightedRowIndex() {
		// Always 0, so the first drawer row is the one checked.
		return 0;
	}

	protected void setFragment(Fragment fragment) {
		mFragment = fragment;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace removes any fragment already in content_frame; commit only schedules the
		// transaction.
		fragmentManager.beginTransaction().replace(R.id.content_frame, mFragment).commit();

		if (mHasDrawer) {
			mDrawerList.setItemChecked(getHighlightedRowIndex(), true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// In drawer mode the toggle handles the home tap first.
		if (mHasDrawer && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	public void setActiveFragment(Fragment fragment) {
		Log.d("OFDA", "setActiveFragment");
		// Unlike setFragment, this only records the reference and runs no transaction.
		mFragment = fragment;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clear the Samvaad badge value
		OyeBadgeUtil.clearSamvaadBadgeValue();

		if (mHasDrawer) {
			// Example: the stored value is 1 on first launch, so this resume saves 0 and opens the
			// drawer, and later resumes close it.
			if (mAutoOpen == 1) {
				mAutoOpen = 0;
				OyeSharedData.saveInt("drawer-auto-open", mAutoOpen);
				mDrawerLayout.openDrawer(mDrawerList);
			} else {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		}
	}

	@Override
	protected void onPause() {
		// Closing before the pause means the drawer is not left open when the screen returns.
		if (mHasDrawer) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}

		super.onPause();
	}

}
