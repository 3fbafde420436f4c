/*
 * RecyclerView adapter base that holds the fragment's data list and runs scroll-driven paging for
 * subclass rows. Subclasses call onGetView from onBindViewHolder. It posts a request for more data
 * when a row five before the end is bound beyond the last trigger point. When a page's first row
 * is bound, it asks an OyeControllerFragmentList to retry that page. After a failed load the
 * fragment calls resetLastViewed(-1), so the trigger can fire again. Every item has id 0 and view
 * type 0.
 */
package com.renvorio.samvaad.ui;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.renvorio.controllers.OyeController;

import java.util.List;

// ----------------------------------------------------------------------------
public abstract class OyeRecyclerAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected OyeFragmentList	mFragment;
	/**
	 * This is the caller's list object, so records the fragment adds are counted by getItemCount
	 * at once.
	 */
	protected List<Object>		mDataList;
	protected OyeCommonViews	mCommonViews;
	private int					mPosition;
	/**
	 * The position at which load-more last fired. Only a larger position can fire again, unless
	 * resetLastViewed or onReload lowers this value.
	 */
	private int					mLastViewed;
	final int					NEXT_TRIGGER = 5;
	int mPageSize;

    // ------------------------------------------------------------------------
    protected OyeRecyclerAdaptor(OyeFragmentList fragment, List<Object> dataList, OyeCommonViews
            commonViews) {
    	mFragment = fragment;
    	mDataList = dataList;
    	mCommonViews = commonViews;
    	// The page size is read once here, and onGetView uses it to find each page's first row.
    	mPageSize = OyeController.PAGE_SIZE;
    }//OyeRecyclerAdaptor()
    // ------------------------------------------------------------------------
    @Override
    public int getItemCount() {
        return mDataList.size();
    }//getItemCount()
	// ------------------------------------------------------------------------
    @Override
    public long getItemId(int position) {
        return 0;
    }//getItemId()
	// ------------------------------------------------------------------------
    @Override
    public int getItemViewType(int position) {
        return 0;
    }//getItemViewType()
	//  ------------------------------------------------------------------------
    public int getViewTypeCount() {
    	return 1;
    }//getViewTypeCount()
	// ------------------------------------------------------------------------
	public Object getItem(int pos) {
		// Positions past the end return null, while a negative position still throws from get.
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
		// The trigger is recorded before posting, so binding the same row again before the load
		// runs does not queue another request.
		mLastViewed = lastViewed;
		// The fragment is copied into a final local, so the posted runnable still has it even if
		// onDestroy clears mFragment before it runs.
		final OyeFragmentList fragment = mFragment;
		Runnable r = new Runnable() {
		    @Override public void run() {
				fragment.onLoadMoreData();
		    }
		};
		// Posting defers onLoadMoreData until the current bind returns. Work the fragment does in
		// response, such as notifying this adapter, then happens outside RecyclerView's layout
		// pass. The Handler uses the binding thread's looper.
		new Handler().postDelayed(r, 1);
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
	protected void onGetView(int position) {
		//  Approaching end of an item
		//  Calculate 1 step ahead item to trigger
		if (position > mLastViewed && position + NEXT_TRIGGER == getItemCount()) {
			// With 30 items, binding position 25 fires because 25+5 is 30, provided mLastViewed is
			// below 25. Only exact equality fires, so a position skipped by a fast fling does not
			// trigger for that item count.
			onApproachingEnd(position);
		}//if
    	//	View of a new page
    	if ((mFragment instanceof OyeControllerFragmentList) &&
    			position % mPageSize == 0) {
			// With a page size of 20, binding position 60 maps to page 3, which is requested again
			// only if it is recorded as a failed page.
			int currentPage = position / mPageSize;
			((OyeControllerFragmentList)mFragment).refreshPage(currentPage);
    	}//if
	}//onGetView
	// ------------------------------------------------------------------------
	public void onDestroy() {
		// After this, getItemCount throws NullPointerException. A runnable already posted by
		// onApproachingEnd still runs with the fragment it captured.
		mFragment = null;
		mDataList = null;
    	mCommonViews = null;
	}//onDestroy()
	// ------------------------------------------------------------------------
}//class
// ****************************************************************************
