/*
 * Wraps a filter-bar view together with an integer type supplied by its creator; getView returns
 * that same view.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

//##############################################################################
//# ViewHolderFilters
//##############################################################################
public class ViewHolderFilters extends RecyclerView.ViewHolder {
	int mType;
	View mFilterView;

	public ViewHolderFilters(View v, int type) {
		super(v);
		mType = type;
		mFilterView = v;
	}

	public View getView() {
		return mFilterView;
	}
}
