/*
 * Caches the name, status, headline, info and avatar views of a member row. Because it extends
 * ViewHolderOye, taps and long presses on the row go to the given fragment at the holder's stored
 * position.
 */
package com.renvorio.samvaad.ui;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaadlib.R;

public class ViewHolderMemberRow extends ViewHolderOye {
    public TextView         mName;
    public TextView         mStatus;
    public TextView         mHeadline;
    public TextView         mInfo;
    public NetworkImageView mAvatar;

    public ViewHolderMemberRow(View view, OyeFragmentList fragment) {
        super(view, fragment);
        mName = (TextView) view.findViewById(R.id.member_name);
        mStatus = (TextView) view.findViewById(R.id.member_status);
        mHeadline = (TextView) view.findViewById(R.id.member_headline);
        mInfo = (TextView) view.findViewById(R.id.member_info);
        mAvatar = (NetworkImageView) view.findViewById(R.id.member_img); 

        // The avatar starts on the loading drawable. Volley shows the default drawable when no
        // address is set and the error drawable when a load fails.
        mAvatar.setDefaultImageResId(R.drawable.member_avatar);
        mAvatar.setErrorImageResId(R.drawable.no_photo);
        mAvatar.setImageResource(R.drawable.loading);
    }
}
