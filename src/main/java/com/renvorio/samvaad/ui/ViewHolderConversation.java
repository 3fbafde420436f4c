/*
 * Holds the views of one chat conversation item: the date, the message text, a status icon,
 * circular sender and receiver avatars, a progress bar and the card around them.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvorio.samvaadlib.R;
import com.renvorio.volley.images.CircularNetworkImageView;

//##############################################################################
// ViewHolderConversation
// Template for the Chat Conversation Items
//##############################################################################
public class ViewHolderConversation extends ViewHolderOye {

	TextView mDate;
	TextView mMessage;
	ImageView mImgStatus;
	CircularNetworkImageView mImgSender;
	CircularNetworkImageView mImgReceiver;
	ProgressBar mProgressBar;
	CardView mCardView;

	public ViewHolderConversation(View v, OyeFragmentList fragmentList) {
		super(v, fragmentList);

		mDate = (TextView) v.findViewById(R.id.id_date);
		mMessage = (TextView) v.findViewById(R.id.id_message);
		mImgStatus = (ImageView) v.findViewById(R.id.img_status);
		mImgSender = (CircularNetworkImageView) v.findViewById(R.id.img_user);

		mImgReceiver = (CircularNetworkImageView) v.findViewById(R.id.imgr_user);

		mProgressBar = (ProgressBar) v.findViewById(R.id.id_progressbar);
		mCardView = (CardView) v.findViewById(R.id.cardview);

		// Both avatars get the same opaque light-grey border, 2 wide, so sender and receiver look
		// alike.
		mImgSender.setBorderColor(0xfff0f0f0);
		mImgSender.setBorderWidth(2);

		mImgReceiver.setBorderColor(0xfff0f0f0);
		mImgReceiver.setBorderWidth(2);
	}

}
