/*
 * Samples this app's network byte counters once a second on a Timer started in onCreate, and once
 * more in onDestroy before stopping the timer. Each sample stores the sent and received totals for
 * the app's uid in txBytes and rxBytes and reads the active network. The first readings also seed
 * lastTxBytes and lastRxBytes. The carrier name is read once, at creation.
 */
package com.alvetro.niuwa.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

public class TrafficCounterService extends Service {

    private final static String TAG = TrafficCounterService.class.getSimpleName();

    private static final int UPDATE_INTERVAL_MS = 1000;
    private TimerTask timerTask;

    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;
    private NetworkInfo networkInfo;

    private long txBytes;
    private long rxBytes;
    private long lastTxBytes;
    private long lastRxBytes;

    private int uid;

    private Timer timer;
    private String operatorName;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // If the package lookup fails, uid stays 0 and the counters are read for that uid.
            appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            uid = appInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                updateTrafficStats();
            }
        };
        if (timer != null && timerTask != null) {
            // The current and last fields all start from the same first reading.
            lastTxBytes = txBytes = TrafficStats.getUidTxBytes(uid);
            lastRxBytes = rxBytes = TrafficStats.getUidRxBytes(uid);

            // A delay of 0 runs the first update at once; the TimerTask runs on the Timer's own
            // thread, not the main thread.
            timer.schedule(timerTask, 0, UPDATE_INTERVAL_MS);

            operatorName = telephonyManager.getNetworkOperatorName();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public void onDestroy() {
        // Takes one final reading before the timer is cancelled.
        updateTrafficStats();

        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            // cancel stops further runs; purge removes the cancelled task from the timer's queue.
            timer.cancel();
            timer.purge();
        }
    }

    private void updateTrafficStats() {

        // TrafficStats gives running totals for the uid, not the traffic since the previous
        // sample.
        txBytes = TrafficStats.getUidTxBytes(uid);
        rxBytes = TrafficStats.getUidRxBytes(uid);

        networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            String networkName = networkInfo.getTypeName();
            if (networkName.equalsIgnoreCase("MOBILE")) {
            }
        }
    }
}
