/*
 * Per-row data set as a list view's tag: position, item id and member details, plus a lazily
 * created holder for the widgets of a status-update row.
 */
package com.renvorio.samvaadlib;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

public class ViewTagInfo {
	public int mPosition;
	public String mItemId;
	
	public String mEmail;
	public String mPhone;

	public String mType;
	public JSONObject mMember;
	public String mMemberStatus;
	public String mMessage;
	
	public String mProfileId;
	public Button mBtnLike;
	public boolean mForceRefresh;
	
	// Status-Update ViewHolder
	public StatusUpdateRowViewHolder mPostHolder;
	
	public ImageView imageView;
	
	// Constructor
	public ViewTagInfo () {
	}
	
	/***************************
	 * FUNCTIONS
	 ***************************/

	public StatusUpdateRowViewHolder getPostHolder() {
		// The holder is created on first request and reused after that, so the same widgets stay
		// with this tag.
		if (mPostHolder == null) {
			mPostHolder = new StatusUpdateRowViewHolder();
		}
		return mPostHolder;
	}


	public void setPostHolder(StatusUpdateRowViewHolder mPostHolder) {
		this.mPostHolder = mPostHolder;
	}

	/***************************
	 * CONSTRUCTORS
	 ***************************/
	
	public ViewTagInfo (int position, String itemId, JSONObject member) {
		mPosition = position;
		mItemId = itemId;
		mMember = member;
		mForceRefresh = false;
		}
	
	public ViewTagInfo (int position, String itemId, String email, String phone) {
		mPosition = position;
		mItemId = itemId;

		mEmail = email;
		mPhone = phone;
		mForceRefresh = false;
		}
	
	/**
	 * Inner, non-static class, so each holder belongs to a ViewTagInfo instance. Its view fields
	 * are public and must be assigned before the two display methods below are called.
	 */
	public class StatusUpdateRowViewHolder {
	    public NetworkImageView userImage;
	    public TextView comments;
	    public TextView postedBy;
	    public TextView rank;
	    public TextView region;
	    public TextView date;
	    public TextView post;
	    public TextView shares;
		public Button btnLike;
		public TextView likes;
		public TextView showLikes;
		public LinearLayout rankView;
		public LinearLayout btnLikeView;
		public LinearLayout btnShareView;
		public LinearLayout btnCommentView;
		public NetworkImageView linkPhoto;
		public LinearLayout linkLL;
		public TextView linkSource;
		public TextView linkTitle;
		public TextView linkDescription;
		public NetworkImageView postPhoto;
		public NetworkImageView bannerPhoto;
		public ImageView playIcon;
		public LinearLayout postInfoLL;
		
		/**
		 * Switches the row to its post layout: the banner image is cleared with resource 0 and
		 * hidden, and the post info block is shown.
		 */
		public void setStatusInfoView(View rowView) {
			bannerPhoto.setImageResource(0);
	    	bannerPhoto.setVisibility(View.GONE);
	    	
	    	postInfoLL.setVisibility(View.VISIBLE);
		}

		/**
		 * The reverse of setStatusInfoView: shows the banner with its current image and hides the
		 * post info block.
		 */
		public void setBannerPhotoView(View rowView) {
			bannerPhoto.setVisibility(View.VISIBLE);
			
			postInfoLL.setVisibility(View.GONE);
		}
	}
}
