/*
 * Binds message records to recycler rows and shows each one as either received or outgoing.
 * onCreateViewHolder inflates the row layout and wraps it in a ViewHolderMessage. onBindViewHolder
 * first runs the base paging check. It then decides the direction by comparing the message's
 * recipient id with the user id captured when the adaptor was built, and fills the name, text,
 * date, avatar and, for outgoing rows only, a status icon.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvorio.samvaad.Messages;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaadlib.AppDataMemberProfile;
import com.renvorio.samvaadlib.R;

import java.util.List;

public class MessagesListAdaptor extends OyeRecyclerAdaptor {
	/**
	 * The user id is read once, when the adaptor is constructed, and every bind compares against
	 * that same value.
	 */
	String mMemberProfileId = AppDataMemberProfile.getUserId();
	// ------------------------------------------------------------------------
	public MessagesListAdaptor(OyeFragmentList fragment, List<Object> dataList, OyeCommonViews commonViews) {
		super(fragment, dataList, commonViews);
	}
	// ------------------------------------------------------------------------
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        Log.v("MLA:onCreateViewHolder()", "Position = " + position);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message, parent, false);
        return new ViewHolderMessage(view, mFragment);
    }
	// ------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    	// The base paging check runs first. Binding a row five before the end, or the first row of
    	// a page, can ask the fragment for more data or for a retry.
    	super.onGetView(position);

        ViewHolderMessage holder = (ViewHolderMessage)viewHolder;
		holder.mPosition = position;
        
		boolean fromTargetProfile = false;

		Messages theMessage = (Messages)mDataList.get(position);
    	// Only a message addressed to the current user counts as received. Everything else is
    	// drawn as outgoing, with the other party's name and picture.
    	if (theMessage.getToId().equals(mMemberProfileId)) {
    		fromTargetProfile = true;
    	}//if
		holder.mMessage.setText(theMessage.getMessage());
    	
    	String userImageURL;

    	if (fromTargetProfile) {
    		//Message received
        	holder.mFrom.setText(theMessage.getFromName());
        	userImageURL = theMessage.getFromPicURL();
        	// Received rows hide the status icon explicitly. A recycled holder may still show the
        	// icon from an earlier outgoing row.
        	holder.mImgStatus.setVisibility(View.GONE);
		}
    	else {
        	holder.mFrom.setText(theMessage.getToName());
        	userImageURL = theMessage.getToPicURL();
        	
        	//  Show status for out going messages
        	int statusResource = 0;
        	// A null status shows the sent icon. An unrecognised string such as "delivered" leaves
        	// statusResource at 0, which hides the icon.
        	String status = theMessage.getStatus();
        	if (null == status) {
            	statusResource = R.drawable.oic_mesg_sent;
        	}
        	else if (status.equals("sent")) {
            	statusResource = R.drawable.oic_mesg_sent;
        	}
        	else if (status.equals("sending")) {
            	statusResource = R.drawable.oic_mesg_sending;
        	}
        	else if (status.equals("failed")) {
            	statusResource = R.drawable.oic_mesg_failed;
        	}
        	if (statusResource != 0) {
            	holder.mImgStatus.setVisibility(View.VISIBLE);
        		holder.mImgStatus.setBackgroundResource(statusResource);
        	} else {
            	holder.mImgStatus.setVisibility(View.GONE);
        	}//if
        }
		// The placeholder is set before loadImage, so a recycled row starts from the default
		// avatar rather than the previous row's picture.
		holder.mImgUser.setImageResource(R.drawable.member_avatar);
    	holder.mDate.setText(theMessage.getDate());
    	OyeCmdHandler.loadImage(userImageURL, holder.mImgUser);
    }//onBindViewHolder()
	// ------------------------------------------------------------------------
}//class
// ****************************************************************************
