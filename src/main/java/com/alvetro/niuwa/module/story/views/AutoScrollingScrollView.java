package com.alvetro.niuwa.module.story.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * A ScrollView that smooth-scrolls toward the bottom each time its view tree completes a layout
 * pass. Content added later therefore stays in view without any extra call.
 */
public class AutoScrollingScrollView extends ScrollView implements ViewTreeObserver.OnGlobalLayoutListener {

    public AutoScrollingScrollView(Context context) {
        super(context);
        setUp();
    }

    public AutoScrollingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public AutoScrollingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    private void setUp() {
        // The listener is registered once in every constructor, so each global layout of the tree
        // triggers a new scroll.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // scroll to the bottom by asking for a very large y
        smoothScrollTo(0, 100000);
    }
}
