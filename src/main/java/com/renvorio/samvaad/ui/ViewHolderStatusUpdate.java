/*
 * Holds every view of a status update card: an optional frame photo, the poster's avatar, name,
 * date and region, the post text and photo, a link preview, counters, and like, comment and share
 * controls. The constructor finds all the views, attaches a fresh ViewTagInfo to the row view and
 * sets error drawables once. It then calls reset(), so a new holder starts in the same
 * hidden-by-default state that binding code gets after resetting a recycled one. Clicks reach the
 * fragment through ViewHolderOye.
 */
package com.renvorio.samvaad.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvorio.samvaadlib.R;
import com.renvorio.samvaadlib.ViewTagInfo;

/********************************************************************
 * This view holder has to be the largest of all our custom holders.
 * Since many views are present, care must be taken in setting default values before binding.
 ********************************************************************/
public class ViewHolderStatusUpdate extends ViewHolderOye {
    public Button               mBtnComment;
    public Button               mBtnShare;
    public  NetworkImageView    mFrameImage;

    /**
     * reset() leaves this block visible, unlike the optional parts that follow it.
     */
    public LinearLayout         mStatusInfo;
    public NetworkImageView     mAvatar;
    public TextView             mPostedBy;
    public TextView             mDate;
    public TextView             mRegion;
    public TextView             mPost;
    public NetworkImageView     mPostPhoto;
    public LinearLayout         mLinkPreview;
    public NetworkImageView     mLinkImage;
    public ImageView            mLinkPlayVideo;
    public TextView             mLinkTitle;
    public TextView             mLinkSource;
    public TextView             mLinkDescription;
    public TextView             mLikes;
    public TextView             mComments;
    public TextView             mShares;
    public Button               mBtnShowWhoLiked;
    public Button               mBtnLike;
    public LinearLayout         mBtnLikeView;
    public LinearLayout         mBtnCommentView;
    public LinearLayout         mBtnShareView;

    public ViewHolderStatusUpdate(View view, OyeFragmentList fragment) {
        super(view, fragment);
        // Each holder gets its own tag object on the row view, readable later through
        // getContainerTag().
        setContainerTag(new ViewTagInfo());
        mFrameImage = (NetworkImageView) view.findViewById(R.id.id_frame_photo);

        mStatusInfo = (LinearLayout) view.findViewById(R.id.id_status_info);
        mAvatar = (NetworkImageView) view.findViewById(R.id.img);
        mPostedBy = (TextView) view.findViewById(R.id.postedby);
        mDate = (TextView) view.findViewById(R.id.date);
        mRegion          = (TextView) view.findViewById(R.id.id_region);
        mPost            = (TextView) view.findViewById(R.id.post);
        mPostPhoto       = (NetworkImageView) view.findViewById(R.id.postphoto);
        mLinkPreview     = (LinearLayout) view.findViewById(R.id.link_preview);
        mLinkImage       = (NetworkImageView) view.findViewById(R.id.link_img);
        mLinkPlayVideo   = (ImageView)        view.findViewById(R.id.link_playVideo);
        mLinkTitle       = (TextView)         view.findViewById(R.id.id_linkTitle);
        mLinkSource      = (TextView)         view.findViewById(R.id.id_linkSource);
        mLinkDescription = (TextView)         view.findViewById(R.id.id_linkDescription);

        mLikes          = (TextView)        view.findViewById(R.id.likes);
        mComments       = (TextView)        view.findViewById(R.id.comments);
        // The shares counter is the view with id promotions.
        mShares         = (TextView)        view.findViewById(R.id.promotions);
        mBtnShowWhoLiked= (Button)          view.findViewById(R.id.id_btn_show_likes);
        mBtnLike        = (Button)          view.findViewById(R.id.btn_like);

        // Layouts around the like, comment and share controls, kept separately from the buttons
        // inside them.
        mBtnLikeView    = (LinearLayout)    view.findViewById(R.id.btn_like_view);
        mBtnCommentView = (LinearLayout)    view.findViewById(R.id.btn_comment_view);
        mBtnShareView   = (LinearLayout)    view.findViewById(R.id.btn_share_view);

        // Error drawables are set only here, because reset() never changes them and they stay
        // valid across rebinds.
        mAvatar.setErrorImageResId(R.drawable.no_photo);
        mPostPhoto.setErrorImageResId(R.drawable.no_photo);

        mFrameImage.setErrorImageResId(R.drawable.no_photo);

        // Ending the constructor with reset() makes a new holder and a recycled one look the same
        // before binding.
        reset();
    }
    /*****************************************
     * Hide the views by default, then let
     * onBindViewHolder() unhide them if needed
     *****************************************/
    void reset() {
        // Resource id 0 clears the frame photo, so a recycled row does not keep the previous
        // post's picture.
        mFrameImage.setImageResource(0);
        mFrameImage.setVisibility(View.GONE);

        mStatusInfo.setVisibility(View.VISIBLE);
        mPost.setVisibility(View.GONE);
        // The avatar and post photo get placeholder drawables rather than blanks; the post photo
        // shows the loading drawable once binding makes it visible.
        mAvatar.setImageResource(R.drawable.member_avatar);
        mPostPhoto.setImageResource(R.drawable.loading);
        mPostPhoto.setVisibility(View.GONE);
        mLinkPreview.setVisibility(View.GONE);
        // Counters and the who-liked button start hidden. Texts, link fields and the like buttons
        // are not touched here, so binding must set them on every bind.
        mLikes.setVisibility(View.GONE);
        mComments.setVisibility(View.GONE);
        mShares.setVisibility(View.GONE);
        mBtnShowWhoLiked.setVisibility(View.GONE);
    }
}
