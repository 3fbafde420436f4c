/*
 * Caches the views of a header row for a RecyclerView: one network image, a blocked-indicator
 * image and three text fields. Each view is looked up once by id, so binding code can set it
 * without searching again. The constructor also gives the network image its loading, default and
 * error drawables.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaadlib.R;

public class ViewHolderHeaderA extends RecyclerView.ViewHolder {
    public NetworkImageView mImage;
    public ImageView        mBlockedIndicator;
    public TextView         mTitle;
    public TextView         mSubtitle;
    public TextView         mInfo;

    public ViewHolderHeaderA(View view) {
        super(view);
        mImage = (NetworkImageView) view.findViewById(R.id.lta_img);
        mBlockedIndicator = (ImageView) view.findViewById(R.id.lta_img_blocked);
        mTitle = (TextView) view.findViewById(R.id.lta_title);
        mSubtitle = (TextView) view.findViewById(R.id.lta_text_a);
        mInfo = (TextView) view.findViewById(R.id.lta_text_b);

        mImage.setDefaultImageResId(R.drawable.member_avatar);
        mImage.setErrorImageResId(R.drawable.no_photo);
        mImage.setImageResource(R.drawable.loading);
    }
}
