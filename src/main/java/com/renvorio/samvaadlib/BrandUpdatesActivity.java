/*
 * Shows brand status updates as four tabs, each a StatusUpdatesFragment, using the same pager and
 * tab strip setup as the members screen. mActivityType selects the kind of update and is passed to
 * a fragment each time the adapter hands one out, so a subclass changes the content by setting
 * that field before the adapter is used. Only the first tab is set up for offline use and update
 * checks; the other three are marked offline-disabled and dead. onCreate also triggers push
 * notification registration and requests all permissions.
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
import com.renvorio.permissions.OyePermissions;
import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.ui.StatusUpdatesFragment;

public class BrandUpdatesActivity extends OyeFragmentBaseActivity
{
    public final String 			TAG 					=	getClass().getSimpleName();

    private PagerSlidingTabStrip    mTabs;
    private OyeViewPager            pager;
    private MyPagerAdapter          adapter;


    /**
     * Read in MyPagerAdapter.getItem, so a subclass must set it before the pager asks for its
     * fragments.
     */
    protected String mActivityType = BUA_ACTIVITY_TYPE_POSTS;

    /**
     * Fragment ids for the four tabs, in tab order.
     */
    public static final String BUA_FRAGMENT_ALL 		=	"status_all";
    public static final String BUA_FRAGMENT_REGIONAL 	=	"status_regional";
    public static final String BUA_FRAGMENT_RANK 		=	"status_byrank";
    public static final String BUA_FRAGMENT_BROWSE 		=	"status_browse";

    /**
     * Allowed values for mActivityType, passed to each fragment through setFragmentType.
     */
    public static final String BUA_ACTIVITY_TYPE_POSTS = "posts";
    public static final String BUA_ACTIVITY_TYPE_ARTICLES = "articles";
    public static final String BUA_ACTIVITY_TYPE_VIDEOS = "videos";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.v("BUA", "onCreate");

        mHasViewPager = true;

        // A parent brand gets the pager layout with the home button disabled; any other brand gets
        // the drawer layout with a drawer toggle.
        if (AppBrandData.isBrandParent() == true)
        {
            setContentView(R.layout.activity_fragment_pager);
            setHomeAsDisabled(savedInstanceState);
        }
        else
        {
            setContentView(R.layout.activity_fragment_pager_drawer);
            setHomeAsDrawerEnabled(savedInstanceState);
        }

        // Runs every time this screen is created.
        triggerToRegisterForPushNotification(true);

        mTabs = (PagerSlidingTabStrip) findViewById(R.id.id_tabs);
        pager = (OyeViewPager) findViewById(R.id.pager);

        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        int paddingScreen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        pager.setPageMargin(paddingScreen);

        mTabs.setViewPager(pager);

        mTabs.setBackgroundResource(R.color.bg_tabs);
        mTabs.setTextColorResource(R.color.white);
        mTabs.setIndicatorColorResource(R.color.bg_tab_indicator);

        mTabs.setDividerColorResource(R.color.grey_64);

        mTabs.setIndicatorHeight(6);
        mTabs.setTextSize(13);


        // Requested only after the pager and tabs are set up.
        OyePermissions.getAllPermissions(BrandUpdatesActivity.this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Instance state is deliberately not saved
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.v("BUA", "onNewIntent");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Let the drawer toggle handle the event first
        if ((mDrawerToggle != null) && (mDrawerToggle.onOptionsItemSelected(item)))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void actionFilter(View view)
    {
        // Passes the filter tap on only when the current fragment is a StatusUpdatesFragment.
        if (mFragment instanceof StatusUpdatesFragment)
        {
            ((StatusUpdatesFragment) mFragment).actionFilter(view);
        }

    }

    public class MyPagerAdapter extends FragmentPagerAdapter
    {
        private final String[] TITLES = {"All Updates", "Regional", "By Rank", "Browse"};

        private final StatusUpdatesFragment[] mFragments = {new StatusUpdatesFragment(), new StatusUpdatesFragment(), new StatusUpdatesFragment(), new StatusUpdatesFragment()};

        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
            // Only the first tab keeps offline content and checks for updates.
            mFragments[0].setFragmentId(BUA_FRAGMENT_ALL);
            mFragments[0].setOfflineDisabled(false);
            mFragments[0].setCheckForUpdates(true);
            mFragments[1].setFragmentId(BUA_FRAGMENT_REGIONAL);
            // The remaining tabs start offline-disabled and marked dead.
            mFragments[1].setOfflineDisabled(true);
            mFragments[1].setFragmentDead();
            mFragments[2].setFragmentId(BUA_FRAGMENT_RANK);
            mFragments[2].setOfflineDisabled(true);
            mFragments[2].setFragmentDead();
            mFragments[3].setFragmentId(BUA_FRAGMENT_BROWSE);
            mFragments[3].setOfflineDisabled(true);
            mFragments[3].setFragmentDead();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return TITLES[position];
        }

        @Override
        public int getCount()
        {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Log.d("BUA", "get Item" + position);
            // The type is set again on every call, so the fragment always follows the current
            // mActivityType.
            mFragments[position].setFragmentType(mActivityType);
            return mFragments[position];
        }
    }


    @Override
    public void onBackPressed()
    {
        int currPage = pager.getCurrentItem();

        if (currPage == 0)
            super.onBackPressed();
        else
        {
            // The scroll time grows with the distance: from tab 2 it is 2*100+100 = 300 ms.
            pager.setDuration((currPage * 100) + 100);
            pager.setCurrentItem(0, true);
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        Log.v("BUA: ", "onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.v("BUA: ", "onStop");
    }

    @Override
    protected void onDestroy()
    {
        // Uses the same test as onCreate, so the layout unbound here matches the one that was set.
        if (AppBrandData.isBrandParent() == true)
        {
            OyeUtils.unbindReferences(BrandUpdatesActivity.this, R.layout.activity_fragment_pager);
        }
        else
        {
            OyeUtils.unbindReferences(BrandUpdatesActivity.this, R.layout.activity_fragment_pager_drawer);
        }

        Log.v("BUA: ", "onDestroy");
        super.onDestroy();
    }

}
