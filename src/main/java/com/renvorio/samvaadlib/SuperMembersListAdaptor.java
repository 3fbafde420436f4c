/*
 * Adapts the members list in mDataList for a RecyclerView, and also provides an older getView
 * path. Row kind depends only on position: 0 is the group header, 1 is the filter row, and 2
 * onward are member JSONObjects. mFilterable chooses between a fixed no-filter layout and the
 * shared filter holder. Member rows store the member's id, email, phone and owner in the row tag
 * for later use by the context menu.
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
import com.renvorio.samvaad.ui.ViewHolderFilters;
import com.renvorio.samvaad.ui.ViewHolderHeaderA;
import com.renvorio.samvaad.ui.ViewHolderMemberRow;

import java.util.List;

import org.json.JSONObject;

// Adaptor for Members list: Uses RecyclerView
//			View Types: Group Header, Filters Row, Member Row
public class SuperMembersListAdaptor extends OyeRecyclerAdaptor {
	/**
	 * Read only when a filter holder is created, so changing it affects only filter rows created
	 * afterwards.
	 */
	private boolean mFilterable = true;
	
	public void setFilterable(boolean filterable) {
		this.mFilterable = filterable;
	}
	
	public SuperMembersListAdaptor(OyeFragmentList f, int rowLayoutId, List<Object> mObjects, OyeCommonViews cv) {
		super(f, mObjects, cv);
	}
	
	//------------------------------------------------------------------------
	//	RecyclerView Methods
	//------------------------------------------------------------------------
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Log.v("SMLA:onCreateViewHolder()", "Position = "+viewType);
		View          v  = null;
		RecyclerView.ViewHolder holder = null;
        // viewType comes from getItemViewType: 0 for the header, 1 for the filters, and anything
        // else for a member row.
        if (viewType == 0) {
		    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listtop_type_a, parent, false);
		    holder = new ViewHolderHeaderA(v);             
		  	}
		else if (viewType == 1) {
		     if (!this.mFilterable) {
		        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_none, parent, false);
		 	    // The fixed no-filter row is wrapped in a ViewHolderFilters built with 0;
		 	    // otherwise the common views helper supplies the holder.
		 	    holder = new ViewHolderFilters(v, 0);
		 		} 
			 else holder = mCommonViews.getViewHolderFilters(parent);
		     }
		else {
		    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_member, parent, false);
		    holder = new ViewHolderMemberRow(v, mFragment);             
		 	}
        return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onGetView(position);
		Log.v("SMLA:onBindViewHolder()", "Position = "+position);
	
	    if (position== 0)  {
	    	// The header is bound from the common views helper, so the placeholder at index 0 is
	    	// never read.
	    	mCommonViews.onBindGroupHeader(holder, "normal");
	    	}
	    else if (position== 1) {
	    	// Do nothing here
	    	} 
		else {
			// Positions from 2 on must hold a JSONObject, which holds for the fragment's list
			// because it appends only parsed member objects there.
			JSONObject theMember = (JSONObject) mDataList.get(position);
	    	mCommonViews.onBindMemberRow(holder, position, theMember);
			// The long-press context menu reads the member's contact details from the row's tag.
			ViewTagInfo tag = new ViewTagInfo(position, theMember.optString("id"), theMember.optString("email"), theMember.optString("phone"));
			tag.mProfileId = theMember.optString("owner");
			holder.itemView.setTag(tag);
	        }
	}

	
	//------------------------------------------------------------------------
	//	List Adaptor Methods
	//------------------------------------------------------------------------
	@Override
	public  int      getItemCount (){ 
		// The count includes the two placeholder entries, so a list with 3 members reports 5.
		return this.mDataList.size(); 
		}
	
	@Override
	public int getViewTypeCount() {
        // Count of different layouts = Header + Filters + MemberRow : 0, 1, 2
        return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) return 0;
        else if (position == 1) return 1;
        else return 2;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		super.onGetView(position);
	    View  rowView = convertView;	
	    if (position== 0)  {
	    	// Header and filter rows are built by the common views helper and tagged with only
	    	// their position.
	    	rowView = mCommonViews.getSuperGroupHeaderView(convertView, parent, "normal");
	    	rowView.setTag(new ViewTagInfo(0, null, null, null));
	    	}
	    else if (position== 1) {
	    	rowView = mCommonViews.getFilterView(convertView, parent);
	    	rowView.setTag(new ViewTagInfo(1, null, null, null));
	    	} 
		else {
			JSONObject theMember = (JSONObject) mDataList.get(position);
	    	convertView = mCommonViews.getSuperMemberRowView(theMember, convertView, parent);
			
			String memberId = theMember.optString("id");
			String ownerEmail =  theMember.optString("email");
			String ownerPhone = theMember.optString("phone");
			ViewTagInfo tag = new ViewTagInfo(position, memberId, ownerEmail, ownerPhone);
			tag.mProfileId = theMember.optString("owner"); 
			// This path also records the member's status in the tag, which the RecyclerView path
			// does not set.
			tag.mMemberStatus = theMember.optString("status");
			
			convertView.setTag(tag);

			// Backgrounds alternate by position: even positions use listitem_background and odd
			// positions use the grey variant. So the first member at position 2 is plain and the
			// next, at 3, is grey.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.listitem_background);
				}
			else convertView.setBackgroundResource(R.drawable.listitem_background_grey);
			rowView = convertView;
	        }
	    return rowView;
		} 
	}
