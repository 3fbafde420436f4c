/*
 * Binds notification records to recycler rows that show the actor's avatar, details rendered from
 * HTML, a date and an optional picture. Each bind runs the base paging check, resets the avatar to
 * a placeholder, and then loads the images through OyeCmdHandler.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaad.Notifications;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaadlib.R;

import java.util.List;

// ----------------------------------------------------------------------------
public class NotificationsListAdaptor extends OyeRecyclerAdaptor {

	public static class NotificationViewHolder {
		NetworkImageView imgActor, imgPhoto;
    	TextView txtDetails, txtDate;
    }//NotificationViewHolder
	// ------------------------------------------------------------------------
	public NotificationsListAdaptor(OyeFragmentList fragment, List<Object> dataList, OyeCommonViews commonViews) {
		super(fragment, dataList, commonViews);
	}//NotificationsListAdaptor()
	// ------------------------------------------------------------------------
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        Log.v("NLA:onCreateViewHolder()", "Position = " + position);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
        return new ViewHolderNotificationRow(view, mFragment);
    }
	// ------------------------------------------------------------------------
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    	// The base paging check runs first, so binding near the end or at a page's first row can
    	// trigger a load or a retry.
    	super.onGetView(position);
        Log.v("NLA:onBindViewHolder()", "Position = " + position);

        ViewHolderNotificationRow holder = (ViewHolderNotificationRow)viewHolder;
		holder.mPosition = position;
		// Resetting to the placeholder first stops a recycled row from keeping the previous
		// notification's avatar.
		holder.mAvatar.setImageResource(R.drawable.member_avatar);

		Notifications model = (Notifications)mDataList.get(position);

		String URL = model.getActorPic();
    	// A null actor URL keeps the placeholder. The avatar is only ever made visible here, never
    	// hidden, so a null URL leaves its current visibility unchanged.
    	if (URL != null) {
        	OyeCmdHandler.loadImage(URL, holder.mAvatar);
        	holder.mAvatar.setVisibility(View.VISIBLE);
    	}//if

		// The details are parsed as HTML, so markup in the text appears as formatting rather than
		// as raw tags.
		holder.mNotification.setText(Html.fromHtml(model.getDetails()));
		holder.mDate.setText(model.getDate());

    	URL = model.getNotificationPic();
    	// A picture is shown only when its URL is longer than 10 characters, so "" or "null" hide
    	// it. The else branch is needed because recycled rows would otherwise keep an earlier
    	// picture.
    	if (URL != null && URL.length() > 10) {
        	OyeCmdHandler.loadImage(URL, holder.mImage);
        	holder.mImage.setVisibility(View.VISIBLE);
    	}//if
    	else {
    		holder.mImage.setVisibility(View.GONE);
    	}
    }//onBindViewHolder()
	// ------------------------------------------------------------------------
}//class
// ****************************************************************************
