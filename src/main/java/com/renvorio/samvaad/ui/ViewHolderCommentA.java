/*
 * Holds the views of a comment row: the poster's name, the date, the comment text and an avatar
 * image loaded over the network.
 */
package com.renvorio.samvaad.ui;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaadlib.R;

//##############################################################################
//# ViewHolderCommentA
//##############################################################################
public class ViewHolderCommentA extends ViewHolderOye {
	public TextView mPostedBy;
	public TextView mDate;
	public TextView mComment;
	public NetworkImageView mAvatar;

	public ViewHolderCommentA(View v, OyeFragmentList fragmentList) {
		super(v, fragmentList);
		mPostedBy = (TextView) v.findViewById(R.id.postedby);
		mDate = (TextView) v.findViewById(R.id.date);
		mComment = (TextView) v.findViewById(R.id.comment);
		mAvatar = (NetworkImageView) v.findViewById(R.id.img);

		// Set Error Image for the Avatar
		mAvatar.setErrorImageResId(R.drawable.no_photo);
		// The avatar shows no_photo when its load fails, and it starts with no image until one is
		// set.
		mAvatar.setImageResource(0);
	}
}
