/*
 * Binds conversation rows, each a Messages object, to ViewHolderConversation views. Binding a row
 * sets its status icon, linked message text, date and avatar. Messages sent by the signed-in user
 * show the avatar on the receiver side on a white card. Messages from the friend show it on the
 * sender side with the received color. Binding position 0 also sets the activity title to the
 * other person's name.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvorio.samvaad.Messages;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaadlib.AppDataMemberProfile;
import com.renvorio.samvaadlib.MessageDetailsActivity;
import com.renvorio.samvaadlib.R;

import java.util.List;

public class MessageDetailsListAdaptor extends OyeRecyclerAdaptor {
	
	/**
	 * The signed-in user's id is read once in the constructor and decides which side each row's
	 * avatar goes on.
	 */
	private String mUserId; 

	public MessageDetailsListAdaptor(OyeFragmentList fragment,
			                         List<Object> dataList,
						             OyeCommonViews commonViews) {
		super(fragment, dataList, commonViews);
		mUserId = AppDataMemberProfile.getUserId();
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    	Log.v("MDLA:onCreateViewHolder()", "Position = " + viewType);
    	
        View v = LayoutInflater.from(viewGroup.getContext()).
                  inflate(R.layout.row_conversation, viewGroup, false);

        return new ViewHolderConversation(v, mFragment);
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

		// The base class is told about each position as it is bound.
		super.onGetView(position);
		ViewHolderConversation viewHolder = (ViewHolderConversation)vh;
		// The holder keeps its position so click handling can map the view back to a list index.
		viewHolder.mPosition = position;
		
		Messages theMessage = (Messages)mDataList.get(position);
		
		// Position 0 is the newest message. The title shows its recipient when the user sent it
		// and its sender otherwise.
		if (position == 0) {
			MessageDetailsActivity messageDetailsActivity = (MessageDetailsActivity)mFragment.getActivity();
			String name = null;
			if (theMessage.getFromId().equals(AppDataMemberProfile.getUserId())) {
				name = theMessage.getToName();
			} else {
				name = theMessage.getFromName();
			}
			messageDetailsActivity.getSupportActionBar().setTitle(name+ "");
		}
		// Spinner and avatar are reset on every bind, so a recycled row never keeps the delete
		// spinner.
		viewHolder.mProgressBar.setVisibility(View.GONE);
		viewHolder.mImgSender.setVisibility(View.VISIBLE);

		int resourceId = 0; 
		String status = theMessage.getStatus();
		// A missing or unknown status hides the status icon.
		if (status == null) {
			viewHolder.mImgStatus.setVisibility(View.GONE);
		} else if (status.equals("sending")) {
			resourceId = R.drawable.oic_mesg_sending;	
		} else if (status.equals("sent")) {
			resourceId = R.drawable.oic_mesg_sent;
		} else if (status.equals("failed")) {
			resourceId = R.drawable.oic_mesg_failed;			
		}

		if (resourceId != 0) {
			viewHolder.mImgStatus.setVisibility(View.VISIBLE);
			viewHolder.mImgStatus.setBackgroundResource(resourceId);
		} else {
			viewHolder.mImgStatus.setVisibility(View.GONE);
		}
		
		viewHolder.mMessage.setText(theMessage.getMessage());
		Linkify.addLinks(viewHolder.mMessage, Linkify.ALL);
		viewHolder.mDate.setText(theMessage.getDate());

		viewHolder.mImgSender.setErrorImageResId(R.drawable.no_photo);
		String userImageURL = theMessage.getFromPicURL();
		// Images are loaded only for URLs longer than 10 characters; shorter ones clear the image.
		boolean hasImage = userImageURL != null && userImageURL.length() > 10;
		if (mUserId.equals(theMessage.getFromId())) { //if from_id == userId, then mine
			if (hasImage) OyeCmdHandler.loadImage(userImageURL, viewHolder.mImgReceiver);
			else viewHolder.mImgReceiver.setImageUrl(null, null);
			viewHolder.mImgReceiver.setVisibility(View.VISIBLE);
			viewHolder.mImgSender.setVisibility(View.INVISIBLE);
			// The user's own messages use a white card; the friend's use the received color.
			viewHolder.mCardView.setCardBackgroundColor(
					mFragment.getActivity().getResources().getColor(R.color.white));
		} else { //from_id != userId so from friend
			if (hasImage) OyeCmdHandler.loadImage(userImageURL, viewHolder.mImgSender);
			else viewHolder.mImgSender.setImageUrl(null, null);
			viewHolder.mImgSender.setVisibility(View.VISIBLE);
			viewHolder.mImgReceiver.setVisibility(View.INVISIBLE);
			viewHolder.mCardView.setCardBackgroundColor(
					mFragment.getActivity().getResources().getColor(R.color.conv_recd));
		}
	}
	
	/**
	 * Every row can be selected.
	 */
	public boolean isEnabled(int position) {
		return true;
	}

}
