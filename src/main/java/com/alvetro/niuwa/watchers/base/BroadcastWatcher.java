/*
 * Shared base for the watchers. The constructor asks the subclass for its intent filter and
 * receiver, and register() and unregister() attach and detach that receiver on the stored context.
 */
package com.alvetro.niuwa.watchers.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * description: BroadcastWatcher
 */
public abstract class BroadcastWatcher implements WatcherLifecycle {

    protected static String className;
    protected Context context;
    protected IntentFilter intentFilter;
    protected BroadcastReceiver receiver;

    /**
     * Both abstract factories run here, before the subclass constructor body executes.
     */
    public BroadcastWatcher(Context context) {
        className = getClass().getSimpleName();
        this.context = context;
        intentFilter = createIntentFilter();
        receiver = createReceiver();
    }

    @Override
    public void register() {
        // A null receiver skips the call; any exception from registration is caught and discarded,
        // so register() does not propagate it.
        if (receiver != null) {
            try {
                context.registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void unregister() {
        if (receiver != null) {
            try {
                // The platform throws IllegalArgumentException when the receiver was never
                // registered; that exception is swallowed here.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * create intent filter
     */
    protected abstract IntentFilter createIntentFilter();

    /**
     * create broadcast receiver
     */
    protected abstract BroadcastReceiver createReceiver();

}
