/*
 * Lays out a zero-height header above a child view and turns a downward drag that starts at the
 * child's top into a growing header. onInterceptTouchEvent watches each gesture until the finger
 * has moved down past the touch slop while isReadyForPull holds, then claims it. onTouchEvent
 * sizes the header to half the drag and, on release, either starts a refresh through setRefreshing
 * or collapses the header. mRefreshing is shared by both paths: while it is set no new drag is
 * taken, and only onRefreshComplete clears it.
 */
package com.alvetro.niuwa.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvetro.niuwa.R;

/**
 * A view that refreshes when it is pulled down from its top. A header above the refreshable view
 * follows the pull; let go past the header's height and the header stays, showing that a refresh
 * is running, and the listener is told. {@link #onRefreshComplete()} hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED,
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Divides finger travel to get the header height, so a 120 px drag shows a 60 px header.
     */
    private static final float FRICTION = 2.0f;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private LinearLayout mHeader;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderLabel;
    private int mHeaderHeight;
    private int mTouchSlop;
    private float mInitialY;
    private boolean mIsBeingDragged;
    private boolean mRefreshing;
    protected T mRefreshableView;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Distance in pixels the finger must move down before a gesture counts as a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.ptr_header_height);

        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        mHeader.addView(mHeaderProgress);
        mHeaderLabel = new TextView(context);
        mHeader.addView(mHeaderLabel);
        // Index 0 and height 0 keep the header first and hidden; the refreshable view and any
        // inflated children come after it.
        super.addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        // Called from this constructor, so when it runs a subclass's own field initialisers have
        // not yet been applied.
        mRefreshableView = createRefreshableView(context, attrs);
        if (mRefreshableView != null) {
            super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The view to refresh, or null to take the first child that the layout file gives.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its top, so that a pull down starts a refresh.
     */
    protected boolean isReadyForPull() {
        // canScrollVertically(-1) is false once the view cannot scroll further up, that is, when
        // its top is showing.
        return mRefreshableView != null && !mRefreshableView.canScrollVertically(-1);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows the refreshing header and tells the listener, as a pull released past the header does.
     */
    public final void setRefreshing(boolean doScroll) {
        // A second call while refreshing does nothing, so the listener hears only once per
        // refresh.
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        setHeaderHeight(mHeaderHeight);
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderLabel.setText(R.string.ptr_refreshing_label);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(GONE);
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, touches pass straight to the child, so it can still scroll and no
        // second pull begins.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts: with a slop of 16 px, a touch down at y 100 becomes
                // a drag at y 117, but never at y 80.
                if (!mIsBeingDragged && event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
                    mIsBeingDragged = true;
                }
                break;
            default:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the gesture from the child, and the rest of its events come to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsBeingDragged) {
            return false;
        }
        // Measured from the touch-down point and floored at 0, so pushing back above the start
        // leaves an empty header rather than a negative height.
        int pull = Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION));
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(pull);
                // With a 60 px header height, a 130 px drag gives 65 and shows the release label,
                // while a 100 px drag gives 50 and shows the pull label.
                mHeaderLabel.setText(pull >= mHeaderHeight ? R.string.ptr_release_label : R.string.ptr_pull_label);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                // Only a finger lift past the header height starts a refresh; a cancelled gesture
                // always collapses the header.
                if (pull >= mHeaderHeight && event.getAction() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void setHeaderHeight(int height) {
        // The header always has layout params here because the constructor added it with some;
        // setLayoutParams asks for a new layout.
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }
}
