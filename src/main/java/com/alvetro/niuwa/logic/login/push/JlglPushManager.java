/*
 * Picks one of two push services for the device and keeps it in line with a stored on/off
 * preference. It also manages the Mi push alias and topic subscriptions. init branches on
 * SystemUtils.isMiui(): when it is true, JPush is stopped and Mi push is registered; otherwise Mi
 * push is paused and JPush is set up. applyPushSwitch then applies the PUSH_ENABLE preference. The
 * later calls branch on the same check, so they act on the service init chose. Topics are a "U"
 * prefix plus the user's created date and a "B" prefix plus the age bracket of the chosen baby.
 * The static initialized flag, set by enableAndSubscribe, gates resubscribeTopics.
 */
package com.alvetro.niuwa.logic.login.push;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 推送服务管理类
 * 初始化
 * 注册
 * 暂停
 * 恢复
 * </p>
 */
public class JlglPushManager {

    public static String TAG = JlglPushManager.class.getSimpleName();

    /**
     * Set to true only by enableAndSubscribe and never reset here, so once set, resubscribeTopics
     * keeps working for the rest of the process.
     */
    private static boolean initialized = false;

    /**
     * Selects which service applyPushSwitch toggles; each constant carries a fixed code, 0 for
     * JPUSH and 1 for MIPUSH.
     */
    public enum Push {
        JPUSH(0),
        MIPUSH(1);

        public int code;

        Push(int code) {
            this.code = code;
        }
    }

