/*
 * A horizontal LinearLayout that turns touch gestures into pan callbacks through a
 * GestureDetector. A touch-down reports the start, scrolling reports the horizontal offset from
 * the touch-down point, and a fling, or a lift after a drag, reports the end velocity. Taps are
 * passed through. When intercept mode is on, it takes touches away from its children, so the whole
 * area pans.
 */
package com.alvetro.niuwa.module.story.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class HorizontalPanView extends LinearLayout implements GestureDetector.OnGestureListener {

    public interface PanListener {
        void onTouchStarted();
        void onPanChanged(float x);
        void onPanFinished(float xVelocity);
        void onTap(MotionEvent motionEvent);
    }

    /**
     * Every gesture callback calls this listener without a null check, so it must be set before
     * the view gets touches.
     */
    PanListener mListener;
    private GestureDetector mGestureDetector;
    private boolean mTouchIsDrag;
    private boolean mInterceptTouchMode;

    public HorizontalPanView(Context context) {
        super(context);
        setUp();
    }

    public HorizontalPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public HorizontalPanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When intercept mode is on, all touch events are taken from the children and handled by
        // onTouchEvent.
        return mInterceptTouchMode || super.onInterceptTouchEvent(ev);

    }

    private void setUp() {
        setOrientation(HORIZONTAL);

        mGestureDetector = new GestureDetector(getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = mGestureDetector.onTouchEvent(event);

        // The up event is always consumed, even when the detector reports no fling or tap.
        if (result == false && event.getAction() == MotionEvent.ACTION_UP) {
            // a drag that ended without a fling finishes with zero velocity
            if (mTouchIsDrag) {
                mListener.onPanFinished(0);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Each new touch clears the drag flag, so a tap after an earlier drag does not end a pan.
        mTouchIsDrag = false;
        mListener.onTouchStarted();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) { }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        mListener.onTap(motionEvent);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float distance = 0;
        if (e1 != null && e2 != null) {
            // e1 is the touch-down event, so this is the total offset and not the per-step delta;
            // for example, touch-down at x=300 and current x=220 give 80, so a positive value
            // means the finger moved left.
            distance = e1.getX() - e2.getX();
        }
        mListener.onPanChanged(distance);
        // Marks the touch as a drag, so a lift without a fling still reports onPanFinished with
        // zero velocity.
        mTouchIsDrag = true;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) { }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        // The detector's horizontal velocity is passed on unchanged.
        mListener.onPanFinished(velocityX);
        return true;
    }

    public void setListener(PanListener listener) {
        mListener = listener;
    }

    public void setInterceptTouchMode(boolean enabled) {
        mInterceptTouchMode = enabled;
    }
}
