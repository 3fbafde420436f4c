/*
 * Feeds a ListView with the members who liked a status, one JSONObject per row, drawn with the
 * row_status_like layout. getView reuses rows through a ViewHolderLikes stored as the view tag.
 * When the row five from the end is drawn past the last trigger point, it asks the host activity
 * to load more data. The list reference is kept, not copied, so rows the activity appends show up
 * on the next redraw.
 */
package com.renvorio.samvaad.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.StatusDetailsActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class StatusDetailsLikesListAdaptor extends BaseAdapter implements ListAdapter {
    protected StatusDetailsActivity mActivity;

    /**
     * Position at which more data was last requested; it starts at 0 and only grows, so each
     * position can trigger at most one load.
     */
    protected int mLastViewed;
    protected ArrayList<JSONObject> mDataList;
    protected OyeCmdHandler mCmdHandler;


    public StatusDetailsLikesListAdaptor(StatusDetailsActivity activity,
                                         ArrayList<JSONObject> dataList,
                                         OyeCmdHandler cmdHandler)
    {
        mCmdHandler = cmdHandler;
        mActivity = activity;
        mDataList = dataList;
    }

    //********************************************************************************************
    //------------------------------------------------------------------------------------ [ Load More ]
    //********************************************************************************************

    protected void onApproachingEnd(int position) {
        mLastViewed = position;
        mActivity.onLoadMoreData();
    }

    //********************************************************************************************
    //------------------------------------------------------------------------------------ [ List Access ]
    //********************************************************************************************

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed here; getView reads rows from mDataList directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    //********************************************************************************************
    //------------------------------------------------------------------------------------ [ Common View Creation ]
    //********************************************************************************************

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // More data is requested on the row exactly five from the end, and only past the previous
        // trigger: with 30 rows, position 25 fires and is recorded, and scrolling back over it
        // does not fire again; once the list grows to 50 rows, position 45 fires. With 5 rows or
        // fewer it cannot fire.
        if (position > mLastViewed && position + 5 == getCount()) {
            onApproachingEnd(position);
        }

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_status_like, parent, false);
            ViewHolderLikes mainRowViews = new ViewHolderLikes(convertView);
            convertView.setTag(mainRowViews);
        }

        ViewHolderLikes vh = (ViewHolderLikes) convertView.getTag();
        // The holder is reset before each bind, because a recycled row still holds the previous
        // member's views.
        vh.reset();

        JSONObject theMember = mDataList.get(position);
        setStatusLikeRowView(theMember, vh);

        return convertView;
    }


    public void setStatusLikeRowView(JSONObject theMember, ViewHolderLikes vh) {
        // Profiles show the name only; other types also show headline and location.
        String avatarURL;
        // A missing "type" gives an empty string and takes the non-profile branch.
        String theType = theMember.optString("type");
        if (theType.equals("profile")) {
            String dispName = theMember.optString("name");
            vh.mName.setText(dispName);

            // The two kinds keep the avatar under different keys: "avatar_photo" for profiles,
            // "picURL" otherwise.
            avatarURL = theMember.optString("avatar_photo");
        } else {
            String dispName = theMember.optString("name");
            vh.mName.setText(dispName);

            // Headline and location share one text view, separated by a line break; a missing
            // field shows as empty text, because optString returns an empty string.
            vh.mHeadline.setText(theMember.optString("headline") + "\n" + theMember.optString("location"));

            avatarURL = theMember.optString("picURL");
        }
        OyeCmdHandler.loadImage(avatarURL, vh.mAvatar);
    }
}
