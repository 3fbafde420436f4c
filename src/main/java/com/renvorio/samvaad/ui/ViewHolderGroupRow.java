/*
 * Holds the views of a group row: its name, category, headline, a status view and a network image.
 * The image shows loading_square while it loads and no_photo on error, and it starts empty. The
 * status view starts with no background.
 */
package com.renvorio.samvaad.ui;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaadlib.R;

public class ViewHolderGroupRow extends ViewHolderOye {
	public TextView mName;
	public TextView mCategory;
	public TextView mHeadline;
	public View mStatus;
	public NetworkImageView mImage;

	public ViewHolderGroupRow(View v, OyeFragmentList fragmentList) {
		super(v, fragmentList);
		mName = (TextView) v.findViewById(R.id.group_name);
		mCategory = (TextView) v.findViewById(R.id.group_category);
		mHeadline = (TextView) v.findViewById(R.id.group_headline);
		mStatus = v.findViewById(R.id.group_status);
		mStatus.setBackgroundResource(0);
		mImage = (NetworkImageView) v.findViewById(R.id.group_img);
		mImage.setDefaultImageResId(R.drawable.loading_square);
		mImage.setErrorImageResId(R.drawable.no_photo);
		mImage.setImageResource(0);
	}
}
