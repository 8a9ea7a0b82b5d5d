/*
 * Sets up a ViewPager in its constructor so that the neighbouring pages peek in at both sides of
 * the current one.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager that shows the edges of the pages beside the current one: its pages are narrower than
 * the pager and the pages beside are drawn in the side room.
 */
public class MultiViewPager extends ViewPager {

    private static final int SIDE_DP = 30;

    public MultiViewPager(Context context) {
        this(context, null);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 30 dp to pixels: at density 2 the side padding is 60 px and the gap between
        // pages is 20 px.
        int side = (int) (SIDE_DP * getResources().getDisplayMetrics().density);
        // Without this, the padding would clip off the neighbouring pages and only the centre page
        // would show.
        setClipToPadding(false);
        setPadding(side, 0, side, 0);
        setPageMargin(side / 3);
        // Keeps two pages built on each side, so the neighbours shown in the padding already
        // exist.
        setOffscreenPageLimit(2);
    }
}
