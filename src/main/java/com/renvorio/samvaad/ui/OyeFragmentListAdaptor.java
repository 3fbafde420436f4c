/*
 * BaseAdapter form of the list paging logic. It holds the fragment's data list by reference and
 * has subclasses report item views through getView(int). That method is an overload, separate from
 * the three-argument BaseAdapter getView that subclasses still have to provide. When a position
 * five before the end is shown beyond the last trigger, onApproachingEnd calls the fragment's
 * onLoadMoreData directly. When the first item of a page is shown, the fragment is asked to retry
 * that page. Every item has id 0 and the same single view type.
 */
package com.renvorio.samvaad.ui;

import android.widget.BaseAdapter;

import com.renvorio.controllers.OyeController;

import java.util.List;

// ----------------------------------------------------------------------------
public abstract class OyeFragmentListAdaptor extends BaseAdapter {
	protected OyeFragmentList	mFragment;
	/**
	 * This is the caller's list object, so items the fragment appends are counted here at once.
	 */
	protected List<Object>		mDataList;
	protected OyeCommonViews	mCommonViews;
	private int					mPosition;
	/**
	 * The position at which load-more last fired. A new trigger needs a larger position, unless
	 * resetLastViewed or onReload lowers this value.
	 */
	private int					mLastViewed;
	/**
	 * The number of items before the end at which more data is requested.
	 */
	final int					NEXT_TRIGGER = 5;
	int mPageSize;

    // ------------------------------------------------------------------------
    protected OyeFragmentListAdaptor(OyeFragmentList fragment, List<Object> dataList, OyeCommonViews commonViews) {
    	mFragment = fragment;
    	mDataList = dataList;
    	mCommonViews = commonViews;
    	// The page size is fixed at construction and used to find the first item of each page.
    	mPageSize = OyeController.PAGE_SIZE;
    }//OyeFragmentListAdaptor()
    // ------------------------------------------------------------------------
    public int getItemCount() {
        return mDataList.size();
    }//getItemCount()
    // ------------------------------------------------------------------------
	@Override
	public int getCount() {
		return mDataList.size();
	}//getCount()
	// ------------------------------------------------------------------------
    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }//getItemId()
	// ------------------------------------------------------------------------
    @Override
    public int getItemViewType(int position) {
        return 0;
    }//getItemViewType()
	// ------------------------------------------------------------------------
    @Override
    public int getViewTypeCount() {
    	return 1;
    }//getViewTypeCount()
	// ------------------------------------------------------------------------
	@Override
	public Object getItem(int pos) {
		// Positions past the end return null instead of throwing, but a negative position still
		// reaches get and throws.
		return pos < mDataList.size() ? mDataList.get(pos) : null;
	}//getItem()
	// ------------------------------------------------------------------------
	public int getPosition() {
		return mPosition;
	}//getPosition()
	// ------------------------------------------------------------------------
	public void setPosition(int position) {
		mPosition = position;
	}//setPosition()
	// ------------------------------------------------------------------------
	//save and reset the state for next load
	protected void onReload() {
		mLastViewed = 0;
	}//OnReload();
	//-------------------------------------------------------------------------
	protected void onApproachingEnd(int lastViewed) {
		// Recording the trigger position stops the same or an earlier position from firing again.
		// resetLastViewed(-1) lowers it by 5, for example from 25 to 20, or to 0 when it is 5 or
		// less.
		mLastViewed = lastViewed;
		// The fragment is called synchronously, from inside the getView pass.
		mFragment.onLoadMoreData();
	}//onApproachingEnd();
	//-------------------------------------------------------------------------
	protected void resetLastViewed(int lastViewed) {
		//	Pass the -1 to roleback
		if (lastViewed >= 0)
			mLastViewed = lastViewed;
		else if (mLastViewed > NEXT_TRIGGER) // GOING BACK : try to load more
			mLastViewed -= NEXT_TRIGGER;
		else
			mLastViewed = 0;
	}//resetLastViewed()
	//-------------------------------------------------------------------------
	protected void getView(int position) {
		//	Approaching end of an item
		//  Calculate 1 step ahead item to trigger
		if (position > mLastViewed && position + NEXT_TRIGGER == getCount()) {
			// With 30 items, position 25 triggers, because 25+5 is 30, provided mLastViewed is
			// below 25. After the list grows to 40, position 35 is the next trigger. The test is
			// an exact match, so a position skipped during a fast scroll does not fire for that
			// count.
			onApproachingEnd(position);
		}//if
    	//	View of a new page
    	if ((mFragment instanceof OyeControllerFragmentList) &&
    			position % mPageSize == 0) {
			// With a page size of 20, position 40 maps to page 2, and refreshPage(2) requests it
			// again only if page 2 had failed.
			int currentPage = position / mPageSize;
			((OyeControllerFragmentList)mFragment).refreshPage(currentPage);
    	}//if
	}//getView
	// ------------------------------------------------------------------------
	public void onDestroy() {
		// After this, getCount and getItem throw NullPointerException, so the adapter must not be
		// used again.
		mFragment = null;
		mDataList = null;
    	mCommonViews = null;
	}//onDestroy()
	// ------------------------------------------------------------------------
}//class
// ****************************************************************************
