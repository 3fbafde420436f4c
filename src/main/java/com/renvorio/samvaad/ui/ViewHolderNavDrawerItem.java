/*
 * Caches the views of a navigation drawer row whose single layout holds both a header part (layout
 * and title) and an item part (layout, icon, title and counter). This holder does not choose which
 * part is shown; that is left to the code that fills the row.
 */
package com.renvorio.samvaad.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvorio.samvaadlib.R;

public class ViewHolderNavDrawerItem {
    public LinearLayout mHeaderLayout;
    public TextView     mHeaderText;
    public LinearLayout mItemLayout;
    public ImageView    mItemImg;
    public TextView     mItemTitle;
    public TextView     mItemCount;

    public ViewHolderNavDrawerItem(View convertView) {
        mHeaderLayout = (LinearLayout) convertView.findViewById(R.id.id_headerLayout);
        mHeaderText   = (TextView)     convertView.findViewById(R.id.id_headerTitle);
        mItemLayout   = (LinearLayout) convertView.findViewById(R.id.id_itemLayout);
        mItemImg      = (ImageView)    convertView.findViewById(R.id.id_drawer_icon);
        mItemTitle    = (TextView)     convertView.findViewById(R.id.id_drawer_title);
        mItemCount    = (TextView)     convertView.findViewById(R.id.id_drawer_counter);
    }
}
