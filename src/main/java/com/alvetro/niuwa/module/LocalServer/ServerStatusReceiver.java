/*
 * Carries local-server state through LocalBroadcastManager: static helpers broadcast a command
 * code, and a registered instance turns that code back into a method call. Start sets
 * MyApplication.initLocalServer and posts a game-show event on the RxBus after 500 ms.
 * Already-started shows a toast and posts the event at once, and stop clears the flag. An instance
 * receives broadcasts only between register() and unRegister() on its context.
 */
package com.alvetro.niuwa.module.LocalServer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SimpleEvent;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;

/**
 * <p>Broadcast status.</p>
 */
public class ServerStatusReceiver extends BroadcastReceiver implements PrepareInteractResView.CallBack {

    public static final String TAG = ServerStatusReceiver.class.getSimpleName();
    /**
     * Shared by the sender intent and the receiver filter; LocalBroadcastManager delivers it only
     * within this process.
     */
    private static final String ACTION = "com.yanzhenjie.andserver.receiver";
    private static final String CMD_KEY = "CMD_KEY";
    /**
     * Command codes sent in the CMD_KEY extra; none of them is 0, the default read when the extra
     * is missing.
     */
    private static final int CMD_VALUE_START = 1;
    private static final int CMD_VALUE_STARTED = 2;
    private static final int CMD_VALUE_STOP = 3;

    public static void serverStart(Context context) {
        sendBroadcast(context, CMD_VALUE_START);
    }

    public static void serverHasStarted(Context context) {
        sendBroadcast(context, CMD_VALUE_STARTED);
    }


    public static void serverStop(Context context) {
        sendBroadcast(context, CMD_VALUE_STOP);
    }

    //use CoreService
    private static void sendBroadcast(Context context, int cmd) {
        Intent broadcast = new Intent(ACTION);
        broadcast.putExtra(CMD_KEY, cmd);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * Context used to register, to read strings and to show the toast.
     */
    private Context mContext;

    public ServerStatusReceiver(Context context) {
        mContext = context;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(ACTION);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this, filter);
    }

    public void unRegister() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION.equals(action)) {
            // A missing or unknown code falls through to the default branch and does nothing.
            int cmd = intent.getIntExtra(CMD_KEY, 0);
            switch (cmd) {
                case CMD_VALUE_START:
                    serverStart();
                    break;
                case CMD_VALUE_STARTED:
                    serverHasStarted();
                    break;
                case CMD_VALUE_STOP:
                    serverStop();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the flag that CoreService's error handler checks before asking for a restart, then
     * schedules showGame.
     */
    public void serverStart() {
        MyApplication.initLocalServer = true;
        String result = mContext.getString(R.string.server_start_succeed);
        String ip = NetworkUtil.getLocalIpAddress();
        if (!TextUtils.isEmpty(ip)) {
            result = result +
                    "\nhttp://" + ip + ":8080/" +
                    "\nhttp://" + ip + ":8080/login" +
                    "\nhttp://" + ip + ":8080/upload" +
                    "\nhttp://" + ip + ":8080/index" +
                    "\nhttp://" + ip + ":8080/error.html" +
                    "\nhttp://" + ip + ":8080/login.html" +
                    "\nhttp://" + ip + ":8080/image/image.jpg";
        }
        // The Handler binds to the current thread's Looper; LocalBroadcastManager calls onReceive
        // on the main thread, so showGame runs there 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGame();
            }
        }, 500);
    }

    public void showGame(){
        // Posts a SimpleEvent whose code RxBus subscribers match in order to show the game.
        RxBus.getInstance().post(new SimpleEvent(4136));
    }

    /**
     * Unlike serverStart, leaves initLocalServer unchanged and posts the event without delay.
     */
    public void serverHasStarted() {
        Toast.makeText(mContext, R.string.server_started, Toast.LENGTH_SHORT).show();
        showGame();
    }

    public void serverStop() {
        MyApplication.initLocalServer = false;
    }

    /**
     * The PrepareInteractResView.CallBack methods give fixed answers (visible and paid true,
     * stopped false), and the other methods do nothing.
     */
    @Override
    public boolean isInteractCourseFragmentVisible() {
        return true;
    }

    @Override
    public void exitCurrentSubCourse() {

    }

    @Override
    public void enableInnerContainer() {

    }

    @Override
    public boolean hasCoursePay() {
        return true;
    }

    @Override
    public boolean hasStop() {
        return false;
    }
}
