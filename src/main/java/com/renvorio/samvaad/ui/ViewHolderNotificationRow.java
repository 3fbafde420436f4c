/*
 * Caches the date, text and two network images of a notification row, with clicks routed through
 * ViewHolderOye to the fragment.
 */
package com.renvorio.samvaad.ui;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaadlib.R;

public class ViewHolderNotificationRow extends ViewHolderOye {
    public TextView         mDate;
    public TextView         mNotification;
    public NetworkImageView mAvatar;
    public NetworkImageView mImage;

    public ViewHolderNotificationRow(View view, OyeFragmentList fragment) {
        super(view, fragment);
        mDate = (TextView) view.findViewById(R.id.id_date);
        mNotification = (TextView) view.findViewById(R.id.id_notification);
        mAvatar = (NetworkImageView) view.findViewById(R.id.img_actor);
        // No default drawable is set, and resource id 0 clears the image, so the actor and photo
        // stay blank until loaded. A failed load shows the no-photo drawable.
        mAvatar.setErrorImageResId(R.drawable.no_photo);
        mAvatar.setImageResource(0);

        mImage = (NetworkImageView) view.findViewById(R.id.img_photo);
        mImage.setErrorImageResId(R.drawable.no_photo);
        mImage.setImageResource(0);
    }
}
