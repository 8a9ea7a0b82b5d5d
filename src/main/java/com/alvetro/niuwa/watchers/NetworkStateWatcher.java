/*
 * Reports connectivity changes by listening for the connectivity-change broadcast and classifying
 * the current network with NetworkUtil.getNetworkType. After register(), each broadcast makes the
 * receiver query the network type from the delivering context and call one of three listener
 * methods. The watcher is reached through a weak reference, and the listener is read at delivery
 * time, so setListener can be called before or after registration.
 */
package com.alvetro.niuwa.watchers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.watchers.base.BroadcastWatcher;

import java.lang.ref.WeakReference;

public class NetworkStateWatcher extends BroadcastWatcher {
    public NetworkStateWatcher(Context context) {
        super(context);
    }

    /**
     * Read by the receiver on each broadcast; while it is null, changes are noticed but not
     * reported.
     */
    private NetworkStateListener listener;

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new InnerRecevier(this);
    }

    public void setListener(NetworkStateListener networkStateChangeListener) {
        listener = networkStateChangeListener;
    }

    public static class InnerRecevier extends BroadcastReceiver {
        private WeakReference<NetworkStateWatcher> watcherRef;

        public InnerRecevier(NetworkStateWatcher watcher) {
            watcherRef = new WeakReference<>(watcher);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The type is queried again on each broadcast rather than read from the intent, so
                // it reflects the state at delivery.
                int nType = NetworkUtil.getNetworkType(context);
                switch (nType) {
                    // No network maps to onConnectionLost, Wi-Fi to onWifiConnection and mobile to
                    // onNoneWifiConnection; any other value from getNetworkType falls to default
                    // and is ignored.
                    case NetworkUtil.TYPE_NONE:
                        if (isWatcherAlive() && watcherRef.get().listener != null) {
                            watcherRef.get().listener.onConnectionLost();
                        }
                        break;
                    case NetworkUtil.TYPE_WIFI:
                        if (isWatcherAlive() && watcherRef.get().listener != null) {
                            watcherRef.get().listener.onWifiConnection();
                        }
                        break;
                    case NetworkUtil.TYPE_MOBILE:
                        if (isWatcherAlive() && watcherRef.get().listener != null) {
                            watcherRef.get().listener.onNoneWifiConnection();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * True while the weak reference still points to a live watcher; it is checked before each
         * access to the listener.
         */
        private boolean isWatcherAlive() {
            return watcherRef != null && watcherRef.get() != null;
        }
    }

    public interface NetworkStateListener {
        void onConnectionLost();

        void onWifiConnection();

        void onNoneWifiConnection();
    }
}
