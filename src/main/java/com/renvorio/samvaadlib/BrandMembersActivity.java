/*
 * Shows the members screen as four swipeable tabs, each a SuperMembersFragment with its own
 * fragment id, linked to a PagerSlidingTabStrip. Whether the brand is a parent decides both the
 * layout and the home button mode in onCreate, and onDestroy repeats that test so it unbinds the
 * same layout. Back returns to the first tab before leaving the screen. A menu item opens the page
 * of the current group member, and the filter action is passed on to the base class's current
 * fragment.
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
import com.renvorio.samvaad.data.AppBrandData;

public class BrandMembersActivity extends OyeFragmentBaseActivity
{
    public final String TAG = getClass().getSimpleName();

    private PagerSlidingTabStrip    mTabs;
    private OyeViewPager            pager;
    private MyPagerAdapter          adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.v("BMA", "onCreate");

        // Marks this screen as pager-based for the base activity.
        mHasViewPager = true;

        // A parent brand gets the plain pager layout with an up button; any other brand gets the
        // drawer layout with a drawer toggle.
        if (AppBrandData.isBrandParent() == true)
        {
            setContentView(R.layout.activity_fragment_pager);
            setHomeAsUpEnabled(savedInstanceState);
        }
        else
        {
            setContentView(R.layout.activity_fragment_pager_drawer);
            setHomeAsDrawerEnabled(savedInstanceState);
        }

        getSupportActionBar().setTitle("Members");

        mTabs = (PagerSlidingTabStrip) findViewById(R.id.id_tabs);
        pager = (OyeViewPager) findViewById(R.id.pager);

        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // Converts 8 dp to pixels for the screen density, e.g. 16 px at density 2.0, and uses it
        // as the gap between pages.
        int paddingScreen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        pager.setPageMargin(paddingScreen);

        // Bound after setAdapter so the tab strip can read the titles and the count from the
        // adapter.
        mTabs.setViewPager(pager);

        mTabs.setBackgroundResource(R.color.bg_tabs);
        mTabs.setTextColorResource(R.color.white);
        mTabs.setIndicatorColorResource(R.color.bg_tab_indicator);

        mTabs.setDividerColorResource(R.color.grey_64);

        mTabs.setIndicatorHeight(6);
        mTabs.setTextSize(13);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.v("BMA", "onNewIntent");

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

        if (item.getItemId() == R.id.menu_member)
        {
            // The group profile's id is saved under "selected-member-id" for the started activity
            // to read.
            String memberId = AppDataMemberProfile.getGroupProfile().optString("id");
            OyeSharedData.save("selected-member-id", memberId);
            SamvaadLib.startSuperMemberActivity(BrandMembersActivity.this);
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void actionFilter(View view)
    {
        // Acts only when the base class's current fragment is a SuperMembersFragment; otherwise
        // the tap is ignored.
        if (mFragment instanceof SuperMembersFragment)
        {
            ((SuperMembersFragment) mFragment).actionFilter(view);
        }

    }

    public class MyPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Its length sets getCount, so TITLES and mFragments must keep the same number of entries.
         */
        private final String[] TITLES = {"All Members", "Regional", "By Rank", "Browse"};


        /**
         * The fragments are built once per adapter, and getItem hands back these same instances.
         */
        private final SuperMembersFragment[] mFragments = {new SuperMembersFragment(), new SuperMembersFragment(), new SuperMembersFragment(), new SuperMembersFragment()};

        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
            mFragments[0].setFragmentId("member_all");
            mFragments[1].setFragmentId("member_regional");
            mFragments[2].setFragmentId("member_byrank");
            mFragments[3].setFragmentId("member_browse");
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
            return mFragments[position];
        }
    }


    @Override
    public void onBackPressed()
    {
        int currPage = pager.getCurrentItem();

        // Back leaves the screen only from the first tab; from any other tab it scrolls back to
        // the first.
        if (currPage == 0)
            super.onBackPressed();
        else
        {
            // The scroll time grows with the distance: from tab 3 it is 3*100+100 = 400 ms.
            pager.setDuration((currPage * 100) + 100);
            pager.setCurrentItem(0, true);
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        Log.v("BMA: ", "onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.v("BMA: ", "onStop");
    }

    @Override
    protected void onDestroy()
    {
        // Uses the same test as onCreate, so the layout unbound here matches the one that was set.
        if (AppBrandData.isBrandParent() == true)
        {
            OyeUtils.unbindReferences(BrandMembersActivity.this, R.layout.activity_fragment_pager);
        }
        else
        {
            OyeUtils.unbindReferences(BrandMembersActivity.this, R.layout.activity_fragment_pager_drawer);
        }

        Log.v("BMA: ", "onDestroy");
        super.onDestroy();
    }

}
