package com.alvetro.niuwa.common.util.xutils;

import android.os.SystemClock;
import android.view.View;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

/**
 * Guards against repeated taps. An instance tells whether a tap comes too soon after the last one
 * it let through; the static binders hand a view's taps to an action, dropping the taps that
 * follow an accepted one within {@link #THROTTLE_INTERVAL} ms. Unsubscribing unbinds the view.
 */
public class ClickManager {

    public static final long FAST_CLICK_INTERVAL = 1000;
    public static final long FAST_DOUBLE_CLICK_INTERVAL = 500;
    public static final long THROTTLE_INTERVAL = 1000;

    private long mLastClickTime;

    public boolean isFastClick() {
        return isFastClick(FAST_CLICK_INTERVAL);
    }

    public boolean isFastDoubleClick() {
        return isFastClick(FAST_DOUBLE_CLICK_INTERVAL);
    }

    /**
     * True when the last accepted tap was less than interval ms ago; otherwise this tap is the
     * accepted one.
     */
    public boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < interval) {
            return true;
        }
        mLastClickTime = now;
        return false;
    }

    public static Subscription bindClick(final View view, final Action1<Void> action) {
        final ClickManager guard = new ClickManager();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guard.isFastClick(THROTTLE_INTERVAL)) {
                    action.call(null);
                }
            }
        });
        return Subscriptions.create(new rx.functions.Action0() {
            @Override
            public void call() {
                view.setOnClickListener(null);
            }
        });
    }

    public static Subscription throttleClick(View view, Action1<Void> action) {
        return bindClick(view, action);
    }

    public static Subscription bindThrottledClick(View view, Action1<Void> action) {
        return bindClick(view, action);
    }

    public static Subscription bindClickAction(View view, Action1<Void> action) {
        return bindClick(view, action);
    }

    public static Subscription bindOnClick(View view, Action1<Void> action) {
        return bindClick(view, action);
    }

    public static Subscription setOnClick(View view, Action1<Void> action) {
        return bindClick(view, action);
    }

    public static Subscription clicks(View view, Action1<Void> action) {
        return bindClick(view, action);
    }

    public static Subscription subscribeClick(View view, Action1<Void> action) {
        return bindClick(view, action);
    }

    public static Subscription subscribeClicks(View view, Action1<Void> action) {
        return bindClick(view, action);
    }
}
