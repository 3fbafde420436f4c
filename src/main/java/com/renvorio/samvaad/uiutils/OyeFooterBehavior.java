/*
 * Pads the bottom of a view that scrolls under the app bar by the part of the toolbar still on
 * screen. The padding is recomputed every time the app bar moves.
 */
package com.renvorio.samvaad.uiutils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.renvorio.samvaadlib.R;

/**
 * App Footer Behavior
 *
 */
public class OyeFooterBehavior extends AppBarLayout.ScrollingViewBehavior {
    /**
     * Toolbar height in pixels, where 0 means not measured yet. The lookup is retried on each
     * change until the toolbar reports a nonzero height.
     */
    private int             mToolbarHeight = 0;
    public OyeFooterBehavior() {}
    public OyeFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean result = super.onDependentViewChanged(parent, child, dependency);
        if (mToolbarHeight == 0) {
            View toolbar = dependency.findViewById(R.id.apptoolbar);
            if (toolbar != null) {
                mToolbarHeight = toolbar.getHeight();
            }
        }
        // The app bar's top goes negative as it scrolls away. With a 56px toolbar scrolled up
        // 20px, the padding is 56 + (-20) = 36.
        int padding = mToolbarHeight + dependency.getTop();
        // Once the bar has scrolled past the toolbar's full height the sum is negative, so it is
        // clamped to 0.
        if (padding < 1) padding=0;
        child.setPadding(0, 0, 0, padding);
        return result;
    }
}
