/*
 * A ViewPager that swaps its private scroller, through reflection, for one whose next page-change
 * animation can be given a chosen length. It also keeps three pages on each side of the current
 * one alive. setDuration() stores a length that the inner scroller uses once and then clears,
 * after which the pager's own duration applies.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class OyeViewPager extends ViewPager {

    int  mDuration = 400;

    public OyeViewPager(Context context,
                        AttributeSet aSet) {
        super(context, aSet);
        setMyScroller();
        this.setOffscreenPageLimit(3);
    }

    private void setMyScroller() {
        try {
            Class<?> viewpager = ViewPager.class;
            // If either private field can't be found or set, the exception is only printed and the
            // stock scroller stays in place.
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = viewpager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller.set(this, new MyScroller(getContext(),
                    (Interpolator) interpolator.get(null)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDuration(int milliseconds) {
        mDuration = milliseconds;
    }

    public class MyScroller extends Scroller {

        public MyScroller(Context context, Interpolator ip) {
            super(context, ip);
        }

        @Override
        public void startScroll(int startX,
                                int startY,
                                int dx,
                                int dy,
                                int duration) {
            // mDuration is used once. The first scroll runs for 400 ms, mDuration is then reset to
            // 0, and a later call passing 250 scrolls for 250 ms unless setDuration ran in
            // between.
            if (mDuration == 0) {
                mDuration = duration;
            }
            Log.v("startScroll", "Duration=" + mDuration);
            super.startScroll(startX, startY, dx, dy, mDuration);
            mDuration = 0;
        }

    }
}
