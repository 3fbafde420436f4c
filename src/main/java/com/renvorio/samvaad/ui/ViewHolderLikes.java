/*
 * Holds the avatar, name and headline views of one row, found once from the row view so an adapter
 * can reuse them. It is a plain object rather than a RecyclerView.ViewHolder.
 */
package com.renvorio.samvaad.ui;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaadlib.R;

public class ViewHolderLikes {
    public NetworkImageView mAvatar;
    public TextView         mName;
    public TextView         mHeadline;

    public ViewHolderLikes(View convertView) {
        mAvatar = (NetworkImageView) convertView.findViewById(R.id.member_img);
        mName = (TextView) convertView.findViewById(R.id.id_name);
        mHeadline = (TextView) convertView.findViewById(R.id.id_headline);

        mAvatar.setDefaultImageResId(R.drawable.member_avatar);
        mAvatar.setErrorImageResId(R.drawable.no_photo);
        mAvatar.setImageResource(R.drawable.loading);
    }

    /**
     * Blanks only the two texts; the avatar keeps whatever image it last showed.
     */
    public void reset() {
        mName.setText("");
        mHeadline.setText("");
    }
}
