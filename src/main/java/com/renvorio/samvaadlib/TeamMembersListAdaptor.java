/*
 * Renders a member list in which position 0 is always a "requests" header and every other position
 * is a member JSON object drawn by the shared common views.
 */
package com.renvorio.samvaadlib;

import android.view.View;
import android.view.ViewGroup;

import com.renvorio.samvaad.ui.OyeCommonViews;
import com.renvorio.samvaad.ui.OyeFragmentList;
import com.renvorio.samvaad.ui.OyeFragmentListAdaptor;

import java.util.List;

import org.json.JSONObject;

public class TeamMembersListAdaptor extends OyeFragmentListAdaptor {
	
	public TeamMembersListAdaptor (OyeFragmentList fragment, int layoutResourceId, List<Object> dataList, OyeCommonViews commonViews) {
		super(fragment, dataList, commonViews);
	}
	
	@Override
	public int getViewTypeCount() {
	    return 2;
	}
	
	/**
	 * Two view types keep header and member rows from being recycled into each other: 0 for the
	 * header, 1 for members.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup layout) {
		super.getView(position); 
		
		View rowView;
		if (position == 0) {
			rowView = mCommonViews.getSuperGroupHeaderView(convertView, layout, "requests");
			rowView.setTag(new ViewTagInfo(0, null, null, null));
		} else {
			// Each member row's tag carries its position, the member "id" and the "owner" value as
			// mProfileId, while the header's tag carries only position 0.
			JSONObject theMember = (JSONObject) mDataList.get(position);			
			rowView = mCommonViews.getSuperMemberRowView(theMember, convertView, layout);			
			String id = theMember.optString("id");
			ViewTagInfo vinfo = new ViewTagInfo(position, id, null, null);
			vinfo.mProfileId = theMember.optString("owner");
			rowView.setTag(vinfo);
		}
		
		return rowView;
	}
}
