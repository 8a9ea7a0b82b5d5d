/*
 * Adapts PullToRefreshBase to a child from a layout file and to the OnPullListener interface. The
 * base class adds no view of its own, and onFinishInflate adopts the inflated child. The
 * pull-down, auto-refresh and finish calls map onto setMode, setRefreshing and onRefreshComplete.
 */
package com.alvetro.niuwa.common.widget.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;

/**
 * A {@link PullToRefreshBase} around the view that its layout file puts inside it.
 */
public class PullToRefreshLayout extends PullToRefreshBase<View> {

    /**
     * Result codes that callers pass to refreshFinish and loadMoreFinish.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // Returning null makes the base constructor add no view, leaving only the header as child
        // 0.
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated children are added after the header, so the first of them sits at index 1; any
        // later ones stay as plain children.
        if (getChildCount() > 1) {
            mRefreshableView = getChildAt(1);
        }
    }

    public void setOnPullListener(final OnPullListener listener) {
        // Only onRefresh is forwarded; the wrapper ignores the base view argument and passes this
        // layout instead.
        setOnRefreshListener(new OnRefreshListener<View>() {
            @Override
            public void onRefresh(PullToRefreshBase<View> refreshView) {
                listener.onRefresh(PullToRefreshLayout.this);
            }
        });
    }

    public void setPullDownEnable(boolean enable) {
        // Disabled mode makes onInterceptTouchEvent ignore every gesture.
        setMode(enable ? Mode.PULL_FROM_START : Mode.DISABLED);
    }

    /**
     * Pulling up to load more is not offered; the list loads more as it reaches its end.
     */
    public void setPullUpEnable(boolean enable) {
    }

    /**
     * Starts a refresh as if the view had been pulled, even while pulling is turned off.
     */
    public void autoRefresh() {
        // Goes through setRefreshing directly, so mMode is never checked.
        setRefreshing(true);
    }

    /**
     * @param result {@link #SUCCEED} or {@link #FAIL}
     */
    public void refreshFinish(int result) {
        // Either result clears the refreshing state and collapses the header.
        onRefreshComplete();
    }

    public void loadMoreFinish(int result) {
        onRefreshComplete();
    }
}
