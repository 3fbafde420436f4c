/*
 * Shows three swipeable tabs (Communities, Notifications and Messages) over an OyeViewPager, with
 * a tab strip bound to it. MyPagerAdapter creates each tab's fragment on demand by position and
 * gives it a fragment id; its titles array fixes both the tab count and their order. Back on a
 * later tab slides to the first tab, and only back on the first tab leaves the screen.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.renvorio.samvaad.ui.MessagesFragment;
import com.renvorio.samvaad.ui.NotificationsFragment;
import com.renvorio.samvaad.ui.OyeFragmentList;

/**
 * 
 * SuperGroups Activity implementation, extends from OyeFragmentBaseActivity
 */

public class SuperGroupsActivity extends OyeFragmentBaseActivity {
	public final String TAG = getClass().getSimpleName();

	private PagerSlidingTabStrip mTabs;
	private OyeViewPager pager;
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);
		Log.v("SGsA", "onCreate");

		// Pager
		mHasViewPager = true;

		// Up Navigation
		setHomeAsDisabled(savedInstanceState);
		triggerToRegisterForPushNotification(true);

		mTabs = (PagerSlidingTabStrip) findViewById(R.id.id_tabs);
		pager = (OyeViewPager) findViewById(R.id.pager);

		adapter = new MyPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);

		// Converts 8 dp to pixels for the current screen, so the gap between pages scales with
		// density; at density 2.0 it is 16 pixels.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// The pager must already have its adapter here, because the strip reads the tab count and
		// titles from it.
		mTabs.setViewPager(pager);

		mTabs.setBackgroundResource(R.color.bg_tabs);
		mTabs.setTextColorResource(R.color.white);
		mTabs.setIndicatorColorResource(R.color.bg_tab_indicator);
		mTabs.setDividerColorResource(R.color.dark_32);
		mTabs.setTextSize(13);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_super_groups, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// UI Action Handler's
	public void actionShowGuide(View v) {
		Intent intent = new Intent(this, GuidelinesActivity.class);
		// An existing guidelines screen is brought to the front instead of being stacked again.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		int currentItem = pager.getCurrentItem();
		if (currentItem == 0) {
			super.onBackPressed();
		} else {
			// The slide duration grows with the distance back: from tab 1 it is 200, and from tab
			// 2 it is 300.
			int duration = 100 + (currentItem * 100);
			pager.setDuration(duration);
			pager.setCurrentItem(0, true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("SGsA: ", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("SGsA: ", "onStop");
	}

	@Override
	protected void onDestroy() {
		OyeUtils.unbindReferences(this, R.layout.activity_pager);
		Log.v("SGsA: ", "onDestroy");
		super.onDestroy();
	}

	// Pager Classes

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Positions in getItem must follow this order: 0 communities, 1 notifications, 2 messages.
		 */
		private final String[] TITLES = { "Communities", "Notifications",
				"Messages" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			Log.d("SUA", "get Item" + position);
			// A position outside 0 to 2 returns null; getCount keeps the pager from asking for
			// one.
			Fragment fragment = null;
			if (position == 0) {
				fragment = new SuperGroupsFragment();
				((OyeFragmentList) fragment).setFragmentId("communities");
			} else if (position == 1) {
				fragment = new NotificationsFragment();
				((OyeFragmentList) fragment).setFragmentId("notifications");
			} else if (position == 2) {
				fragment = new MessagesFragment();
				((OyeFragmentList) fragment).setFragmentId("messages");
			}

			return fragment;
		}
	}

}
