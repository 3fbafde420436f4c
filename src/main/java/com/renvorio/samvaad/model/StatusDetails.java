/*
 * Turns a Statuses item into display fields. Its message string is parsed as JSON for post text,
 * author and photo, an optional web link and an optional banner, while its like, share and comment
 * counts become short HTML snippets. The constructor runs updateFeedback first and parses
 * afterwards. If parsing fails, onException replaces still-null fields with "". updateFeedback is
 * public, so counts can be refreshed without parsing the message again.
 */
package com.renvorio.samvaad.model;

import android.util.Log;

import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaadlib.OyeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusDetails {
	
	public boolean isLink, isBanner;
	public String mPost, mStatus, mPostedBy, mPostPhotoURL;
	// Web Link
	public String mLinkURL, mLinkTitle, mLinkDescription, mLinkPhotoURL, mLinkYouTubeId;
	// Banner
	public String mBannerPhotoURL, mBannerLink;
	public String mLikes, mShares, mComments;
	
	public StatusDetails(Statuses status) {
		updateFeedback(status);
		JSONObject jmessage;
		String message = status.getMessage();
		try {
			// The flags are cleared before parsing, so a message that is not JSON leaves both
			// false.
			isLink = isBanner = false;
			jmessage = new JSONObject(message);
			mPost = OyeUtils.getValueForKey(jmessage, "post").trim();
			mStatus = OyeUtils.getValueForKey(jmessage, "status").trim();
			mPostedBy = OyeUtils.getValueForKey(jmessage, "actorName").trim();
			mPostPhotoURL = OyeUtils.getValueForKey(jmessage, "photos");
			// WebLink
			mLinkURL = OyeUtils.getValueForKey(jmessage, "link");
			mLinkPhotoURL = OyeUtils.getValueForKey(jmessage, "imageLocal");
			// Both values must be longer than five characters; for example, "a.com" has length 5,
			// so the post is not shown as a link.
			if (mLinkURL.length() > 5 && mLinkPhotoURL.length() > 5) {
				isLink = true;
				if (!(mLinkURL.startsWith("http://") || mLinkURL.startsWith("https://")))
					mLinkURL = "http://" + mLinkURL;
				mLinkTitle = OyeUtils.getValueForKey(jmessage, "title");
				mLinkDescription = OyeUtils.getValueForKey(jmessage, "description");
				mLinkYouTubeId = OyeUtils.getValueForKey(jmessage, "video_id");
			}
			// Banner
			mBannerPhotoURL = OyeUtils.getValueForKey(jmessage, "banner");
			if (mBannerPhotoURL.length() > 5) {
				isBanner = true;
				mBannerLink = OyeUtils.getValueForKey(jmessage, "bannerLink");
			}
		} catch (JSONException e) {
			Log.e("SD::StatusDetails()", ""+e.getMessage());
			onException();
		}
	}
	
	public void updateFeedback(Statuses status) {
		
		// Each count gives "" when it is null, empty or "0"; otherwise, for example, likes "12"
		// becomes "<b>12</b> Likes ". Shares also get a "~" prefix.
		mLikes =""; mShares =""; mComments ="";
		String likes = status.getLikes();		
		if (likes != null && likes.length()>0 && !likes.equals("0")) {
			mLikes =  "<b>"+ likes +"</b> Likes ";
		}
		String shares = status.getShares();
		if (shares != null && shares.length()>0 && !shares.equals("0")) {
			mShares = "<b>~"+ shares +"</b> Shares ";
		}
		String comments = status.getComments();
		if (comments != null && comments.length()>0 && !comments.equals("0")) {
			mComments = "<b>"+ comments +"</b> Comments ";
		}
	}
	
    /**
     * Runs only after a JSONException. Fields already parsed keep their values, and link or banner
     * fields are filled only when their flag had been set before the failure.
     */
    private void onException() {
    	if (mPost == null) 
    		mPost = "";
    	if (mStatus == null)
    		mStatus = "";
    	
    	if (mPostedBy == null)
    		mPostedBy = "";
    	
		if (mPostPhotoURL == null)
			mPostPhotoURL = "";

		if (isLink) {
			if (mLinkURL == null)
				mLinkURL = "";
			if (mLinkPhotoURL == null)
				mLinkPhotoURL = "";
			if (mLinkTitle == null)
				mLinkTitle = "";
			if (mLinkDescription == null)
				mLinkDescription = "";
			if (mLinkYouTubeId == null)
				mLinkYouTubeId = "";
		}

		if (isBanner) {
			if (mBannerPhotoURL == null)
				mBannerPhotoURL = "";
			if (mBannerLink == null)
				mBannerLink = "";
		}
		
		// updateFeedback sets these before parsing begins, so these checks only act as fallbacks.
		if (mLikes == null) 
			mLikes = "";
		if (mShares == null)
			mShares = "";
		if (mComments == null)
			mComments = "";
	}
}
