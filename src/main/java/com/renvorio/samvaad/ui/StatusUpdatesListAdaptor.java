/*
 * Binds the status list to a RecyclerView with three view types chosen by position. Position 0 is
 * a group header, 1 is the filter bar from the shared common views, and each later position is a
 * status row bound from a Statuses object. The fragment's initDataList puts two placeholders at
 * the front of the list so that data positions line up with these types.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaadlib.R;

import java.util.List;

//##############################################################################
// StatusUpdatesListAdaptor
public class StatusUpdatesListAdaptor extends OyeRecyclerAdaptor {

	/**
	 * Passed to each status row holder; onDestroy clears it.
	 */
	StatusUpdatesFragment mFragment = null;

	//--------------------------------------------------
	// [FN] StatusUpdatesListAdaptor()
	public StatusUpdatesListAdaptor(StatusUpdatesFragment fragment, int textViewResourceId,
									List<Object> objects, OyeCommonViews commonViews) {
		super(fragment, objects, commonViews);

		mFragment = fragment;
	}

	//--------------------------------------------------
	// [FN] getViewTypeCount()
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	//--------------------------------------------------
	// [FN] getItemViewType()
	@Override
	public int getItemViewType(int position) {
		// Example: position 0 gives type 0, 1 gives type 1, and 5 gives type 2.
		int result = 2;
		if (position == 0) {
			result = 0;
		} else if (position == 1) {
			result = 1;
		}
		return result;
	}

	//-----------------------------------------------------------------------------------
	//--- RecyclerView.Adapter overrides ------------------------------------------------
	//-----------------------------------------------------------------------------------
	// Create new views (invoked by the layout manager)
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// Create a new view.
		if (viewType == 0) {
			// List Header
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listtop_type_a, parent, false);

			viewHolder = new ViewHolderHeaderA(v);
		} else if (viewType == 1) {
			// Filters
			viewHolder = mCommonViews.getViewHolderFilters(parent);
		} else {
			// For Status Updates
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_status_update, parent, false);

			// Status rows get the owning fragment, unlike the header, which is built from the
			// layout alone.
			viewHolder = new ViewHolderStatusUpdate(v, mFragment);
		}

		return viewHolder;
	}

	//--------------------------------------------------
	// [FN] onBindViewHolder()
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		// The base onGetView is called with the position before any binding.
		super.onGetView(position);

		Log.v("SULA:onBindViewHolder()", "Position = " + position);

		//--------------------------------------------
		// Position : 0 & 1 are for  Top Header Info
		// Display List Header
		if (position == 0) {
			mCommonViews.onBindGroupHeader(viewHolder, "normal");
		}
		// Position 1 (Filters) needs no binding
		else if (position != 1) {
			// Object from List
			Statuses status = (Statuses)mDataList.get(position);

			// Each item from index 2 onward is cast to Statuses, so the list must hold only status
			// objects there.
			mCommonViews.onBindStatusUpdate(viewHolder, position, status, "normal");
		}
	}

	//---------------------------------------------------------------
	// [FN] onDestroy()
	@Override
	public void onDestroy() {
		// Releases the fragment reference before the base teardown.
		mFragment = null;

		super.onDestroy();
	}

}
