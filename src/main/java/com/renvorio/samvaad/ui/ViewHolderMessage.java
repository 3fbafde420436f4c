/*
 * Caches the date, sender, message text, status icon and circular user image of a message row,
 * with clicks routed through ViewHolderOye to the fragment. The fields are package-private, so
 * only classes in this package can bind them.
 */
package com.renvorio.samvaad.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvorio.samvaadlib.R;
import com.renvorio.volley.images.CircularNetworkImageView;

public class ViewHolderMessage extends ViewHolderOye {
    TextView                 mDate;
    TextView                 mFrom;
    TextView                 mMessage;
    ImageView                mImgStatus;
    CircularNetworkImageView mImgUser;

    public ViewHolderMessage(View view, OyeFragmentList fragment) {
        super(view, fragment);
        mDate = (TextView) view.findViewById(R.id.id_date);
        mFrom = (TextView) view.findViewById(R.id.id_from);
        mMessage = (TextView) view.findViewById(R.id.id_message);
        mImgStatus = (ImageView) view.findViewById(R.id.img_status);
        mImgUser = (CircularNetworkImageView) view.findViewById(R.id.img_user);

        mImgUser.setDefaultImageResId(R.drawable.member_avatar);
        mImgUser.setErrorImageResId(R.drawable.no_photo);
        mImgUser.setImageResource(R.drawable.loading);
        // Beyond the usual loading, default and error drawables, the circular avatar also gets a
        // border colour and width.
        mImgUser.setBorderColor(0xfff0f0f0);
        mImgUser.setBorderWidth(2);
    }
}
