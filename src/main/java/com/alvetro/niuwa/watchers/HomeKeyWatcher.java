/*
 * Detects Home and recent-apps key presses by listening for the system broadcast that closes
 * system dialogs and reading its reason extra. The base class builds the filter and receiver at
 * construction time. After register() is called, each matching broadcast reaches the static
 * receiver. The receiver finds the watcher through a weak reference and forwards the event to
 * whatever listener setListener last stored.
 */
package com.alvetro.niuwa.watchers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvetro.niuwa.watchers.base.BroadcastWatcher;

import java.lang.ref.WeakReference;

/**
 * 
 * home键监听
 * 
 */
public class HomeKeyWatcher extends BroadcastWatcher {

    /**
     * Key of the extra that says why the system dialogs were closed; its value is compared against
     * the reason constants below.
     */
    public static final String EXTRA_REASON = "reason";
    public static final String REASON_HOME_KEY = "homekey";
    public static final String REASON_RECENT_APPS = "recentapps";
    /**
     * Nothing in onReceive matches this value, so a global-actions reason produces no callback.
     */
    public static final String REASON_GLOBAL_ACTIONS = "globalactions";

    /**
     * May stay null; the receiver then drops every event it gets.
     */
    private HomeKeyListener listener;
    /**
     * 广播接收器对象
     */
    private InnerRecevier receiver2;

    public HomeKeyWatcher(Context context) {
        super(context);
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    /**
     * Home键监听接口
     *
     */
    public interface HomeKeyListener {

        void onHomePressed();

        void onHomeLongPressed();

    }

    @Override
    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        return filter;
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        // Called from the base constructor, so the receiver exists before register() can run.
        return new InnerRecevier(this);
    }

    /**
     * Holds the watcher only weakly, so the registered receiver does not by itself keep the
     * watcher reachable; once the watcher is collected, broadcasts are ignored.
     */
    public static class InnerRecevier extends BroadcastReceiver {

        private WeakReference<HomeKeyWatcher> watcherRef;

        public InnerRecevier(HomeKeyWatcher watcher) {
            watcherRef = new WeakReference<>(watcher);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (watcherRef != null && watcherRef.get() != null) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(EXTRA_REASON);
                    if (reason != null && watcherRef.get().listener != null) {
                        // Reason "homekey" maps to onHomePressed and "recentapps" to
                        // onHomeLongPressed; any other reason, including "globalactions", is
                        // ignored.
                        if (reason.equals(REASON_HOME_KEY)) {
                            watcherRef.get().listener.onHomePressed();
                        } else if (reason.equals(REASON_RECENT_APPS)) {
                            watcherRef.get().listener.onHomeLongPressed();
                        }
                    }
                }
            }
        }
    }
}
