/*
 * Opens an in-app deep link from a service instead of an activity. launchActivity packs the target
 * into an intent with ACTION_LAUNCH_ACTIVITY and starts this service. onStartCommand then hands
 * that target to DeepLinkRouter together with the application context.
 */
package com.alvetro.niuwa.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;

public class DaemonLauncher extends Service {
    private static final String TAG = DaemonLauncher.class.getSimpleName();
    private static final String PACKAGE_PREFIX = "com.alvetro.niuwa.";

    public static final String EXTRA_TARGET = "EXTRA_TARGET";

    public static final String ACTION_LAUNCH_ACTIVITY = PACKAGE_PREFIX + "LAUNCH_ACTIVITY";

    /**
     * Any exception from startService is sent to CrashReporter and not rethrown, so the caller
     * gets no sign that the launch failed.
     */
    public static void launchActivity(String target) {
        Intent intent = new Intent(AppContext.getContext(), DaemonLauncher.class);
        intent.setAction(ACTION_LAUNCH_ACTIVITY);
        intent.putExtra(EXTRA_TARGET, target);

        try {
            AppContext.getContext().startService(intent);
        }
        catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The null check matters because START_STICKY lets the system restart the service with a
        // null intent; intents with any other action are ignored.
        if (intent != null && ACTION_LAUNCH_ACTIVITY.equals(intent.getAction())) {

            Context context = getApplication();

            if (context != null) {

                // A missing target extra gives null, and nothing is opened.
                String target = intent.getStringExtra(EXTRA_TARGET);

                if (target != null) {
                    DeepLinkRouter.open(context, target);
                }
            }
        }

        return START_STICKY;
    }
}