    /**
     * 初始化推送服务
     * @param context 上下文对象
     */
    public static void init(Context context) {
        // UnsatisfiedLinkError and ExceptionInInitializerError are Errors, not Exceptions, so they
        // need their own catch clauses; listing them keeps a failed native load or SDK static
        // setup from escaping init.
        try {
            // The service not chosen is stopped or paused first, then the chosen one is started;
            // applyPushSwitch runs last, so a stored preference of false still wins over the
            // resumePush inside initJPush.
            if (SystemUtils.isMiui()) {
                //提前停止极光推送
                JPushInterface.stopPush(context);
                registerMiPush(context);
                applyPushSwitch(Push.MIPUSH);
            } else {
                //提前停止小米推送
                MiPushClient.pausePush(AppContext.getContext(), null);
                initJPush(context);
                applyPushSwitch(Push.JPUSH);
            }
        } catch (UnsatisfiedLinkError e) {
            CrashReporter.logException(e);
        } catch (ExceptionInInitializerError e) {
            CrashReporter.logException(e);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * 获取推送服务注册状态
     * @return 注册状态
     */
    public static boolean isRegistered() {
        // Checks whichever service init would have chosen for this device.
        return SystemUtils.isMiui() ? isMiPushRegistered() : isJPushRegistered();
    }

    /**
     * 获取极光推送注册状态
     * @return 注册状态
     */
    private static boolean isJPushRegistered() {
        // Needs both conditions: after stopPush a registration id can still be present, yet this
        // returns false.
        return !JPushInterface.isPushStopped(AppContext.getContext())
                && !TextUtils.isEmpty(JPushInterface.getRegistrationID(AppContext.getContext()));
    }

    /**
     * 获取小米推送注册状态
     * @return 注册状态
     */
    public static boolean isMiPushRegistered() {
        MiPushClient.getRegId(AppContext.getContext());
        // Only the reg id is checked; unlike the JPush check, a paused Mi push still counts as
        // registered.
        return !TextUtils.isEmpty(MiPushClient.getRegId(AppContext.getContext()));
    }

    /**
     * 消息推送
     * @param push
     */
    public static void applyPushSwitch(Push push) {
        try {
            // The preference defaults to true, so with no saved value the chosen service is
            // resumed. When it is false, JPush is stopped while Mi push is only paused.
            boolean isPushEnable = PrefsUtils.getBoolean("PUSH_ENABLE", true);
            switch (push) {
                case JPUSH:
                    if (isPushEnable) {
                        JPushInterface.resumePush(AppContext.getContext());
                    } else {
                        JPushInterface.stopPush(AppContext.getContext());
                    }
                    break;
                case MIPUSH:
                    if (isPushEnable) {
                        MiPushClient.resumePush(AppContext.getContext(), null);
                    } else {
                        MiPushClient.pausePush(AppContext.getContext(), null);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Acts only on this device's service and does not write PUSH_ENABLE, so a later init or
     * applyPushSwitch restores the preferred state.
     */
    public static void stopPush(Context context) {
        try {
            if (SystemUtils.isMiui()) {
                MiPushClient.pausePush(context, null);
            } else {
                JPushInterface.stopPush(context);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Like stopPush, this ignores PUSH_ENABLE and resumes even if the user turned push off.
     */
    public static void resumePush(Context context) {
        try {
            if (SystemUtils.isMiui()) {
                MiPushClient.resumePush(context, null);
            } else {
                JPushInterface.resumePush(context);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    private static void registerMiPush(Context context) {
        String packageName = context.getApplicationInfo().packageName;
        String processName = SystemUtils.getProcessName(context.getApplicationContext());
        // The process name equals the package name only in the app's default process, so
        // registration happens there alone; the logger is set in every process.
        if (packageName.equals(processName)) {
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        setMiPushLogger(context);
    }

    /**
     * All three methods are empty, so any log output the Mi push SDK passes to this logger is
     * discarded.
     */
    private static void setMiPushLogger(Context context) {
        com.xiaomi.channel.commonutils.logger.LoggerInterface newLogger = new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
            @Override
            public void log(String s)
            {
            }

            @Override
            public void log(String s, Throwable throwable) {

            }

            @Override
            public void setTag(String s) {

            }

        };
        com.xiaomi.mipush.sdk.Logger.setLogger(context, newLogger);
    }


    /**
     * The alias is the stored user id; off MIUI, or with an empty id, nothing is sent.
     */
    public static void setMiPushAlias() {
        if (SystemUtils.isMiui()) {
            String userId = UserInfoManager.getInstance().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                MiPushClient.setAlias(AppContext.getContext(), userId, null);
            }
        }
    }

    public static String getMiPushRegId() {
        // Returns null off MIUI, and that null is what PushAliasManager reports as the Mi reg id
        // on those devices.
        return SystemUtils.isMiui() ? MiPushClient.getRegId(AppContext.getContext()) : null;
    }

    public static void resubscribeTopics() {
        if (SystemUtils.isMiui() && initialized) {
            subscribeTopics();
        }
    }

    /**
     * The flag is set before the login check, so a later resubscribeTopics works even if the user
     * was not logged in at this point.
     */
    public static void enableAndSubscribe() {
        initialized = true;
        if (SystemUtils.isMiui()) {
            boolean isLogin = UserInfoManager.getInstance().isLoggedIn();
            if (initialized && isLogin) {
                subscribeTopics();
            }
        }
    }

    /**
     * 向小米推送服务订阅消息
     */
    private static void subscribeTopics() {
        String userCreatedDate = UserInfoManager.getInstance().getCreatedDate();
        String childBirthday = DateUtils.getAgeBracket(UserInfoManager.getInstance().getChosenBabyBirthday());

        // The topics currently subscribed; they are sorted by prefix below so that only
        // same-prefix topics are replaced.
        List<String> topics = MiPushClient.getAllTopic(AppContext.getContext());

        ArrayList<String> oldUserTopics = new ArrayList<>();
        ArrayList<String> oldBabyTopics = new ArrayList<>();

        // With a null list, each new topic is subscribed and nothing is unsubscribed. An empty
        // list takes the branch below instead, and syncTopic then subscribes the new topic.
        if (topics != null) {
            for (int i = 0; i < topics.size(); i++) {
                String topic = topics.get(i);
                if (topic.startsWith("U")) {
                    oldUserTopics.add(topic);
                } else if (topic.startsWith("B")) {
                    oldBabyTopics.add(topic);
                }
                // These two exact values are unsubscribed whenever they appear. "U19700101" also
                // stays in oldUserTopics, so syncTopic may unsubscribe it again.
                if (topic.equals("19700101")) {
                    MiPushClient.unsubscribe(AppContext.getContext(), topic, null);
                } else if (topic.equals("U19700101")) {
                    MiPushClient.unsubscribe(AppContext.getContext(), topic, null);
                }
            }
            // Example: created date "20180101" becomes "U20180101"; with oldUserTopics
            // ["U20170101"], "U20180101" is subscribed and "U20170101" unsubscribed. An empty date
            // skips syncTopic, so old U topics stay subscribed.
            if (!TextUtils.isEmpty(userCreatedDate)) {
                userCreatedDate = "U" + userCreatedDate;
                syncTopic(oldUserTopics, userCreatedDate);
            }
            if (!TextUtils.isEmpty(childBirthday)) {
                childBirthday = "B" + childBirthday;
                syncTopic(oldBabyTopics, childBirthday);
            }
        } else {
            if (!TextUtils.isEmpty(userCreatedDate)) {
                MiPushClient.subscribe(AppContext.getContext(), "U" + userCreatedDate, null);
            }
            if (!TextUtils.isEmpty(childBirthday)) {
                MiPushClient.subscribe(AppContext.getContext(), "B" + childBirthday, null);
            }
        }
    }

    /**
     * Changes oldTopics in place. Example: oldTopics ["U20180101", "U20170101"] and topic
     * "U20180101" means "U20180101" is dropped from the list and not subscribed again, and
     * "U20170101" is unsubscribed.
     */
    private static void syncTopic(ArrayList<String> oldTopics, String topic) {
        if (oldTopics.contains(topic)) {
            oldTopics.remove(topic);
        } else {
            MiPushClient.subscribe(AppContext.getContext(), topic, null);
        }
        // remove above drops only the first match, so if the list held the new topic twice, its
        // second copy is unsubscribed here.
        for (String t : oldTopics) {
            MiPushClient.unsubscribe(AppContext.getContext(), t, null);
        }
    }

    /**
     * Uses the stored user id, not a parameter. If the list from getAllAlias is empty or lacks
     * that id, nothing is sent.
     */
    public static void unsetMiPushAlias() {
        if (SystemUtils.isMiui()) {
            String userId = UserInfoManager.getInstance().getUserId();
            if (!TextUtils.isEmpty(userId)) {

                //只有存在该userId才取消别名
                List<String> aliases = MiPushClient.getAllAlias(AppContext.getContext());
                if (!CollectionUtils.isEmpty(aliases)) {
                    if (aliases.contains(userId)) {
                        MiPushClient.unsetAlias(AppContext.getContext(), userId, null);
                    }
                }

            }
        }
    }

    private static void initJPush(Context context) {
        // The order is init, then debug mode from SdkConfig.TEST_MODE, then notification builders,
        // then resumePush. resumePush undoes an earlier stopPush, and init calls applyPushSwitch
        // afterwards, which may stop it again.
        JPushInterface.init(context);
        JPushInterface.setDebugMode(SdkConfig.TEST_MODE);
        setNotificationBuilders(context);
        JPushInterface.resumePush(context);
    }

    /**
     * 设置通知栏，默认样式
     * @param context
     */
    private static void setNotificationBuilders(Context context) {
        // Builder id 1 gets auto-cancel and the default sound; messages that name builder id 1 use
        // it, and all others use the plain default builder, which sets only the status bar icon.
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.icon_status_bar;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_SOUND;
        JPushInterface.setPushNotificationBuilder(1, builder);

        BasicPushNotificationBuilder builder2 = new BasicPushNotificationBuilder(context);
        builder2.statusBarDrawable = R.drawable.icon_status_bar;
        JPushInterface.setDefaultPushNotificationBuilder(builder2);
    }

    /**
     * 清除向小米推送服务订阅的所有消息
     */
    public static void clearMiPushTopics() {
        // Only on MIUI. Every topic in the returned list is unsubscribed, and a null or empty list
        // does nothing.
        if (SystemUtils.isMiui()) {
            List<String> topics = MiPushClient.getAllTopic(AppContext.getContext());
            if (!CollectionUtils.isEmpty(topics)) {
                for (String topic : topics) {
                    MiPushClient.unsubscribe(AppContext.getContext(), topic, null);
                }
            }
        }
    }
}
