/*
 * Auto-advances a ViewPager of course pictures. The constructor creates and attaches the adapter,
 * and setPictures feeds it data. A runnable that re-posts itself turns one page each interval. It
 * is queued when the view is attached to a window and removed when the view is detached, so the
 * loop runs only while the view is attached.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.alvetro.niuwa.module.interact.course.detail.CourseDetailPicLooperAdapter;

import java.util.ArrayList;

/**
 * A course's pictures, one page each; while it is on screen it moves on to the next picture every
 * few seconds and starts again after the last.
 */
public class CourseDetailPicLooperView extends ViewPager {

    /**
     * Delay in milliseconds between page turns, and before the first turn after the view is
     * attached.
     */
    private static final long LOOP_INTERVAL = 3000;

    private final CourseDetailPicLooperAdapter mAdapter;
    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            int count = mAdapter.getCount();
            // With zero or one page there is nothing to move to. The runnable still re-posts, so
            // it keeps checking and starts turning as soon as more pictures arrive.
            if (count > 1) {
                // The modulo wraps the last page back to the first: with 4 pages, page 3 goes to
                // (3 + 1) % 4 = 0.
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, LOOP_INTERVAL);
        }
    };

    public CourseDetailPicLooperView(Context context) {
        this(context, null);
    }

    public CourseDetailPicLooperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new CourseDetailPicLooperAdapter(context);
        setAdapter(mAdapter);
    }

    public void setPictures(ArrayList<String> pictures) {
        mAdapter.updateData(pictures);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(mNextPage, LOOP_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the queued runnable stops the loop so it does not keep running after the view
        // leaves the window.
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }
}
