/*
 * A RecyclerView that can report the last row on screen, so its owner can tell when the end of the
 * list is in sight.
 */
package com.alvetro.niuwa.common.widget.pulltorefresh.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list inside a {@link PullToRefreshLayout}.
 */
public class PullableRecyclerView extends RecyclerView {

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter position of the last row in sight, or NO_POSITION.
     */
    public int getLastVisibleItemPosition() {
        LayoutManager layoutManager = getLayoutManager();
        // Only a LinearLayoutManager or a subclass such as GridLayoutManager can answer; any other
        // manager, or none, gives NO_POSITION.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return NO_POSITION;
    }
}
