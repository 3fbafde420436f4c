/*
 * Base class for list fragments that page their records through an OyeController and show loading
 * indicators. loadData advances mCurrentPage, asks the controller for that page and appends the
 * result. The controller replies through the UpdateListener callbacks: onDataUpdate appends or
 * re-reads records, onDataUpdateError records failed pages, and onDataUpdateFinished stops further
 * page requests. Adapters call refreshPage when a page's first row is bound, which re-requests
 * that page only if it failed. refreshUIOn notifies the adapter and chooses between the
 * full-screen and footer loading views. Subclasses must set mController before any data is loaded.
 */
package com.renvorio.samvaad.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.renvorio.controllers.OyeController;
import com.renvorio.controllers.StatusesController;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.ViewTagInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class OyeControllerFragmentList extends OyeFragmentList implements OyeController.UpdateListener {
	protected OyeController mController;

	/**
	 * A value of -1 means no page has been requested yet. loadData increments before requesting,
	 * so the first request is for page 0.
	 */
	private int  mCurrentPage = -1;
	protected Bundle mUrlParams = new Bundle();
	/**
	 * Holds the pages whose update failed, each at most once. refreshPage removes a page when it
	 * retries it.
	 */
	private  ArrayList<Integer> mBadPages = new ArrayList<>();
	/**
	 * Once this is true, loadData stops requesting new pages. onReload and refreshAllMessages
	 * clear it.
	 */
	private boolean mDataUpdateFinished;

	protected boolean mOfflineEnabled = true;
	/**
	 * This many entries at the front of mDataList do not come from the controller. They are
	 * subtracted so the offsets passed to the controller count records only.
	 */
	protected int	mDataListHeaderItems = 0;
	//-------------------------------------------------------------------------
	public void setOfflineDisabled(boolean offlineDisabled) {
		mOfflineEnabled = !offlineDisabled;
	}
	//-------------------------------------------------------------------------
	protected int countDataListItems() {
		return mDataList.size() - mDataListHeaderItems;
	}// countDataListItems()
	//-------------------------------------------------------------------------
	@Override
	public void onDataUpdate(int page, List<?> records) {
		Log.i("OCFL:onDataUpdate()", "Page: " + page + ", Count:" +
				(records == null ? 0 : records.size()));

		// In offline mode the list is rebuilt from stored records covering every page requested so
		// far, and the records passed in are ignored. For example, when mCurrentPage is 1, two
		// pages' worth are read from offset 0.
		if (mOfflineEnabled) {
			initDataList();
			records = mController.getRecords((mCurrentPage+1)*OyeController.PAGE_SIZE, 0, mUrlParams);
		}//if
		else if (mDataList.isEmpty()) {
			initDataList();
		}//else
		if (records != null) {
			mDataList.addAll(records);
		}//if
		refreshUIOn(true);
	}//onDataUpdate()
	//-------------------------------------------------------------------------
	@Override
	public void onDataUpdateError(int page) {
		// Passing -1 rolls the adapter's trigger position back, so scrolling near the end can ask
		// for more data again after this failure.
		mRecyclerAdapter.resetLastViewed(-1);
		if (!mBadPages.contains(page)) {
			mBadPages.add(page);
		}//if
		refreshUIOn(false);
		Log.i("onDataUpdateError()",  "...");
	}//onDataUpdateError()
	// ------------------------------------------------------------------------
	@Override
	public void onDataUpdateFinished(int page) {
		mDataUpdateFinished = true;
		refreshUIOn(false);
		Log.i("onDataUpdateFinished()",  "...");
	}//onDataUpdateFinished()
	// ------------------------------------------------------------------------
	public void refreshPage(int page) {
		// The page is removed before it is requested, so repeated binds of the same row do not
		// send repeated requests unless it fails again. With a null controller the page is dropped
		// without a retry.
		if (mBadPages.contains(page)) {
			mBadPages.remove(Integer.valueOf(page));
			if (mController != null) {
				Log.i("OCFL:onRefreshPage()",  "Refresh Bad Page:" +
						page);
				mController.getPage(page, mUrlParams);
			}//if
		}//if
	}//refreshPage()
	// ------------------------------------------------------------------------
	public void refreshAllMessages() {
		// The list is emptied and onDataUpdate called with null adds nothing, before paging starts
		// again from page 0.
		initDataList();
		// In offline mode onDataUpdate ignores the null and refills the list from stored records.
		// It does so using mCurrentPage before the next line resets it.
		onDataUpdate(0, null);
		mCurrentPage = -1;
		mDataUpdateFinished = false;
		//  Force to fetch the data
		mRecyclerAdapter.resetLastViewed(-1);
		// With mCurrentPage back at -1, loadData requests page 0.
		loadData();
	}//refreshAllMessages()
	// ------------------------------------------------------------------------
	@Override public void onForceReload() {
    	Log.v("OCFL:onReload", "Fragment... 0");
		//	Call parents
		super.onForceReload();
    	// The initial loading view is shown for about one second, and only if it was not already
    	// visible. The Handler is created on the calling thread's looper, which later runs the
    	// hide.
    	if (mInitialLoading.getVisibility() != View.VISIBLE) {
        	Log.v("OCFL:onReload", "Fragment... 1 InitialLoading VISIBLE");
        	mInitialLoading.setVisibility(View.VISIBLE);
        	final Handler handler = new Handler();
        	Runnable r = new Runnable() {
        	    @Override public void run() {
        	    	mInitialLoading.setVisibility(View.GONE);
        	    }
        	};
        	handler.postDelayed(r, 1000);
		}
	}//onForceReload()
	//-------------------------------------------------------------------------
	@Override public void onReload() {
		// Paging state is cleared before super.onReload so the next load starts again from page 0
		// with no failed pages and no header items.
		mCurrentPage = -1;
		mBadPages.clear();
		mDataUpdateFinished = false;
		mDataListHeaderItems = 0;
		//	Let parents do the reset
		super.onReload();
	}//onReload()
	//-------------------------------------------------------------------------
	@Override
	protected void loadData() {
		List<?> records = new ArrayList<>();
		// When the fragment is inactive or paging has finished, no page is requested. Offline mode
		// reads one page size of stored records after the items already listed; otherwise records
		// stays empty and nothing is added.
		if (!mFragmentActive || mDataUpdateFinished) {
    		Log.w("OCFL: " + getFragmentId(), "loadData: Inactive/Update finished");
    		if (mOfflineEnabled)
    			records = mController.getRecords(mController.getPageSize(), countDataListItems(), mUrlParams);
		}//if
		else {
			//	One step forward
			mCurrentPage++;
			// The offset passed is the count of real records, excluding header items.
			records = mController.getPage(mCurrentPage, countDataListItems(), mUrlParams);
		}//else
		Log.w("OCFL: " + getFragmentId(), "loadData:Loaded records from DB: " +
				records.size());
		// Only a non-empty result notifies the adapter. An empty result still updates the loading
		// indicators.
		if (records.size() > 0) {
			mDataList.addAll(records);
			refreshUIOn(true);
		}//if
		else
			refreshUIOn(false);

		super.loadData();
	}//loadData()
	//-------------------------------------------------------------------------
	public void refreshUIOn(boolean newData) {
		//	Data change means list items might change, so call the notify method for recycler view
		if (newData)
			mRecyclerAdapter.notifyDataSetChanged();

		// While a call is in progress, an empty list or a forced reload shows the full-screen
		// indicator, and otherwise the footer indicator shows. When no call is in progress, both
		// are hidden.
		if (mController.callInProgress()) {
			if (mDataList.size() < 1 || mForceReload) {
				mInitialLoading.setVisibility(View.VISIBLE);
				mListFooterLoadingView.setVisibility(View.GONE);
			}//if
			else {
				mListFooterLoadingView.setVisibility(View.VISIBLE);
				mInitialLoading.setVisibility(View.GONE);
			}//else
		}//if
		else {
			mInitialLoading.setVisibility(View.GONE);
			mListFooterLoadingView.setVisibility(View.GONE);
    		Log.v("OCFL: " + getFragmentId(), "refreshUIOn(): ALL GONE");
		}//else

		// A scroll-to-top request is used once and then cleared.
		if (mScrollToTop) {
			mRecyclerView.scrollToPosition(0);
			mScrollToTop = false;
		}
	}//refreshUIOn()
	//-------------------------------------------------------------------------
	@Override
	public void onCmdResponse(JSONObject response, String result, int page) {
		cmdResponse(response, result, page);
	}//onCmdResponse()
	//-------------------------------------------------------------------------
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret;

		// Only the fragment currently visible to the user handles Like. Hidden fragments pass the
		// item to the superclass.
		if (!getUserVisibleHint())
			ret = super.onContextItemSelected(item);
		else {
			int menuId = item.getItemId();
			if (menuId == R.id.id_like) {
				if (mItemLongClickedView != null)
					actionLike(mItemLongClickedView);
				// The long-clicked view is cleared even when it was null, so a later menu never
				// acts on a stale row.
				mItemLongClickedView = null;
				ret = true;
			}//if
			else
				ret = super.onContextItemSelected(item);
		}//else
		return ret;
	}//onContextItemSelected()
	//-------------------------------------------------------------------------
	public void actionLike(View v) {
		Log.v("OCFL::actionLike()", "IN");
		int id = v.getId();
		if (id != R.id.btn_like_view)
			Log.w("OCFL::actionLike()", "Unknown VIEW");
		else {
			ViewTagInfo tag = (ViewTagInfo)v.getTag();
			if (tag == null) {
				Log.w("OCFL::actionLike()", "TAG IS NULL");
			}//if
			else {
				// The cast requires mController to be a StatusesController. With any other
				// controller type it throws ClassCastException.
				boolean result = ((StatusesController)mController).onLike(getActivity(), tag.mItemId);
				if (result) {
					//  Change the status of the comment from [+] Like / [X] Unlike
					Button btn = tag.mBtnLike;
					// The label toggles from "Like" to "Unlike", and any text other than "Like"
					// becomes "Like". The view is then disabled so it cannot be pressed again.
					btn.setText(btn.getText().toString().equals("Like") ? "Unlike":"Like");
					//  Disable the Like/Unlike button to avoid manual clicking
					v.setEnabled(false);
				}//if
			}//else
		}//else
	}//actionLike()
	//-------------------------------------------------------------------------
}//class
// ****************************************************************************
