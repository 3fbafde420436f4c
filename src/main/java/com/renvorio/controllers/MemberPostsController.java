package com.renvorio.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;

import com.renvorio.samvaad.MemberPosts;
import com.renvorio.samvaad.MemberPostsDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.UUID;

/**
 * Post rate limit kept in the MEMBER_POSTS table: at most MAX_POSTS_IN_WINDOW posts, of which
 * at most MAX_PHOTO_POSTS_IN_WINDOW with a photo, within POST_WINDOW. When a check refuses,
 * countdown shows the remaining wait and then lets the caller go on.
 */
public class MemberPostsController {
    private static final long POST_WINDOW = 5 * 60 * 1000L;
    private static final int MAX_POSTS_IN_WINDOW = 3;
    private static final int MAX_PHOTO_POSTS_IN_WINDOW = 1;

    public interface CountdownResponse {
        void onCountdownFinished();
    }

    /** Wait found by the last allowPost / allowPhotoPost call; countdown runs for this long. */
    private long mWaitMillis;

    public boolean allowPost() {
        mWaitMillis = getWaitMillis(MAX_POSTS_IN_WINDOW, false);
        return mWaitMillis <= 0;
    }

    public boolean allowPhotoPost() {
        mWaitMillis = getWaitMillis(MAX_PHOTO_POSTS_IN_WINDOW, true);
        return mWaitMillis <= 0;
    }

    /**
     * Time until the maxPosts-th newest post in the window drops out of it, or 0 when fewer than
     * maxPosts posts are in the window.
     */
    private long getWaitMillis(int maxPosts, boolean photoOnly) {
        long now = System.currentTimeMillis();
        QueryBuilder<MemberPosts> qb = OyeController.getMemberPostsDao().queryBuilder();
        qb.where(MemberPostsDao.Properties.Localtime.gt(now - POST_WINDOW));
        if (photoOnly) qb.where(MemberPostsDao.Properties.HasPhoto.eq(true));
        qb.orderDesc(MemberPostsDao.Properties.Localtime);
        List<MemberPosts> list = qb.list();
        if (list.size() < maxPosts) return 0;
        return list.get(maxPosts - 1).getLocaltime() + POST_WINDOW - now;
    }

    /** Cancelling the dialog stops the countdown without calling the response. */
    public void countdown(Context context, final CountdownResponse response) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Please wait")
                .setMessage(getWaitText(mWaitMillis))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        final CountDownTimer timer = new CountDownTimer(mWaitMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                dialog.setMessage(getWaitText(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    response.onCountdownFinished();
                }
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                timer.cancel();
            }
        });
        dialog.show();
        timer.start();
    }

    private static String getWaitText(long millis) {
        long seconds = (millis + 999) / 1000;
        return String.format("You are posting too often. You can post again in %d:%02d",
                seconds / 60, seconds % 60);
    }

    public static void onNewPost(boolean shared, boolean hasPhoto) {
        MemberPosts post = new MemberPosts(UUID.randomUUID().toString(),
                System.currentTimeMillis(), shared, hasPhoto);
        OyeController.getMemberPostsDao().insert(post);
    }
}
