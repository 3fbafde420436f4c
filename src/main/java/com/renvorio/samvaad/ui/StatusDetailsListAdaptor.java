/*
 * Binds the status details list to a RecyclerView in a fixed shape: position 0 is the Statuses
 * record, position 1 a comments header, and every later position a comment JSONObject.
 * getItemViewType maps these positions to types 0, 1 and 2, and onCreateViewHolder inflates the
 * matching row. onBindViewHolder then hands each row to the shared status binder in the common
 * views, to onBindTitle or to onBindComment. The casts depend on the fragment filling mDataList in
 * exactly that order.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaadlib.OyeUtils;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.ViewTagInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusDetailsListAdaptor extends OyeRecyclerAdaptor {

    public StatusDetailsListAdaptor(OyeFragmentList fragment, int layoutId, List<Object> dataList, OyeCommonViews commonViews) {
        super(fragment, dataList, commonViews);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.v("SULA:onCreateViewHolder()", "Position = " + viewType);
        View v;
        RecyclerView.ViewHolder theVH;
        if (viewType == 0) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_status_update, viewGroup, false);
            // The status row gets a light blue background and is made neither clickable nor
            // long-clickable, so the top row does not take taps or long presses itself.
            v.setBackgroundColor(mFragment.getResources().getColor(R.color.lightblue));

            v.setClickable(false);
            v.setLongClickable(false);

            theVH = new ViewHolderStatusUpdate(v, mFragment);
        } else if (viewType == 1) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_header, viewGroup, false);
            theVH = new ViewHolderTitleA(v);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_status_comment, viewGroup, false);
            theVH = new ViewHolderCommentA(v, mFragment);
        }
        return theVH;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The superclass hook runs for every bound position before the row is filled.
        super.onGetView(position);
        Log.v("SULA:onBindViewHolder()", "Position = " + position);

        if (position == 0) {
            Statuses theUpdate = (Statuses)mDataList.get(0);
            mCommonViews.onBindStatusUpdate(vh, position, theUpdate, "detailed");
        } else if (position == 1) {
            onBindTitle(vh, position);
        } else {
            onBindComment(vh, position);
        }
    }

    //********************************************************************************************
    //------------------------------------------------------------------------------------ [ Common View Setting ]
    //********************************************************************************************

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Types follow the position only, not the item's class: 0 and 1 are the two header rows,
        // and anything else is a comment.
        return (position == 0) ? 0 : (position == 1) ? 1 : 2;
    }

    public void onBindTitle(RecyclerView.ViewHolder vh, int position) {
        ViewHolderTitleA holder = (ViewHolderTitleA) vh;
        // Two rows or fewer means only the status and the header: 2 rows show "No comments", and 5
        // rows, which hold three comments, show "Comments".
        if (mDataList.size() <= 2) {
            holder.mTitle.setText("No comments");
        } else {
            holder.mTitle.setText("Comments");
        }
    }

    //********************************************************************************************
    //------------------------------------------------------------------------------------ [ Comments ]
    //********************************************************************************************

    public View getStatusCommentRowView(JSONObject theUpdate, int position, View convertView, ViewGroup parentView) {
        return null;
    }

    public void onBindComment(RecyclerView.ViewHolder vh, int position) {

        JSONObject theUpdate = (JSONObject) mDataList.get(position);

        ViewHolderCommentA holder = (ViewHolderCommentA) vh;
        holder.mPosition = position;

        String theId = theUpdate.optString("id");
        // The container tag carries the position, the comment id and the object itself; a missing
        // "id" gives an empty string.
        ViewTagInfo vti = new ViewTagInfo(position, theId, theUpdate);
        holder.setContainerTag(vti);

        JSONObject theMsgObject;
        // A comment without a "message" is shown with empty text and author.
        try {
            theMsgObject = theUpdate.getJSONObject("message");
        } catch (JSONException e) {
            theMsgObject = new JSONObject();
        }

        // The text and author come from the nested message, while the date and avatar are read
        // from the top-level comment object.
        String theComment = OyeUtils.getValueForKey(theMsgObject, "status");
        holder.mComment.setText(theComment);
        // Linkify.ALL turns web URLs, email addresses, phone numbers and map addresses in the
        // comment into links.
        Linkify.addLinks(holder.mComment, Linkify.ALL);


        String theName = OyeUtils.getValueForKey(theMsgObject, "actorName");
        holder.mPostedBy.setText(theName);

        String theDate = OyeUtils.getValueForKey(theUpdate, "dateCreated");
        holder.mDate.setText(theDate);

        // The avatar is cleared first, so a recycled holder does not keep the previous comment's
        // picture when this comment has no "actorImage".
        holder.mAvatar.setImageResource(0);
        if (theUpdate.has("actorImage")) {
            String avatarURL = OyeUtils.getValueForKey(theUpdate, "actorImage");
            OyeCmdHandler.loadImage(avatarURL, holder.mAvatar);
        }
    }
}
