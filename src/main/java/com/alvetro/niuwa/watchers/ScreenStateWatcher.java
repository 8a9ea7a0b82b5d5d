/*
 * Reports screen on and off by registering for the two screen broadcasts and forwarding each one
 * to a listener. The base constructor builds the two-action filter and this receiver. After
 * register(), the receiver reaches the watcher through a weak reference and picks the callback by
 * comparing the action string.
 */
package com.alvetro.niuwa.watchers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvetro.niuwa.watchers.base.BroadcastWatcher;

import java.lang.ref.WeakReference;

/**
 * screen on/off
 */
public class ScreenStateWatcher extends BroadcastWatcher {

    /**
     * Null until setListener is called; events that arrive while it is null are dropped.
     */
    private ScreenStateListener listener;

    public ScreenStateWatcher(Context context) {
        super(context);
    }

    public void setListener(ScreenStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new InnerRecevier(this);
    }

    /**
     * Keeps only a weak reference, so a registered receiver does not hold the watcher in memory.
     */
    public static class InnerRecevier extends BroadcastReceiver {

        private WeakReference<ScreenStateWatcher> watcherRef;

        public InnerRecevier(ScreenStateWatcher watcher) {
            watcherRef = new WeakReference<>(watcher);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (watcherRef != null && watcherRef.get() != null) {
                String action = intent.getAction();
                // Putting the constant first means a null action cannot throw; an action that
                // matches neither constant is ignored.
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (isWatcherAlive() && watcherRef.get().listener != null) {
                        watcherRef.get().listener.onScreenOff();
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    if (isWatcherAlive() && watcherRef.get().listener != null) {
                        watcherRef.get().listener.onScreenOn();
                    }
                }
            }
        }

        private boolean isWatcherAlive() {
            return watcherRef != null && watcherRef.get() != null;
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }
}
