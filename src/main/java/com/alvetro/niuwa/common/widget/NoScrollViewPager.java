/*
 * Adds a flag, off by default, that stops the pager from following swipes while it is set.
 * setCurrentItem still changes pages either way.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that can be kept from following swipes.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean mNoScroll;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With the flag set, the pager neither takes touches meant for its children nor handles
        // them itself, so the events pass on unchanged.
        return !mNoScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !mNoScroll && super.onTouchEvent(event);
    }
}
