/*
 * Builds and fills Android list rows for community screens: group and member headers, group and
 * member rows, member contact rows, status update cards and filter rows with spinners. Most kinds
 * of row have two forms, an onBind method that fills a RecyclerView holder and a get...View method
 * that fills or inflates a ListView convertView. The filter selection is an index into the rank or
 * state list. updateFilters (run by the constructor) reads it from OyeSharedData under keys
 * prefixed with the fragment id, and the filter builders use it to preselect spinners. This object
 * listens to those spinners, writes each change back under the same keys and calls the fragment's
 * onReload.
 */
package com.renvorio.samvaad.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.AppDataCommunities;
import com.renvorio.samvaad.data.UserData;
import com.renvorio.samvaad.model.StatusDetails;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaadlib.OyePhotoActivity;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.SamvaadLib;
import com.renvorio.samvaadlib.ViewTagInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves one list fragment: every spinner it creates gets this object as its
 * item-selected listener, so all filter changes for that fragment arrive in onItemSelected and
 * update the indexes kept here.
 */
public class OyeCommonViews implements OnItemSelectedListener {
	private static final String TAG = "OCV";
			
	/**
	 * Header tags; the literal "requests" (same value as OCV_GROUP_TEAM_REQUESTS) makes the group
	 * header always show a pending count.
	 */
	public static final String OCV_GROUP_NORMAL = "normal";
	public static final String OCV_GROUP_TEAM_REQUESTS = "requests";

	/**
	 * Status tags for onBindStatusUpdate, which compares its tag with == rather than equals, so
	 * callers must pass OCV_STATUS_DETAILS itself to get the detailed layout.
	 */
	public static final String OCV_STATUS_NORMAL = "normal";
	public static final String OCV_STATUS_DETAILS = "detailed";

	
	private Context mContext;
	/**
	 * Item lists for the rank and state spinners; mRankIndex and mStateIndex are positions in
	 * these lists.
	 */
	private List<String> mMemberRanks;
	private List<String> mStates;
	
	/**
	 * Label and position of the rank selection; a position of 0 is treated by getViewHolderFilters
	 * as "not chosen yet" and replaced by the AppData default.
	 */
	private String mRank;
	private int mRankIndex;
	
	/**
	 * Label and position of the state selection, with the same meaning of 0 as for the rank.
	 */
	private String mState;
	private int mStateIndex;
	
	/**
	 * Supplies the fragment id used as the prefix of every stored filter key and receives onReload
	 * when a filter changes; cleared by onDestroy.
	 */
	private OyeFragmentList mFragment = null;
	
	// The last time a spinner was selected, initially an arbitrary time long in the past
	private long mLastSpinnerClickTime = 0;

	public OyeCommonViews(Context context, OyeFragmentList fragment) {
		mContext = context;
		mFragment = fragment;
		
		// The lists must be loaded before updateFilters, because it checks the stored indexes
		// against their sizes.
		mStates = AppData.getNewStateList();		
		mMemberRanks = AppData.getNewMemberTypeList();
		
		updateFilters();
	}
	
	public void activeSuperGroupUpdated(JSONObject theGroup) {		
	}
	
	/**
	 * Reloads both indexes from storage, keys "<fragmentId>_state_index" and
	 * "<fragmentId>_rank_index", defaulting to 0. Throws NullPointerException when there is no
	 * fragment, since the keys cannot be built without its id.
	 */
	public void updateFilters() {		
		if (mFragment == null) {
			Log.e(TAG, "Fragment pointer is null");
			throw new NullPointerException();
		}
		else {
			final String fragId = mFragment.getFragmentId();

			Log.d(TAG, "FragmentId: "+mFragment.getFragmentId());
			
			mStateIndex = OyeSharedData.readInt(fragId+"_state_index", 0); 
			// A stored index outside the list falls back to 0; e.g. a stored 7 with five states
			// gives 0, which the filter builders may then replace by the default.
			if ((mStateIndex < 0) || (mStateIndex >= (mStates.size()))) {
				mStateIndex = 0;
			}
		
			mRankIndex = OyeSharedData.readInt(fragId+"_rank_index", 0); 
			if ((mRankIndex < 0) || (mRankIndex >= (mMemberRanks.size()))) {
				mRankIndex = 0;
			}
		}
		
		Log.d(TAG, "OyeCommonViews - SI="+mStateIndex);		

	}


	/**
	 * Fills a header holder from the active community; with no active community nothing is set, so
	 * the holder keeps what an earlier bind left in it.
	 */
	public void onBindGroupHeader(ViewHolder viewHolder, String tag) {
		ViewHolderHeaderA holder = (ViewHolderHeaderA) viewHolder;
		
		String fgId = null;
		String photoURL = null;
		String info = null;

		AppDataCommunities.SuperGroupInfo group = AppDataCommunities.getActiveCommunity();
		
		if (group != null) {
			photoURL = group.photoURL;
			
			if(mFragment!=null)
				fgId = mFragment.getFragmentId();
			
			// fgId stays null when there is no fragment, and the member count is asked for that id
			// as is.
			info = group.getMembersCount(fgId);
			
			// Builds the info line; e.g. count "12" and pendingCount "3" give "Members: 12 / 3
			// pending". An empty count leaves the line starting with " / ".
			if(info!=null && info.length()>0)
				info = "Members: " + group.getMembersCount(fgId);
			else
				info = "";
			
			// The pending part is added whenever the group has a pendingCount, and also for the
			// "requests" tag, where a missing count is shown as 0.
			if((tag.equals("requests")) || (group.pendingCount != null )) {
				if (group.pendingCount != null)
					info += " / " + group.pendingCount + " pending";
				else
					info += " / " + "0" + " pending";
			}
			
			holder.mTitle.setText(group.name);
			holder.mSubtitle.setText(group.headline);
			holder.mInfo.setText(info);
			
			// The loading drawable replaces any image left from an earlier bind before the new URL
			// is requested.
			holder.mImage.setImageResource(R.drawable.loading);
			
			// Only URLs longer than 10 characters are loaded; shorter ones hide the image view
			// entirely.
			if (photoURL.length() > 10) {
				holder.mImage.setVisibility(View.VISIBLE);
				OyeCmdHandler.loadImage(photoURL, holder.mImage);
			}
			else {
				holder.mImage.setVisibility(View.GONE);			
			}
			
		}

	}
	
