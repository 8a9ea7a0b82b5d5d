/*
 * Shows short text messages through a MessageNotifier that the service owns. Static helpers start
 * the service with the text in the "content" extra, or stop it, and onStartCommand passes any
 * non-empty text to showMessage. The first message creates and starts a notifier. While that
 * notifier is alive, later messages go through MessageHandler with a 500 ms delay and are shown by
 * the same notifier. When the notifier reports onMessageFinished, the reference is cleared, so the
 * next message creates a fresh notifier.
 */
package com.alvetro.niuwa.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.CrashReporter;

import java.lang.ref.WeakReference;

public class SystemMsgService extends Service implements MessageNotifier.ServiceCallback{

    private static final String TAG = SystemMsgService.class.getSimpleName();

    private static final String CMD_KEY = "cmd";
    private static final String CONTENT_KEY = "content";

    public static final int WHAT_SHOW_MESSAGE = 0x1000;
    private static final String WEAK_LOCK_KEY = "weak-lock";

    /**
     * Exceptions from startService are logged to CrashReporter and not rethrown.
     */
    public static void show(String msg) {
        Intent intent = new Intent(AppContext.getContext(), SystemMsgService.class);
        intent.putExtra(CONTENT_KEY, msg);

        try {
            AppContext.getContext().startService(intent);
        }
        catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static void showResource(int resId) {
        Intent intent = new Intent(AppContext.getContext(), SystemMsgService.class);
        // The resource string is resolved before the intent is sent, so the service receives only
        // plain text.
        intent.putExtra(CONTENT_KEY, AppContext.getContext().getString(resId));

        try {

            AppContext.getContext().startService(intent);
        }
        catch (Exception e) {

            CrashReporter.logException(e);
        }
    }

    public static void stopMessages() {
        Intent intent = new Intent(AppContext.getContext(), SystemMsgService.class);
        try {

            AppContext.getContext().stopService(intent);
        }
        catch (Exception e) {

            CrashReporter.logException(e);
        }
    }


    /**
     * Starts the service twice: once plainly, then through
     * WakefulBroadcastReceiver.startWakefulService with a copy of the caller's extras plus
     * WEAK_LOCK_KEY set to true; onStartCommand reads only "content" from those extras.
     */
    public static void startWakefully(Context ctx, Intent intent) {

        Intent serviceIntent = new Intent(ctx, SystemMsgService.class);
        try {
            ctx.startService(serviceIntent);
        } catch (Exception e) {

            CrashReporter.logException(e);
        }

        Intent myIntent = new Intent(ctx, SystemMsgService.class);
        myIntent.putExtras(intent);
        myIntent.putExtra(WEAK_LOCK_KEY, true);
        WakefulBroadcastReceiver.startWakefulService(ctx, myIntent);
    }

    private MessageNotifier notifier;

    private MessageHandler handler;

    private CharSequence currentContent = null;

    private static class MessageHandler extends Handler {

        /**
         * The reference is weak so a queued delayed message does not keep a destroyed service
         * reachable; dispatchMessage drops messages once the service is gone.
         */
        WeakReference<SystemMsgService> serviceRef;

        public MessageHandler(SystemMsgService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (serviceRef == null || serviceRef.get() == null) {
                return;
            }

            // Only WHAT_SHOW_MESSAGE is handled here; other messages fall through to normal
            // Handler dispatch.
            switch (msg.what) {
                case WHAT_SHOW_MESSAGE:
                    try {
                        CharSequence content = (CharSequence) msg.obj;
                        // The notifier is checked again because it may have finished and been
                        // cleared during the 500 ms delay, in which case the message is dropped.
                        if (serviceRef.get() != null
                                && serviceRef.get().notifier != null
                                && !TextUtils.isEmpty(content)) {
                            serviceRef.get().notifier.show(content);
                        }
                    }
                    catch (Exception ignored) {
                        CrashReporter.logException(ignored);
                    }


                    break;
                default:
                    super.dispatchMessage(msg);
            }
        }
    }

    public SystemMsgService() {
    }

    @Override
    public void onCreate() {
        handler = new MessageHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentContent = null;

        // Detaching the callback stops a notifier that is still running from calling
        // onMessageFinished on a destroyed service.
        if (notifier != null) {
            notifier.setCallback(null);
            notifier = null;
        }
    }

    /**
     *
     * @param intent
     *            包含内容等的Intent.
     * @param flags
     *            附加数据. 可能是 0 其他可能的 SYSTEM, such as START_FLAG_REDELIVERY
     *            or START_FLAG_RETRY.
     * @param startId
     *            启动的标识ID
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            final String content = intent.getStringExtra(CONTENT_KEY);
            if (!TextUtils.isEmpty(content)) {
                showMessage(content);
            }

        }

        // Sticky, so the system may restart the service with a null intent, which the check above
        // ignores.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showMessage(CharSequence content) {

        if (content != null) {
            currentContent = content;
            if (notifier != null) {
                Message msg = Message.obtain();
                msg.what = WHAT_SHOW_MESSAGE;
                msg.obj = content;
                // Example: two messages that arrive while a notifier runs are each posted 500 ms
                // after they arrive and are shown by the existing notifier in arrival order.
                handler.sendMessageDelayed(msg, 500);
            }
            else {
                // The first message goes straight to the constructor, so it appears without the
                // delay.
                notifier = new MessageNotifier(getApplication(), content);
                notifier.setCallback(this);
                notifier.start();
            }
        }

    }

    @Override
    public void onMessageFinished() {
        // Called by the notifier when it finishes; clearing it sends the next showMessage down the
        // branch that creates a new notifier.
        currentContent = null;
        notifier = null;
    }
}
