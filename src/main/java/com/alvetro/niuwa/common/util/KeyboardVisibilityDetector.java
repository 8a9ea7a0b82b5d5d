/*
 * Detects the soft keyboard by listening to global layouts of a registered root view and comparing
 * the window height with the bottom of its visible frame. One process-wide instance serves one
 * root view and listener at a time: register first undoes any earlier registration, and unregister
 * detaches it and clears the visible state. A height loss above the status bar height counts as a
 * shown keyboard. The listener hears only the changes between shown and hidden, not every layout.
 */
package com.alvetro.niuwa.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘事件监测器
 * <p/>
 * 大于这个高度的View变化会认为是键盘事件,小于这个高度的View可能是一些特殊View的变化事件.
 */
public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    private final static String TAG = KeyboardVisibilityDetector.class.getSimpleName();

    private boolean keyboardVisible;
    private View rootView;
    private int threshold;
    private KeyboardListener listener;
    /**
     * Set from the first height difference above threshold and never reset, not even by
     * unregister, so every later show reports that first height.
     */
    private int keyboardHeight;

    private KeyboardVisibilityDetector() {

    }

    static class Holder {
        static KeyboardVisibilityDetector INSTANCE = new KeyboardVisibilityDetector();
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    public static KeyboardVisibilityDetector getInstance() {
        return Holder.INSTANCE;
    }

    public void register(Activity context, View root, KeyboardListener l) {
        unregister();
        threshold = SystemUtils.getStatusBarHeight(context);
        rootView = root;
        listener = l;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void unregister() {
        if (rootView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            rootView = null;
            listener = null;
            keyboardVisible = false;
        }
    }

    @Override
    public void onGlobalLayout() {
        if (rootView == null || listener == null) {
            return;
        }
        int heightDiff = 0;
        final Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int windowHeight = rootView.getRootView().getHeight();
        // Example: a window height of 1920 and a visible bottom of 1100 give 820, which counts as
        // shown when the status bar is 72 pixels high.
        heightDiff = windowHeight - visibleFrame.bottom;
        if (keyboardHeight == 0 && heightDiff > threshold) {
            keyboardHeight = heightDiff;
        }
        if (keyboardVisible) {
            if (heightDiff <= threshold) {
                keyboardVisible = false;
                listener.onKeyboardHidden();
            }
        } else {
            if (heightDiff > threshold) {
                keyboardVisible = true;
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }
}
