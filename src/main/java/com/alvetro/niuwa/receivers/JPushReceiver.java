/*
 * Dispatches broadcasts from the JPush SDK by action. Received notifications are counted as an
 * Umeng event and relayed to registered listeners. Opened notifications are reported back to JPush
 * and turned into a deep link from the "url" field of their extras JSON. Connection changes
 * re-init or refresh push through UserInfoManager. Listeners live in a static list, so registering
 * through the static methods works whichever receiver instance the system creates.
 */
package com.alvetro.niuwa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alvetro.niuwa.common.util.ActivityStack;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    public static final String EXTRAS_KEY = "extras";

    /**
     * Static, so registrations outlive any receiver instance; a listener stays referenced until
     * removeNotifyListener is called.
     */
    static List<PushNotifyListener> listeners = new ArrayList<>();

    /**
     * Reads the notification id as an int and the connection flag as a boolean, since
     * Bundle.getString returns null for values that are not strings; every other key is read as a
     * string. Example: NOTIFICATION_ID 7 yields "\nkey:cn.jpush.android.NOTIFICATION_ID, value:7".
     */
    private static String dumpBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    public static void addNotifyListener(PushNotifyListener listener) {
        // contains uses equals, so a listener already present is not added a second time.
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeNotifyListener(PushNotifyListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                handleMessageReceived(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                // Each received notification logs one "Notification View" analytics event before
                // the listeners are told.
                MobclickAgent.onEvent(context, "Notification View");
                notifyNotificationListeners();
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                // The open is reported to JPush with the message id before any routing.
                JPushInterface.reportNotificationOpened(context, bundle.getString("cn.jpush.android.MSG_ID"));
                //读取所有的字段
                readPushFields(bundle);
                //读取extra中的url
                String extrasString = bundle.getString("cn.jpush.android.EXTRA");
                // Nothing is routed or opened when the extras string is null or empty.
                if (!TextUtils.isEmpty(extrasString)) {
                    String url = null;
                    if (!TextUtils.isEmpty(extrasString)) {
                        try {
                            // Any parse failure is swallowed and leaves url null, so the router
                            // below may receive null. This includes a missing "url" key, because
                            // JSONObject.get throws for it.
                            JSONObject jsonObject = new JSONObject(extrasString);
                            if (jsonObject != null && jsonObject.length() > 0) {
                                // String.valueOf turns a non-string value into its text; for
                                // example, the number 42 becomes "42".
                                url = String.valueOf(jsonObject.get("url"));
                            }
                        } catch (Exception ex) {
                        }
                    }

                    DeepLinkRouter.onUrlReceived(url);

                    //打开推送对应的Activity
                    Intent mintent = new Intent(context, MainActivity.class);
                    if (!TextUtils.isEmpty(url)) {
                        // The URL reaches MainActivity under the "rid" extra only when it is
                        // non-empty.
                        mintent.putExtra("rid", url);
                    }
                    // NEW_TASK is required to start an activity from a receiver's context;
                    // CLEAR_TOP brings an existing main screen forward instead of stacking another
                    // one.
                    mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mintent.setAction(Intent.ACTION_VIEW);
                    // When the main screen is already in the activity stack, the intent goes to
                    // DeepLinkRouter instead of being started directly.
                    if (ActivityStack.getInstance().containsMainActivity()) {
                        DeepLinkRouter.routeIntent(mintent, context, null);
                    } else {
                        context.startActivity(mintent);
                    }
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                // 富推送回调不做处理
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // A missing extra reads as false, which takes the re-init branch.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);

                if (!connected) {
                    UserInfoManager.getInstance().initPush();
                } else {
                    UserInfoManager.getInstance().refreshPush();
                }


            }
        }
    }

    private void readPushFields(Bundle bundle) {
        String extrasPUSH_ID = bundle.getString("cn.jpush.android.PUSH_ID");
        String extrasALERT = bundle.getString("cn.jpush.android.ALERT");
        String extrasEXTRA = bundle.getString("cn.jpush.android.EXTRA");
        String extrasNOTIFICATION_ID = bundle.getString("cn.jpush.android.NOTIFICATION_ID");
        String extrasNOTIFICATION_CONTENT_TITLE = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String extrasMSG_ID = bundle.getString("cn.jpush.android.MSG_ID");
    }

    private void handleMessageReceived(Context context, Bundle bundle) {
    }

    /**
     * Listeners are called in registration order from the shared static list.
     */
    private void notifyNotificationListeners() {
        for (PushNotifyListener listener : listeners) {
            listener.onNotifyReceived();
        }
    }

    public interface PushNotifyListener {

        void onNotifyReceived();

    }

}
