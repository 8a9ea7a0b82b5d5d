/*
 * Runs push alias setup and device registration on a background thread. Each PushAliasManager
 * starts its own AliasWorker, a HandlerThread, and builds a Handler on its looper with the worker
 * as callback. requestSetAlias and registerDevice only enqueue a message;
 * AliasWorker.handleMessage does the work on the worker thread. The alias goes to Mi push through
 * JlglPushManager when SystemUtils.isMiui() is true, and to JPush otherwise. Device registration
 * sends a JSON body holding the device uuid, the alias and the active service's reg id through
 * ApiClient. The worker holds the manager weakly and reaches back to its handler to retry a
 * timed-out JPush alias.
 */
package com.alvetro.niuwa.logic.login.push;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.DeviceInfoTemplate;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;

import java.lang.ref.WeakReference;
import java.util.Set;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PushAliasManager {
    private static final String TAG = PushAliasManager.class.getSimpleName();
    /**
     * Field initialisers run before the constructor body, so the worker exists when start() is
     * called.
     */
    private AliasWorker worker = new AliasWorker(this);
    private Handler handler;


    public PushAliasManager() {
        worker.start();
        // getLooper() waits until the started thread has a looper, which is why start() must come
        // first; using the worker as callback makes handleMessage run on that thread.
        handler = new Handler(worker.getLooper(), worker);
    }

    private static final int MSG_SET_ALIAS = 0x1001;
    private static final int MSG_REGISTER_DEVICE = 0x1002;


    /**
     * Returns at once; the id travels in msg.obj and is read on the worker thread.
     */
    public void requestSetAlias(String jrsId) {
        Message msg = handler.obtainMessage(MSG_SET_ALIAS);
        msg.obj = jrsId;
        msg.sendToTarget();
    }


    public void registerDevice(String jrsId) {
        Message msg = handler.obtainMessage(MSG_REGISTER_DEVICE);
        msg.obj = jrsId;
        msg.sendToTarget();
    }

    /**
     * quit() also discards messages still queued, including a pending 60-second alias retry; after
     * it the looper no longer handles requests.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacks(null);
        }
        if (worker != null) {
            try {
                worker.quit();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }


    public static class AliasWorker extends HandlerThread implements Handler.Callback {

        static String THREAD_NAME = "push_register";
        private CompositeSubscription subscription;
        /**
         * Weak, so the worker thread does not keep the manager reachable; the retry path checks
         * get() for null before using it.
         */
        private WeakReference<PushAliasManager> outerRef;

        public AliasWorker(PushAliasManager outRef) {
            super(THREAD_NAME);
            outerRef = new WeakReference<>(outRef);
        }

        private CompositeSubscription getSubscription() {
            // The field is replaced with whatever RxUtils.ensureSubscriber returns, and
            // registerDevice's subscriber later unsubscribes that same field.
            subscription = RxUtils.ensureSubscriber(subscription);
            return subscription;
        }

        /**
         * Callback interface for deciding whether or not to process a message
         * before it is dispatched to the {@link Handler}. The callback can
         * prevent further processing of the message by returning <code>true</code>. To prevent
         * an infinite loop, you should only call sendMessage() if you know that the next
         * invocation of this method will return false.
         * <p>
         * Note that calling sendMessage() from this method has higher priority than the delayed
         * messages currently in the queue.
         *
         * @param msg A {@link Message Message} object
         * @return True if no further handling is desired
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    String jrsid = (String) msg.obj;
                    // On MIUI the id in the message is not used; JlglPushManager.setMiPushAlias
                    // reads the user id from UserInfoManager instead.
                    if (SystemUtils.isMiui()) {
                        setMiPushAlias(jrsid);
                    } else {
                        setAliasNow(jrsid);
                    }
                    break;
                case MSG_REGISTER_DEVICE:
                    String alias = (String) msg.obj;
                    registerDevice(alias);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, and a plain Handler
            // does nothing there.
            return false;
        }

        private void setAliasNow(final String jrsid) {
            // When isYulongOrZte() is true no alias is set, so no callback and no retry follow.
            if (!SystemUtils.isYulongOrZte()) {
                JPushInterface.setAliasAndTags(AppContext.getContext(), jrsid, null, aliasCallback);
            }
        }

        private void setMiPushAlias(String jrsid) {
            JlglPushManager.setMiPushAlias();
        }

        private final TagAliasCallback aliasCallback = new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // Code 0 and the default case only build a log string; only 6002 leads to a retry.
                switch (code) {
                    case 0:
                        String logs = "Set tag and alias success, alias = " + alias;
                        break;
                    case 6002:
                        logs = "Failed to set alias and tags due to timeout. Try again after 60s. " + "alias = " + alias;
                        if (NetworkUtil.isNetworkAvailable()) {
                            if (null != outerRef && null != outerRef.get()) {
                                // Re-posts MSG_SET_ALIAS with the alias from the callback after
                                // 60,000 ms, only with network available and the manager still
                                // reachable. There is no retry count, so each new 6002 schedules
                                // another attempt.
                                outerRef.get().handler.sendMessageDelayed(outerRef.get().handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                            }
                        }
                        break;
                    default:
                        logs = "Failed with errorCode = " + code + ", alias = " + alias;
                        break;
                }
            }
        };

        private RequestBody buildDeviceInfoBody(String uid, String alias, String jpushRegId, String mipushRegId, String channel) {

            DeviceInfoTemplate deviceInfoParams = new DeviceInfoTemplate();
            deviceInfoParams._id = uid;
            deviceInfoParams.alias = alias;
            deviceInfoParams.tags = channel;

            deviceInfoParams.regid = new DeviceInfoTemplate.RegIdPart();
            // 根据是否是miui系统决定上报小米推送还是极光推送的 regid
            if (SystemUtils.isMiui()) {
                deviceInfoParams.regid.jpush = null;
                deviceInfoParams.regid.mipush = mipushRegId;
            } else {
                deviceInfoParams.regid.jpush = jpushRegId;
                deviceInfoParams.regid.mipush = null;
            }

            String json = JsonHelper.toJson(deviceInfoParams);
            RequestBody requestBody = JsonRequestBodies.toJsonBody(json);
            return requestBody;
        }


        private void registerDevice(String jrsid) {

            // Both reg ids are fetched, and buildDeviceInfoBody keeps only the one for this
            // device. The channel argument is null, so tags is sent as null.
            RequestBody body = buildDeviceInfoBody(SystemUtils.getDeviceUuid(), jrsid, JPushInterface.getRegistrationID(AppContext.getContext()), JlglPushManager.getMiPushRegId(), null);
            // The request runs on the io scheduler and is observed on the main thread;
            // handleResult ignores the response, and either ending unsubscribes the shared
            // subscription.
            getSubscription().add(ApiClient.getInstance().apiService().updateDeviceInfo(body)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        public void handleResult(Void var) {}

                        @Override
                        public void onCompleted() {
                            RxUtils.unsubscribeSafely(subscription);
                        }

                        @Override
                        public void onError(Throwable e) {
                            RxUtils.unsubscribeSafely(subscription);

                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((Void) o);
                        }
                    }));

        }

    }
}
