/*
 * Holds a guideline item's title, description and network image. The image shows no_photo when its
 * load fails and starts with no image until one is set.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaadlib.R;

//##############################################################################
//- ViewHolderGuidelines
//##############################################################################
public class ViewHolderGuidelines extends RecyclerView.ViewHolder {
	public TextView mTitle;
	public TextView mDescription;
	public NetworkImageView mImage;

	public ViewHolderGuidelines(View v) {
		super(v);
		mTitle = (TextView) v.findViewById(R.id.guide_title);
		mDescription = (TextView) v.findViewById(R.id.guide_description);

		mImage = (NetworkImageView) v.findViewById(R.id.guide_img);
		mImage.setErrorImageResId(R.drawable.no_photo);
		mImage.setImageResource(0);
	}

}