	/**
	 * ListView form of onBindGroupHeader: inflates listtop_type_a only when there is no view to
	 * reuse and fills it with the same text. Without an active community the view is returned
	 * unfilled.
	 */
	public View getSuperGroupHeaderView(View convertView, ViewGroup parent, String tag) {
		String fgId = null;
		String photoURL = null;
		String info = null;

		AppDataCommunities.SuperGroupInfo group = AppDataCommunities.getActiveCommunity();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext			
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listtop_type_a, parent, false);
		}
		
		if (group != null) {
			photoURL = group.photoURL;
			
			if(mFragment!=null)
				fgId = mFragment.getFragmentId();
			
			info = group.getMembersCount(fgId);
			
			if(info!=null && info.length()>0)
				info = "Members: " + group.getMembersCount(fgId);
			else
				info = "";
			
			
			if((tag.equals("requests")) || (group.pendingCount != null )) {
				if (group.pendingCount != null)
					info += " / " + group.pendingCount + " pending";
				else
					info += " / " + "0" + " pending";
			}

			
			// lta_text_a receives the headline and lta_text_b the members/pending line, whatever
			// the local variable names suggest.
			TextView tName = (TextView) convertView.findViewById(R.id.lta_title);
			TextView tCategory = (TextView) convertView.findViewById(R.id.lta_text_a);
			TextView tHeadline = (TextView) convertView.findViewById(R.id.lta_text_b);
			
			tName.setText(group.name);
			tCategory.setText(group.headline);
			tHeadline.setText(info);
			
			NetworkImageView profileImage = (NetworkImageView) convertView.findViewById(R.id.lta_img);
			
			if (photoURL.length() > 10) {
				profileImage.setVisibility(View.VISIBLE);
				OyeCmdHandler.loadImage(photoURL, profileImage);
			}
			else {
				profileImage.setVisibility(View.GONE);			
			}
			
			convertView.setClickable(false);
		}
		
		return convertView;
	}
	
	/**
	 * Fills a member header from a profile JSON; the blocked indicator is shown only for the exact
	 * status "Blocked".
	 */
	public void onBindMemberHeader(ViewHolder viewHolder, JSONObject profile) {
		ViewHolderHeaderA holder = (ViewHolderHeaderA) viewHolder;
		
		if(profile.optString("status").equals("Blocked")) {
			holder.mBlockedIndicator.setVisibility(View.VISIBLE);
		}
		else {
			holder.mBlockedIndicator.setVisibility(View.GONE);
		}
		
		holder.mTitle.setText(profile.optString("name"));
		holder.mSubtitle.setText(profile.optString("headline"));	
		holder.mInfo.setText(profile.optString("location"));
		
		String userImageURL = "";
		
		// "photoURL" wins over "picURL" when both are present; with neither key loadImage receives
		// an empty URL.
		if (profile.has("photoURL"))
			userImageURL = OyeUtils.getValueForKey(profile, "photoURL");
		else if (profile.has("picURL"))
			userImageURL = OyeUtils.getValueForKey(profile, "picURL");
		
		OyeCmdHandler.loadImage(userImageURL, holder.mImage);
	}
	
	/**
	 * ListView form of onBindMemberHeader, inflating listtop_type_a only when no view is passed in
	 * for reuse.
	 */
	public View getSuperMemberHeaderView(JSONObject profile, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext			
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listtop_type_a, parent, false);
		}
	
	
		TextView tName = (TextView) convertView.findViewById(R.id.lta_title);
		TextView tHeadline = (TextView) convertView.findViewById(R.id.lta_text_a);
		TextView tLocation = (TextView) convertView.findViewById(R.id.lta_text_b);
		ImageView tBlocked = (ImageView) convertView.findViewById(R.id.lta_img_blocked);
		
		if(profile.optString("status").equals("Blocked")) {
			tBlocked.setVisibility(View.VISIBLE);
		}
		else {
			tBlocked.setVisibility(View.GONE);
		}
		
		tName.setText(profile.optString("name"));
		tHeadline.setText(profile.optString("headline"));	
		tLocation.setText(profile.optString("location"));	
		
		NetworkImageView profileImage = (NetworkImageView) convertView.findViewById(R.id.lta_img);
		
		// The avatar is set as the background, not the image, so it stays behind whatever the
		// network load draws in the foreground.
		profileImage.setBackgroundResource(R.drawable.member_avatar);
		
		String userImageURL = "";
		
		if (profile.has("photoURL"))
			userImageURL = OyeUtils.getValueForKey(profile, "photoURL");
		else if (profile.has("picURL"))
			userImageURL = OyeUtils.getValueForKey(profile, "picURL");
		
		OyeCmdHandler.loadImage(userImageURL, profileImage);


		return convertView;
	}
	
	/**
	 * Fills a group row holder; the picture is requested only when "picURL" exists, otherwise the
	 * image view is left as it was.
	 */
	public void onBindGroupRow(ViewHolder viewHolder, int position, JSONObject theGroup) {
		ViewHolderGroupRow holder = (ViewHolderGroupRow) viewHolder;
		
		holder.mPosition = position;
		
		holder.mName.setText(OyeUtils.getValueForKey(theGroup, "name"));
		holder.mCategory.setText(OyeUtils.getValueForKey(theGroup, "category"));
		holder.mHeadline.setText(OyeUtils.getValueForKey(theGroup, "headline"));

		if (theGroup.has("picURL")) {
			holder.mImage.setImageResource(R.drawable.loading);
			String userImageURL = OyeUtils.getValueForKey(theGroup, "picURL");
			OyeCmdHandler.loadImage(userImageURL, holder.mImage);
		}

    	String status = OyeUtils.getValueForKey(theGroup, "status");
    	
    	// Status colours: Active green, Pending yellow, Left orange, Blocked red; matching is
    	// exact and case-sensitive.
    	if(status.equals("Active")) {
    		holder.mStatus.setBackgroundResource(R.drawable.photo_box_a_green);
    	}
    	else if(status.equals("Pending")) {
    		holder.mStatus.setBackgroundResource(R.drawable.photo_box_a_yellow);
    	}
    	else if(status.equals("Left")) {
    		holder.mStatus.setBackgroundResource(R.drawable.photo_box_a_orange);
    	}	
    	else if(status.equals("Blocked")) {
    		holder.mStatus.setBackgroundResource(R.drawable.photo_box_a_red);
    	}
    	else {
    		// Any other status removes the background, so a reused holder does not keep the colour
    		// of the group it showed before.
    		holder.mStatus.setBackgroundResource(0);
    	}
	}

	/**
	 * ListView form of onBindGroupRow using a SuperGroupRowViewHolder stored in the view's tag, so
	 * findViewById runs only when a row is first inflated.
	 */
	public View getSuperGroupRowView(JSONObject theGroup, View convertView, ViewGroup parent) {
		SuperGroupRowViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_group, parent, false);
			
			holder = new SuperGroupRowViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.group_name);
			holder.category = (TextView) convertView.findViewById(R.id.group_category);
			holder.headline = (TextView) convertView.findViewById(R.id.group_headline);
			holder.image = (NetworkImageView) convertView.findViewById(R.id.group_img);
			holder.statusIndicator = convertView.findViewById(R.id.group_status);
			
			convertView.setTag(holder);
		}
		else {
			holder = (SuperGroupRowViewHolder) convertView.getTag();
			// Cleared on reuse because the status chain below has no final else and would
			// otherwise keep the previous row's colour.
			holder.statusIndicator.setBackgroundResource(0);
			
		}

		holder.name.setText(OyeUtils.getValueForKey(theGroup, "name"));
		holder.category.setText(OyeUtils.getValueForKey(theGroup, "category"));
		holder.headline.setText(OyeUtils.getValueForKey(theGroup, "headline"));


		// The error image is what NetworkImageView shows if the load fails.
		holder.image.setErrorImageResId(R.drawable.no_photo);

		if (theGroup.has("picURL")) {
			String userImageURL = OyeUtils.getValueForKey(theGroup, "picURL");
			OyeCmdHandler.loadImage(userImageURL, holder.image);
		} else {
			// A null URL makes Volley's NetworkImageView drop the image and any pending request
			// from the row's previous use.
			holder.image.setImageUrl(null, null);
		}

    	String status = OyeUtils.getValueForKey(theGroup, "status");
    	
    	if(status.equals("Active")) {
    		holder.statusIndicator.setBackgroundResource(R.drawable.photo_box_a_green);
    	}
    	else if(status.equals("Pending")) {
    		holder.statusIndicator.setBackgroundResource(R.drawable.photo_box_a_yellow);
    	}
    	else if(status.equals("Left")) {
    		holder.statusIndicator.setBackgroundResource(R.drawable.photo_box_a_orange);
    	}	
    	else if(status.equals("Blocked")) {
    		holder.statusIndicator.setBackgroundResource(R.drawable.photo_box_a_red);
    	}

		return convertView;
	}
	
	
	/**
	 * Fills a member row holder: the headline view is hidden and headline and location share the
	 * info view on two lines.
	 */
	public void onBindMemberRow(ViewHolder viewHolder, int position, JSONObject theMember) {
		ViewHolderMemberRow holder = (ViewHolderMemberRow) viewHolder;
		
		holder.mPosition = position;
		
		holder.mName.setText(OyeUtils.getValueForKey(theMember, "name"));
		
		holder.mHeadline.setVisibility(View.GONE);
		// Location is read with optString, which yields an empty string when the key is missing;
		// e.g. "Teacher" and "Delhi" give "Teacher\nDelhi".
		holder.mInfo.setText(OyeUtils.getValueForKey(theMember, "headline")+"\n"+theMember.optString("location"));	

		// Only the status "Pending" shows the "- Pending" label; every other status hides it.
		if(OyeUtils.getValueForKey(theMember, "status").equals("Pending"))
		{
			holder.mStatus.setVisibility(View.VISIBLE);
			holder.mStatus.setText("- Pending");			
		}
		else {
			holder.mStatus.setVisibility(View.GONE);
		}
		
		// The default avatar is set first so a reused holder does not show the previous member's
		// photo while the new one loads.
		holder.mAvatar.setImageResource(R.drawable.member_avatar);
		
		String userImageURL = OyeUtils.getValueForKey(theMember, "picURL");
		OyeCmdHandler.loadImage(userImageURL, holder.mAvatar);

	}

	/**
	 * ListView form of onBindMemberRow; it looks views up on every call instead of caching them,
	 * and sets no placeholder before loading the photo.
	 */
	public View getSuperMemberRowView(JSONObject rec, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_member, parent, false);
		}

		TextView tName = (TextView) convertView.findViewById(R.id.member_name);
		TextView tStatus = (TextView) convertView.findViewById(R.id.member_status);
		TextView tHeadline = (TextView) convertView.findViewById(R.id.member_headline);
		TextView tInfo = (TextView) convertView.findViewById(R.id.member_info);
		
		
		tName.setText(OyeUtils.getValueForKey(rec, "name"));
		tHeadline.setVisibility(View.GONE);
		tInfo.setText(OyeUtils.getValueForKey(rec, "headline")+"\n"+rec.optString("location"));		
		
		if(OyeUtils.getValueForKey(rec, "status").equals("Pending")) {
			tStatus.setVisibility(View.VISIBLE);
			tStatus.setText("- Pending");			
		}
		else {
			tStatus.setVisibility(View.GONE);
		}
		
		NetworkImageView profileImage = (NetworkImageView) convertView
				.findViewById(R.id.member_img);
		
		String userImageURL = OyeUtils.getValueForKey(rec, "picURL");
		OyeCmdHandler.loadImage(userImageURL, profileImage);

		return convertView;
	}
	
	/**
	 * Hides the whole contact container for members without a "phone" key; otherwise tags the
	 * buttons with the member's id, email, phone and owner.
	 */
	public void onBindMemberContactRow(ViewHolder viewHolder, JSONObject theMember) {
		ViewHolderMemberContact holder = (ViewHolderMemberContact) viewHolder;
		
		Log.v(TAG+":onBindMemberContactRow()", "Member : "+theMember.toString());
		
		if (!theMember.has("phone")) {
			holder.mContainer.setVisibility(View.GONE);				
		}
		else {
			holder.mContainer.setVisibility(View.VISIBLE);				
	
			String mesUserId=null, mobile=null, email=null;
			
			mesUserId = OyeUtils.getValueForKey(theMember, "id");
			email = OyeUtils.getValueForKey(theMember, "email");
			mobile = OyeUtils.getValueForKey(theMember, "phone");
			
			// One ViewTagInfo is shared by all the buttons, so their click handlers read the same
			// contact data.
			ViewTagInfo tag = new ViewTagInfo(-1, mesUserId, email, mobile);
			tag.mProfileId = OyeUtils.getValueForKey(theMember, "owner");
						
			holder.mMessage.setTag(tag);
			
			// The SMS and call buttons are tagged and enabled only for numbers of 10 or more
			// characters.
			if (mobile != null && mobile.length()>9) {
				holder.mSMS.setTag(tag);
				holder.mCall.setTag(tag);
				holder.mSMS.setEnabled(true);
				holder.mCall.setEnabled(true);
			} else {
				// The disabled buttons are not re-tagged, so they keep any tag from an earlier
				// bind of the holder.
				holder.mSMS.setEnabled(false);
				holder.mCall.setEnabled(false);
			}
		}		
		
	}
	
	/**
	 * Always inflates a new row and ignores convertView, using the passed context instead of
	 * mContext. Members without a "phone" key get an empty row.
	 */
	public View getSuperMemberContactRowView(JSONObject rec, Context cnt, View convertView, ViewGroup parent) {
		View rowView = null;
		
		if (!rec.has("phone")) {
			LayoutInflater inflater = (LayoutInflater) cnt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_empty, parent, false);
		}
		else {
			LayoutInflater inflater = (LayoutInflater) cnt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_member_contact, parent, false);
	
			Button btnSendMessage = (Button) rowView.findViewById(R.id.contact_btn_mesg);
			Button btnCall = (Button) rowView.findViewById(R.id.contact_btn_call);
			Button btnSMS = (Button) rowView.findViewById(R.id.contact_btn_sms);
	
			String mesUserId=null, mobile=null, email=null;
	
			mesUserId = OyeUtils.getValueForKey(rec, "id");
			email = OyeUtils.getValueForKey(rec, "email");
			mobile = OyeUtils.getValueForKey(rec, "phone");
			
			ViewTagInfo tag = new ViewTagInfo(-1, mesUserId, email, mobile);
			tag.mProfileId = OyeUtils.getValueForKey(rec, "owner");
						
			btnSendMessage.setTag(tag);
			btnSMS.setTag(tag);
			btnCall.setTag(tag);
			
			// Same rule as the holder version: fewer than 10 characters disables SMS and call,
			// e.g. "12345" has 5 and both buttons are disabled.
			if (mobile == null || mobile.length() < 10) {
				btnSMS.setEnabled(false);
				btnCall.setEnabled(false);
			}
		}		

		return rowView;
	}
	
	// Status Viewer
	
	public void onBindStatusUpdateBanner(final StatusDetails details, final ViewHolderStatusUpdate holder) {		
		// Only a banner photo URL longer than 10 characters shows the banner; otherwise this
		// method changes nothing in the holder.
		if ((details.mBannerPhotoURL != null )&& (details.mBannerPhotoURL.length()>10)) {	
			
			holder.mFrameImage.setVisibility(View.VISIBLE);
			holder.mStatusInfo.setVisibility(View.GONE);
			
			holder.mFrameImage.setImageResource(R.drawable.loading);
			
			// Banner, post and link photo URLs are stored relative and prefixed with
			// OyeCmdHandler.mPhotoUrlPath before loading.
			OyeCmdHandler.loadImage(OyeCmdHandler.mPhotoUrlPath+details.mBannerPhotoURL, holder.mFrameImage);
			
			holder.mFrameImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					OyeUtils.setImageBlinkAnimation(holder.mFrameImage, 200);
					// A link longer than 5 characters is opened as a browsable VIEW intent; a
					// shorter one makes a tap open the photo viewer instead.
					if (details.mBannerLink.length() > 5) {
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setData(Uri.parse(details.mBannerLink));
							mContext.startActivity(intent);
						}
						catch (ActivityNotFoundException e) {
							Toast.makeText(mContext, "Ops! Can't open the Link", Toast.LENGTH_LONG).show();
							Log.e(TAG,"OpenLink", e);
						}
					}
					else {
						// The viewer opens only when the drawable's bitmap is non-null. The photo
						// id and bitmap are put in AppData before the activity starts; the intent
						// itself carries no extras.
						Bitmap map = ((BitmapDrawable) holder.mFrameImage.getDrawable()).getBitmap();
						if (map == null) {
							Toast.makeText(mContext, "Photo not yet loaded", Toast.LENGTH_LONG).show();							
						}
						else {
							AppData.setIdForOyePhoto(details.mBannerPhotoURL);
							AppData.setBitmapForOyePhoto(map);
							Intent createSubjectIntent = new Intent(mContext, OyePhotoActivity.class);
							mContext.startActivity(createSubjectIntent);
						}

						
					}
				}
			});		
		}	
	}



	/**
	 * Fills a status card holder. Banner records are handed to onBindStatusUpdateBanner and skip
	 * the rest, including the button tags. The detailed tag adds full post text with links, a
	 * who-liked button, a clickable avatar and a forced refresh flag.
	 */
	public void onBindStatusUpdate(ViewHolder viewHolder, int index, final Statuses record, String tag) {
		final ViewHolderStatusUpdate holder = (ViewHolderStatusUpdate) viewHolder;
		// Everything below only fills views or makes them visible, except mPostPhoto and
		// mLinkPlayVideo. Hiding what an earlier bind showed therefore depends on reset() running
		// first.
		holder.reset();
		holder.mPosition = index;
		
		// The container's existing ViewTagInfo is reused and updated in place further down rather
		// than replaced.
		ViewTagInfo tagInfo = (ViewTagInfo)holder.getContainerTag();

		
		if (record != null) {
			final StatusDetails details = record.getDetails();
			
			if (details.isBanner) {
				onBindStatusUpdateBanner(details, holder);
			}
			else {
				// The post view is used only when the short status text is non-empty. Detailed
				// mode prefers the longer post text when there is one and turns web, email, phone
				// and map text into links.
				if (details.mStatus.length()>0) {
					holder.mPost.setVisibility(View.VISIBLE);
					if (tag == OCV_STATUS_DETAILS) {
						if (details.mPost.length() > 0) {
							holder.mPost.setText(details.mPost);
						}
						else {
							holder.mPost.setText(details.mStatus);						
						}
						Linkify.addLinks(holder.mPost, Linkify.ALL);
				
					}
					else {
						holder.mPost.setText(details.mStatus);
					}
				}
				holder.mPostedBy.setText(details.mPostedBy);
				holder.mDate.setText(record.getDateCreated());
				holder.mRegion.setText(record.getRegion());
				
				String str;
				
				// Likes, comments and shares arrive as HTML fragments and are rendered with
				// Html.fromHtml; a null or empty string leaves that view untouched.
				str = details.mLikes;
				if ((str != null) && (str.length()>0)) {
					// In detailed mode the likes text goes on the who-liked button instead of the
					// plain likes label.
					if (tag == OCV_STATUS_DETAILS) {
						holder.mBtnShowWhoLiked.setVisibility(View.VISIBLE);							
						holder.mBtnShowWhoLiked.setText(Html.fromHtml(str));
					}
					else {
						holder.mLikes.setVisibility(View.VISIBLE);							
						holder.mLikes.setText(Html.fromHtml(str));
					}
				}

				str = details.mComments;
				if ((str != null) && (str.length()>0)) {
					holder.mComments.setVisibility(View.VISIBLE);							
					holder.mComments.setText(Html.fromHtml(str));
				}
				
				str = details.mShares;
				if ((str != null) && (str.length()>0)) {
					holder.mShares.setVisibility(View.VISIBLE);							
					holder.mShares.setText(Html.fromHtml(str));
				}
	
				
				String userImageURL = record.getActorImage();
				// The avatar loads only for URLs longer than 10 characters, and is clickable only
				// in detailed mode.
				if ((userImageURL != null) && (userImageURL.length()>10)) {
					OyeCmdHandler.loadImage(userImageURL, holder.mAvatar);
					if (tag == OCV_STATUS_DETAILS) {
						final NetworkImageView fUserImageView = holder.mAvatar;					
						holder.mAvatar.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Read at click time, not bind time. An id shorter than 2
								// characters (e.g. empty) opens the member screen for the post's
								// actor and active group via a bundle; a longer one starts it
								// without a bundle.
								String gupId = OyeSharedData.read("selected-member-id");
								
								OyeUtils.setImageBlinkAnimation(fUserImageView, 100);
								
								if (gupId.length() < 2) {
									Bundle bundle = new Bundle();
									bundle.putString("uid", record.getActorId());
									bundle.putString("sgid", UserData.getActiveSGID());
									SamvaadLib.startSuperMemberActivity(mContext, bundle);
								}
								else {
									SamvaadLib.startSuperMemberActivity(mContext);
								}
							}
						});
					}
				}
				
				// Hidden explicitly first, so a recycled card without a post photo does not keep
				// the previous card's photo visible.
				holder.mPostPhoto.setVisibility(View.GONE);
				if ((details.mPostPhotoURL != null) && (details.mPostPhotoURL.length()>10)) {
					holder.mPostPhoto.setVisibility(View.VISIBLE);
					OyeCmdHandler.loadImage(OyeCmdHandler.mPhotoUrlPath+details.mPostPhotoURL, holder.mPostPhoto);
					
					// Same viewer hand-off as the banner: id and bitmap go to AppData, and a toast
					// appears while the bitmap is still null.
					holder.mPostPhoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							OyeUtils.setImageBlinkAnimation(holder.mPostPhoto, 200);
							Bitmap map = ((BitmapDrawable)holder.mPostPhoto.getDrawable()).getBitmap();
							if (map == null) {
								Toast.makeText(mContext, "Photo not yet loaded", Toast.LENGTH_LONG).show();
							}
							else {
								AppData.setIdForOyePhoto(details.mPostPhotoURL);
								AppData.setBitmapForOyePhoto(map);
								Intent createSubjectIntent = new Intent(mContext, OyePhotoActivity.class);
								mContext.startActivity(createSubjectIntent);
							}
						}
					});

				}
				

				// Shows the link preview with a loading placeholder and a no_photo error image.
				// The play overlay is hidden unless the YouTube id has more than one character.
				if (details.isLink) {
					holder.mLinkPreview.setVisibility(View.VISIBLE);
	            	holder.mLinkTitle.setText(details.mLinkTitle);
	            	holder.mLinkDescription.setText(details.mLinkDescription);
	            	holder.mLinkImage.setImageResource(R.drawable.loading);
	            	holder.mLinkImage.setErrorImageResId(R.drawable.no_photo);
	            	holder.mLinkImage.setVisibility(View.VISIBLE);
	            	OyeCmdHandler.loadImage(OyeCmdHandler.mPhotoUrlPath+details.mLinkPhotoURL, holder.mLinkImage);
					holder.mLinkPlayVideo.setVisibility(View.GONE);
					
					if(details.mLinkYouTubeId.length()>1) {
						holder.mLinkPlayVideo.setVisibility(View.VISIBLE);
						Log.v(TAG+": youTubeId",details.mLinkYouTubeId);
				             // The check runs on every bind of a YouTube link. Clearing
				             // mLinkYouTubeId changes the shared StatusDetails, so later binds of
				             // the same record skip this block and hide the play overlay. Taps in
				             // the meantime fall back to the browser branch.
				             YouTubeInitializationResult youTubeResult = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(mContext);
				             
				             if (youTubeResult != YouTubeInitializationResult.SUCCESS) {
				                 // YouTube is unavailable on this device, so the link opens in a browser instead
				            	 details.mLinkYouTubeId = "";
				             } 		             
						
						holder.mLinkSource.setText("youtube.com");					
					}						
					
					holder.mLinkImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							OyeUtils.setImageBlinkAnimation(holder.mLinkImage, 200);
							
							if (details.mLinkYouTubeId.length() > 1) {
								// Plays the video fullscreen and, with finishOnEnd false, leaves
								// the player open when the video ends.
								Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(mContext, details.mLinkYouTubeId, true, false);
								mContext.startActivity(intent);
								
							}
							else {
								
								try {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setData(Uri.parse(details.mLinkURL));
									mContext.startActivity(intent);
								}
								catch (ActivityNotFoundException e) {
									Toast.makeText(mContext, "Ops! Can't open the Link", Toast.LENGTH_LONG).show();
									Log.e(TAG,"OpenLink", e);
								}
							}
						}
					});

				}


				// The like, comment and share buttons all carry this one tag, so whichever is
				// tapped sees the same status id, position, post photo view and like button.
				String statusId = record.getId();
				
				tagInfo.mItemId = statusId;
				tagInfo.mPosition = index;
				tagInfo.imageView = holder.mPostPhoto;
				tagInfo.mBtnLike = holder.mBtnLike;
								
				// The refresh flag is set only for the detailed layout; other tags leave whatever
				// value the tag already had.
				if (tag == OCV_STATUS_DETAILS)
					tagInfo.mForceRefresh = true;				
				
				holder.mBtnLikeView.setTag(tagInfo);
				holder.mBtnCommentView.setTag(tagInfo);
				holder.mBtnShareView.setTag(tagInfo);
				
				String likeText = record.getBtnLike();
				holder.mBtnLike.setText(likeText);
				// Re-enabled on every bind, so a like button disabled for an earlier status is
				// usable again.
				holder.mBtnLikeView.setEnabled(true);
			}
		}

	}
	/**
	 * Always inflates a new empty row; convertView is not reused.
	 */
	public View getEmptyRowView(View convertView, ViewGroup parent) {
		View rowView = null;
		
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_empty, parent, false);
		
		return rowView;
	}
	
	/**
	 * Picks the filter layout by fragment id. "status_all"/"member_all" get no spinner;
	 * "wallposts" and the by-rank ids get a rank spinner; the regional ids get a state spinner.
	 * Any other id, including "browse" when there is no fragment, gets both spinners.
	 */
	public ViewHolderFilters getViewHolderFilters(ViewGroup parent) {
		ViewHolderFilters holder = null;
		
		String tag = "browse";
		
		if (mFragment != null)
			tag = mFragment.getFragmentId();
		
		if ((tag.equals("status_all")) || (tag.equals("member_all"))) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
									R.layout.row_filter_none, parent, false);
			holder = new ViewHolderFilters(view, 0);
		}
		else if ((tag.equals("wallposts")) || (tag.equals("status_byrank")) || (tag.equals("member_byrank"))) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_filter_one, parent, false);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					mContext, android.R.layout.simple_spinner_item, mMemberRanks);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Index 0 means unset and is replaced by the AppData default, which is also saved.
			// E.g. a default index of 3 opens the spinner at 3 and stores "<tag>_rank_index" = 3.
			if (mRankIndex == 0) {
				mRank = AppData.getDefaultRankForByRankSelection();
				mRankIndex = AppData.getDefaultIndexForByRankSelection();
				OyeSharedData.save(tag + "_rank", mRank);
				OyeSharedData.saveInt(tag + "_rank_index", mRankIndex);
			}


			Spinner rankSpinner = (Spinner) view.findViewById(R.id.id_spinner);
			rankSpinner.setAdapter(adapter);
			// Android can still report the initial selection to onItemSelected once the spinner is
			// laid out. That call returns early because pos equals the stored index, so opening
			// the filter does not reload the list.
			rankSpinner.setSelection(mRankIndex, false);
			rankSpinner.setOnItemSelectedListener(this);

			holder = new ViewHolderFilters(view, 1);
		}
		else if ((tag.equals("status_regional")) || (tag.equals("member_regional"))) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_filter_one, parent, false);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					mContext, android.R.layout.simple_spinner_item, mStates);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			
			// Same default substitution for the state: a stored 0 becomes the AppData regional
			// default and is saved under "<tag>_state" and "<tag>_state_index".
			if (mStateIndex == 0) {
				mState = AppData.getDefaultRegionForRegionalSelection();
				Log.v("ADMP:getViewHolderFilters()", "mState = "+mState);
				mStateIndex = AppData.getDefaultIndexForRegionalSelection();
				Log.v("ADMP:getViewHolderFilters()", "mStateIndex = "+mStateIndex);
				OyeSharedData.save(tag + "_state", mState);
				OyeSharedData.saveInt(tag + "_state_index", mStateIndex);
			}			

			Spinner stateSpinner = (Spinner) view.findViewById(R.id.id_spinner);
			stateSpinner.setAdapter(adapter);
			stateSpinner.setSelection(mStateIndex, false);
			stateSpinner.setOnItemSelectedListener(this);

			holder = new ViewHolderFilters(view, 1);
		}
		else {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_filter_two, parent, false);
			
			ArrayAdapter<String> rankAdapter = new ArrayAdapter<String>(
					mContext, android.R.layout.simple_spinner_item, mMemberRanks);
			rankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			
			// In the two-spinner layout only the rank gets a default; the state spinner opens at
			// whatever index updateFilters read, 0 included.
			if (mRankIndex == 0) {
				mRank = AppData.getDefaultRankForBrowseSelection();
				mRankIndex = AppData.getDefaultIndexForBrowseSelection();
				OyeSharedData.save(tag + "_rank", mRank);
				OyeSharedData.saveInt(tag + "_rank_index", mRankIndex);
			}			

			Spinner memberSpinner = (Spinner) view.findViewById(R.id.membertype_spinner);
			memberSpinner.setAdapter(rankAdapter);
			memberSpinner.setSelection(mRankIndex, false);
			memberSpinner.setOnItemSelectedListener(this);


			ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(
					mContext, android.R.layout.simple_spinner_item, mStates);
			stateadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			Spinner stateSpinner = (Spinner) view.findViewById(R.id.states_spinner);
			stateSpinner.setAdapter(stateadapter);
			stateSpinner.setSelection(mStateIndex, false);
			stateSpinner.setOnItemSelectedListener(this);
			
			
			holder = new ViewHolderFilters(view, 2);
		}
		
		
		// The second constructor argument matches the number of spinners in the inflated layout:
		// 0, 1 or 2.
		return holder;
	}
	
	/**
	 * Builds a filter row only when there is nothing to reuse; a recycled row comes back with its
	 * spinners as they were.
	 */
	public View getFilterView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolderFilters holder = getViewHolderFilters(parent);
			convertView = holder.getView();
		}		
	
		return convertView;
	}


	
	
	/**
	 * Same layouts as getViewHolderFilters but without default substitution: spinners open at the
	 * stored indexes, and nothing is saved here.
	 */
	public View getFilterViewWithoutDefaults(View convertView, ViewGroup parent) {
		String tag = "browse";
		
		if (mFragment != null)
			tag = mFragment.getFragmentId();
		
		if ((tag.equals("status_all")) || (tag.equals("member_all")))
		{
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_filter_none, parent, false);
			}
		}
		else {
			// A recycled filter row is returned as it is
			if (convertView != null) {
				return convertView;
			}

			if ((tag.equals("status_regional")) || (tag.equals("member_regional"))) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_filter_one, parent, false);
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item, mStates);
				adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				Spinner stateSpinner = (Spinner) convertView.findViewById(R.id.id_spinner);
				stateSpinner.setAdapter(adapter);
				stateSpinner.setSelection(mStateIndex, false);
				stateSpinner.setOnItemSelectedListener(this);
			}
			else if ((tag.equals("wallposts")) || (tag.equals("status_byrank")) || (tag.equals("member_byrank"))) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_filter_one, parent, false);
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item, mMemberRanks);
				adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				Spinner memberSpinner = (Spinner) convertView.findViewById(R.id.id_spinner);
				memberSpinner.setAdapter(adapter);
				memberSpinner.setSelection(mRankIndex, false);
				memberSpinner.setOnItemSelectedListener(this);
			}
			else {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_filter_two, parent, false);
				
				ArrayAdapter<String> rankAdapter = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item, mMemberRanks);
				rankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner memberSpinner = (Spinner) convertView.findViewById(R.id.membertype_spinner);
				memberSpinner.setAdapter(rankAdapter);
				memberSpinner.setSelection(mRankIndex, false);
				memberSpinner.setOnItemSelectedListener(this);
	
	
				ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item, mStates);
				stateadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
				Spinner stateSpinner = (Spinner) convertView.findViewById(R.id.states_spinner);
				stateSpinner.setAdapter(stateadapter);
				stateSpinner.setSelection(mStateIndex, false);
				stateSpinner.setOnItemSelectedListener(this);
			}		
		

			// Only the spinner layouts are marked not clickable; the no-filter layout is returned
			// without this call.
			convertView.setClickable(false);
		}

		return convertView;
	}
	
	

	/**
	 * Handles a selection from any filter spinner, saves it and reloads the fragment when the
	 * filter it changed drives that fragment's list.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		String tag;
		long timeMS;
		
		timeMS = SystemClock.elapsedRealtime();		
		
		// Drops a selection within 800 ms of the previous one and restarts the window. E.g. last
		// at 10,000 ms: 10,500 is dropped and becomes the new reference; 11,400 is 900 ms later
		// and goes through.
		if ((timeMS - mLastSpinnerClickTime) < 800) {
			Log.e(TAG+":onItemSelected","Double selection");
			mLastSpinnerClickTime = SystemClock.elapsedRealtime();
			return;
		}
		
		tag = "Unknown";
		
		if (mFragment != null)
			tag = mFragment.getFragmentId();
		
		Log.d(TAG + ": " + tag, "Position: " + pos + "Index: " + mStateIndex
				+ " State: " + mState);

		Spinner spinner = (Spinner) parent;

		// The state spinner is either states_spinner in the two-spinner layout or id_spinner on
		// the regional fragments; the rank branch below follows the same pattern.
		if ((spinner.getId() == R.id.states_spinner)
				|| ((tag.equals("status_regional")) && (spinner.getId() == R.id.id_spinner))
				|| ((tag.equals("member_regional")) && (spinner.getId() == R.id.id_spinner))) {
			mState = parent.getItemAtPosition(pos).toString();
			
			// Saved before the comparison, so the stored label and index are rewritten even when
			// the position did not change.
			OyeSharedData.saveInt(tag + "_state_index", pos);
			OyeSharedData.save(tag + "_state", mState);
			
			// An unchanged position returns without reloading and without moving the timestamp, so
			// it does not extend the 800 ms window.
			if (pos == mStateIndex) {
				Log.d(TAG + ": " + tag, "onItemSelected: Sfalse");
				return;
			}

			mStateIndex = pos;
			Log.d(TAG,"onItemSelected: SaveInt: " 
					+ tag + "_state, Index: " + mStateIndex + " State: "
					+ mState);

			// Only the regional fragments reload on a state change; in the two-spinner layout the
			// new index is just kept for later.
			if ((tag.equals("status_regional")) || (tag.equals("member_regional"))) {
				mFragment.onReload();
				Log.d(TAG, "onItemSelected: Status Regional");
			}

		} 
		else if ((spinner.getId() == R.id.membertype_spinner)
				|| ((tag.equals("wallposts")) && (spinner.getId() == R.id.id_spinner))
				|| ((tag.equals("status_byrank")) && (spinner.getId() == R.id.id_spinner))
				|| ((tag.equals("member_byrank")) && (spinner.getId() == R.id.id_spinner))) {
			// Same steps for the rank: save the label and index, return on an unchanged position,
			// otherwise store the new index.
			mRank = parent.getItemAtPosition(pos).toString();
			
			OyeSharedData.saveInt(tag + "_rank_index", pos);
			OyeSharedData.save(tag + "_rank", mRank);
						
			if (pos == mRankIndex) {
				Log.d(TAG + ": " + tag, "onItemSelected: Rfalse");
				return;
			}

			mRankIndex = pos;

			// Only "wallposts" and the by-rank fragments reload on a rank change.
			if ((tag.equals("wallposts"))
					|| (tag.equals("status_byrank")) || (tag.equals("member_byrank"))) {
				mFragment.onReload();
				Log.d(TAG + ": " + tag, "onItemSelected: Status Rank");
			}
		}

		// Reached by every selection not dropped by the window or returned early, including one
		// from a spinner neither branch matches.
		mLastSpinnerClickTime = SystemClock.elapsedRealtime();

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.d(TAG, "onNothingSelected");
		Spinner spinner = (Spinner) parent;
		
		if (spinner.getId() == R.id.states_spinner) {
		} else if (spinner.getId() == R.id.membertype_spinner) {
		}
		else if (spinner.getId() == R.id.id_spinner) {			
		}
	}
	


	
	protected void onPause() {
	}

	/**
	 * Drops the context, lists and fragment. Afterwards updateFilters throws NullPointerException
	 * and the spinner and filter code cannot work, so the instance should not be used again.
	 */
	public void onDestroy() {
		mContext = null;
		mStates  = null;
		mMemberRanks = null;
		
		mFragment = null;

	}	

	/**
	 * Caches a group row's views in the row's tag for getSuperGroupRowView.
	 */
	private static class SuperGroupRowViewHolder {
		public TextView name;
		public TextView category;
		public TextView headline;
		public NetworkImageView image;
		public View statusIndicator;
	}

	
}
