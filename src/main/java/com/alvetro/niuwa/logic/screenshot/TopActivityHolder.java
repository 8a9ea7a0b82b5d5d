/*
 * Process-wide singleton that stores the most recently set top Activity in a WeakReference, so it
 * never keeps that Activity alive. getTopActivity returns null before the first set or once the
 * Activity has been collected.
 */
package com.alvetro.niuwa.logic.screenshot;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class TopActivityHolder {

    private static TopActivityHolder INSTANCE = new TopActivityHolder();

    private WeakReference<Activity> topActivityRef;

    private TopActivityHolder() {

    }

    public static TopActivityHolder getInstance() {
        return INSTANCE;
    }

    public Activity getTopActivity() {
        return topActivityRef != null ? topActivityRef.get() : null;
    }

    public void setTopActivity(Activity topActivity) {
        topActivityRef = new WeakReference<Activity>(topActivity);
    }

}
