/*
 * Sets the pager's offscreen page limit in its constructor, so only the pages right next to the
 * current one are built ahead of time.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager that keeps as few pages beside the shown one as the pager allows (one each side).
 */
public class NoPreloadViewPager extends ViewPager {

    public NoPreloadViewPager(Context context) {
        this(context, null);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(1);
    }
}
