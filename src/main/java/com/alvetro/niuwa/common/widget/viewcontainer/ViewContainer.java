/*
 * A FrameLayout that shows each key event dispatched to it to a listener before the normal
 * dispatch runs.
 */
package com.alvetro.niuwa.common.widget.viewcontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * The root of a floating window: it hands the window's key events to its listener.
 */
public class ViewContainer extends FrameLayout {

    public interface KeyEventListener {
        void onKeyEvent(KeyEvent event);
    }

    private KeyEventListener mKeyEventListener;

    public ViewContainer(Context context) {
        super(context);
    }

    public ViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyEventListener(KeyEventListener listener) {
        mKeyEventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mKeyEventListener != null) {
            // The listener only observes: it cannot consume the event, and the result from super
            // is still what is returned.
            mKeyEventListener.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
