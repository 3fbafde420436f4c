/*
 * Binds one member's detail screen to a RecyclerView, and also offers an older ListView-style
 * getView path. Both paths choose the row kind by position alone. Position 0 is the member header
 * and position 1 is the contact row, and both read the member JSON stored at index 0 of mDataList.
 * Position 2 is a title row. Position 3 and beyond are status updates cast to Statuses. The shared
 * OyeCommonViews instance does the actual binding and view building, so this class mainly routes
 * each position to the right holder and binder.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaad.ui.OyeCommonViews;
import com.renvorio.samvaad.ui.OyeFragmentList;
import com.renvorio.samvaad.ui.OyeRecyclerAdaptor;
import com.renvorio.samvaad.ui.ViewHolderHeaderA;
import com.renvorio.samvaad.ui.ViewHolderMemberContact;
import com.renvorio.samvaad.ui.ViewHolderStatusUpdate;
import com.renvorio.samvaad.ui.ViewHolderTitleA;

import java.util.List;

import org.json.JSONObject;

// Adaptor for Member Details: Uses RecyclerView
//			View Types: Member Header, Contact Row, Posts Title, Status-Update Row
public class SuperMemberListAdaptor extends OyeRecyclerAdaptor {
	/**
	 * Kept only for the getView path, which inflates layouts through this context's inflater
	 * service; the RecyclerView path uses the parent's context instead.
	 */
	Context  mContext;
	/**
	 * Read only by getView at position 2 to choose between the "Updates" title and the wall-posts
	 * message or empty row; it starts false until showWallPosts is called.
	 */
	boolean  mWallPosts;
	
	public void showWallPosts(boolean show) {
		mWallPosts = show;
	}
	
	/**
	 * rowLayoutId is accepted but not stored; the layouts are fixed inside onCreateViewHolder.
	 */
	public SuperMemberListAdaptor(Context c, OyeFragmentList f, int rowLayoutId, List<Object> mObjects, OyeCommonViews cv) {
		super(f, mObjects, cv);
		this.mContext = c;
	}
	
	//------------------------------------------------------------------------
	//	RecyclerView Methods
	//------------------------------------------------------------------------
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType here comes from getItemViewType, so it is 0 to 3 rather than a list position.
		Log.v("SULA:onCreateViewHolder()", "Position = "+viewType);
		View          v  = null;
		RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
		    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listtop_type_a, parent, false);
		    holder = new ViewHolderHeaderA(v);             
		  	}
		else if (viewType == 1) {
		    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_member_contact, parent, false);
		    holder = new ViewHolderMemberContact(v);             
		   	}
		else if (viewType == 2) {
		    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header, parent, false);
		    holder = new ViewHolderTitleA(v);            
		   	}		   	
		else {
		    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_status_update, parent, false);
		    holder = new ViewHolderStatusUpdate(v, mFragment);             
		 	}
        return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onGetView(position);
		Log.v("SULA:onBindViewHolder()", "Position = "+position);

	    // Positions 0 and 1 both read index 0, so mDataList must hold the member JSONObject there
	    // before the first bind, or the cast fails.
	    if (position== 0)  {
	    	JSONObject theMember = (JSONObject) mDataList.get(0);
	    	mCommonViews.onBindMemberHeader(holder, theMember);
	    	}
	    else if (position== 1) {
	    	JSONObject theMember = (JSONObject) mDataList.get(0);
	    	mCommonViews.onBindMemberContactRow(holder, theMember);
	    	} 
	    else if (position== 2) { 
	    	// This cast holds because getItemViewType maps position 2 to type 2, which
	    	// onCreateViewHolder builds as a ViewHolderTitleA.
	    	ViewHolderTitleA titleHolder = (ViewHolderTitleA) holder;
			titleHolder.mTitle.setText("Posts");
	        }
		else {
	        // Every position from 3 on must hold a Statuses object; a JSONObject there would throw
	        // ClassCastException.
	        Statuses theUpdate = (Statuses) mDataList.get(position);
	        mCommonViews.onBindStatusUpdate(holder, position, theUpdate, "normal");		
			}
	}

	
	//------------------------------------------------------------------------
	//	List Adaptor Methods - Old Style ListView
	//------------------------------------------------------------------------
	@Override
	public int getViewTypeCount() {
        // Count of different layouts = Header + Contact + TitleA + Status-Update Row : 0, 1, 2, 3
        return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Type: 0-Header 1-Member-Contact-Row, 2-Title-A 3-Status-Update-Row   
		if (position == 0) return 0;
        else if (position == 1) return 1;
		else if (position == 2) return 2;
        else return 3;
	}
	
	// ROW Types: 0:Member-Header:  1:Contact Row : 2:Any Title : 3:Status-Update Row
	public View getView(int position, View convertView, ViewGroup parent) {
		super.onGetView(position);
	    View rowView = convertView;			
	    // Only positions 1 and 2 are built here; for any other position the incoming convertView
	    // is returned unchanged.
	    if (position== 1) {
	    	JSONObject theMember = (JSONObject) mDataList.get(0);
	    	convertView = mCommonViews.getSuperMemberContactRowView(theMember, mContext, convertView, parent);
	    	// The tag marks the row as type 1 so that later code reading the tag can identify the
	    	// contact row.
	    	convertView.setTag(new ViewTagInfo(1, null, null));
	    	} 
	    else if (position== 2) {
			if (!this.mWallPosts) {
				// A recycled view is reused as is and must already contain android.R.id.text1,
				// which holds when it came from this same branch.
				if (rowView == null) {
	 				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);		
					}
				TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
				textView.setText("Updates");
		    	rowView.setTag(new ViewTagInfo(2, null, null));
		    	rowView.setBackgroundResource(R.color.grey_e0);
		    	convertView = rowView;
				}

			else {
				
				// Three or fewer items means only the header, contact and title entries exist. For
				// example, a size of 3 covers indices 0 to 2 with no Statuses, so the "no Wall
				// Posts" message is shown. This branch inflates a fresh view every time and
				// ignores convertView.
				if (mDataList.size() <= 3) {
					LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_info, parent, false);
			 		TextView rowText = (TextView) rowView.findViewById(R.id.id_info);
					rowText.setText("You have no Wall Posts!");
			    	rowView.setTag(new ViewTagInfo(2, null, null));
			    	convertView = rowView;
					}
				else {
					// When at least one post exists, the title slot becomes an empty row from the
					// common views helper.
					convertView = mCommonViews.getEmptyRowView(convertView, parent);	
					}
				}
			}

	    return convertView;
		}
	}
