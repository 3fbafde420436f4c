/*
 * RecyclerView adapter for the super-groups list: it inflates R.layout.row_group into
 * ViewHolderGroupRow holders and hands each group's JSONObject to OyeCommonViews.onBindGroupRow
 * for drawing. The data list belongs to the owning fragment, which clears and refills it.
 */
package com.renvorio.samvaadlib;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvorio.samvaad.ui.OyeCommonViews;
import com.renvorio.samvaad.ui.OyeFragmentList;
import com.renvorio.samvaad.ui.OyeRecyclerAdaptor;
import com.renvorio.samvaad.ui.ViewHolderGroupRow;

import java.util.List;

import org.json.JSONObject;

/**
 * RecyclerView Adaptor for List on SuperGroupsFragment...
 * Extended using R.layout.row_group and ViewHolderGroupRow
 */
public class SuperGroupsListAdaptor extends OyeRecyclerAdaptor {

    /**
     * rowLayout is not passed on; onCreateViewHolder always inflates R.layout.row_group.
     */
    public SuperGroupsListAdaptor(OyeFragmentList fragment, int rowLayout, List<Object> dataList, OyeCommonViews commonViews) {
        super(fragment, dataList, commonViews);
    }

    //--------------------------------
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.v("SGLA:onCreateViewHolder()", "Position = " + viewType);

        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_group, parent, false);

        // The holder gets the owning fragment, which receives the row clicks.
        return new ViewHolderGroupRow(v, mFragment);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The base hook runs for every bound position, before the bounds check.
        super.onGetView(position);
        Log.v("SGLA:onBindViewHolder()", "Position = " + position);
        // Positions beyond the data are left unbound, which covers a list emptied during a reload.
        if (mDataList.size() <= position)
            return;
        JSONObject record = (JSONObject) mDataList.get(position);
        mCommonViews.onBindGroupRow(vh, position, record);
    }
    //--------------------------------

} // SuperGroupsListAdaptor
