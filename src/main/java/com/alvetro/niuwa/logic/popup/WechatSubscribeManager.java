/*
 * Drives the WeChat one-time subscribe-message flow for a scene supplied by a PopupAction
 * listener. subscribe() shows an intro gift popup or a confirm dialog, or sends a
 * SubscribeMessage.Req straight to the WeChat app. When WeChat reports success,
 * handleSubscribeSuccess() records the scene in preferences and in subscribedScenes, brings the
 * app's task forward and posts the openid and scene to the server. A non-null server reply then
 * shows a dialog that offers to open WeChat. A listener must be set before subscribe() does
 * anything, and reset() clears it together with the recorded preference keys.
 */
package com.alvetro.niuwa.logic.popup;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.ActivityStack;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.dialog.StandPopup;
import com.alvetro.niuwa.dialog.WechatConfirmDialog;
import com.alvetro.niuwa.dialog.WechatSubscriberPopup;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.WechatSubscribeTemplete;
import com.alvetro.niuwa.logic.screenshot.TopActivityHolder;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class WechatSubscribeManager {
    private static final String TAG = WechatSubscribeManager.class.getSimpleName();
    /**
     * Created on the first getInstance() call and returned by every later call.
     */
    public static WechatSubscribeManager instance = null;

    /**
     * Popup content (thmb image, hint and button text) read by showWeChatGiftDialog; while it is
     * null the gift popup is never shown.
     */
    public GlobeTemplate.Subscribe template;
    private IWXAPI wxApi;
    /**
     * Holds the network call made by requestSubscribe, always reached through
     * ensureSubscriptions().
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Supplies the scene id, template id, dialogs and tracking hooks; subscribe() does nothing
     * while it is null.
     */
    private PopupAction listener;
    /**
     * Throttles subscribe() so a rapid repeat call returns before any tracking or dialog.
     */
    private ClickManager throttle = new ClickManager();

    /**
     * Scene ids marked as subscribed since the last reset(); reset() uses them to remove the
     * matching preference keys.
     */
    private Set<String> subscribedScenes = new HashSet<>();

    private WechatSubscribeManager() {
    }

    /**
     * Passes the current holder through RxUtils.ensureSubscriber and keeps whatever it returns, so
     * requestSubscribe always adds to that returned holder.
     */
    private rx.subscriptions.CompositeSubscription ensureSubscriptions() {
        subscriptions = RxUtils.ensureSubscriber(subscriptions);
        return subscriptions;
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public synchronized static WechatSubscribeManager getInstance() {
        if (instance == null) {
            instance = new WechatSubscribeManager();
        }
        return instance;
    }

    public void setListener(PopupAction mWxSubscriber) {
        listener = mWxSubscriber;
    }

    /**
     * With directSubscribe true the request goes to WeChat, or to the confirm dialog if the scene
     * was authorized before. With false an intermediate popup is shown first and a preference
     * records that it was shown.
     */
    public void subscribe(boolean directSubscribe) {
        if (throttle.isFastClick()) {
            return;
        }

        if (listener != null) {
            listener.trackClick();
            if (directSubscribe) {
                // Only the direct path checks for the WeChat app; the gift popup reaches this
                // check later because its button calls subscribe(true).
                if (getWxApi().isWXAppInstalled()) {
                    // Authorization is stored under the scene id string itself, so scene 1001 uses
                    // the key "1001", the same key handleSubscribeSuccess writes.
                    boolean hasAuthorized = PrefsUtils.getBoolean(listener.getSceneId(), false);
                    if (hasAuthorized) {
                        showAcquireDialog();
                    }else {
                        sendSubscribeRequest(listener.getTemplateId(), listener.getSceneId());
                    }

                }else {
                    notifyWeChatMissing();
                }
            }else {
                boolean hasAuthorized = PrefsUtils.getBoolean(listener.getSceneId(), false);
                if (hasAuthorized) {
                    showAcquireDialog();
                }else {
                    showWeChatGiftDialog();
                }

                // Written whichever dialog was chosen, even when template is null and the gift
                // popup was therefore not shown.
                PrefsUtils.putBooleanAsync("PREFS_KEY_HAS_WECHAT_SUBSCRIBE_DIALOG_SHOW", true);
            }


        }

    }

    /**
     * Shows the popup on the current top activity; its button dismisses the popup and re-enters
     * subscribe(true), which passes through the click throttle again.
     */
    private void showWeChatGiftDialog() {
        if (template != null) {
            final Activity topActivity = TopActivityHolder.getInstance().getTopActivity();

            AnalyticsTracker.getInstance().trackEvent("WeChat Gift Dialog");
            final WechatSubscriberPopup dialog = new WechatSubscriberPopup(topActivity);
            dialog.setCancelableOutside(true);
            dialog.setClickListener(new WechatSubscriberPopup.ButtonClickListener() {
                @Override
                public void onBtnClick() {
                    AnalyticsTracker.getInstance().trackEvent("WeChat Gift Dialog Click");
                    dialog.dismiss();
                    subscribe(true);
                }
            });
            dialog.loadShareImage(template.thmb);
            dialog.setContent(template.hint);
            dialog.setShareButtonText(template.text);
            dialog.show();
        }
    }

    /**
     * Confirm and re-acquire both dismiss the dialog and send the same subscribe request; the
     * listener is read again when the button is pressed.
     */
    private void showAcquireDialog() {
        if (listener != null) {
            final WechatConfirmDialog acquireDialog = listener.createWaitDialog();
            acquireDialog.setClickListener(new WechatConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    acquireDialog.dismiss();
                    sendSubscribeRequest(listener.getTemplateId(), listener.getSceneId());
                }

                @Override
                public void onReAcquire() {
                    acquireDialog.dismiss();
                    sendSubscribeRequest(listener.getTemplateId(), listener.getSceneId());
                }
            });
            acquireDialog.show();
        }
    }

    /**
     * 设置完提醒后的弹层设计
     */
    private void showOpenWeChatDialog() {
        // The tip dialog appears after the server accepts the subscription; its button opens
        // WeChat, or shows the client-unavailable string through SystemMsgService if WeChat is not
        // installed.
        if (listener != null) {
            final StandPopup dialog = listener.createTipsDialog();
            dialog.setClickListener(new StandPopup.ButtonClickListener() {
                @Override
                public void onBtnClick() {
                    dialog.dismiss();

                    if (getWxApi().isWXAppInstalled()) {
                        getWxApi().openWXApp();
                    }else {
                        SystemMsgService.show(AppContext.getContext().getResources().getString(R.string.ssdk_wechat_client_inavailable));
                    }

                }
            });
            dialog.show();
        }
    }


    /**
     * Posts the openid and scene id as a JSON body on an io thread and handles the reply on the
     * main thread, so onNext can show a dialog directly.
     */
    private void requestSubscribe(String openId, String mSceneid) {
        WechatSubscribeTemplete templete = new WechatSubscribeTemplete();
        templete.openid = openId;
        templete.sceneid = mSceneid;

        ensureSubscriptions().add(ApiClient.getInstance().apiService().postWechatSubscribe(buildRequestBody(templete)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // The Subscriber is untyped, so the response is cast to WechatSubscribeTemplete
                // here.
                onSubscribeResult((WechatSubscribeTemplete)o);
            }

            public void onSubscribeResult(WechatSubscribeTemplete result) {
                if (listener != null) {
                    // Success is tracked for every reply, but only a non-null result shows the
                    // open-WeChat dialog.
                    listener.trackSuccess();
                }

                if (result != null) {
                    // 引导去微信中查收公众号回复
                    showOpenWeChatDialog();
                }
            }
        }));
    }

    private void notifyWeChatMissing() {
        if (listener != null) {
            listener.onWechatNotInstalled();
        }
    }

    /**
     * The scene id must be a decimal integer string: "1001" becomes 1001, while a non-numeric id
     * makes Integer.valueOf throw NumberFormatException.
     */
    private void sendSubscribeRequest(String mTempleteid, String mSceneid) {
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = Integer.valueOf(mSceneid);
        req.templateID = mTempleteid;
        getWxApi().sendReq(req);
    }

    /**
     * Created on first use with the application context and the app id from WXEntryActivity, then
     * reused.
     */
    private IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(AppContext.getContext(), WXEntryActivity.WEI_XIN_LOGIN_APP_ID);
        }

        return wxApi;
    }

    /**
     * Called with WeChat's response after the user accepts. The scene is stored as its decimal
     * string so later subscribe() calls skip straight to the confirm dialog, and the server
     * request is sent last.
     */
    public void handleSubscribeSuccess(SubscribeMessage.Resp resp) {
        // 更新本地缓存
        PrefsUtils.putBooleanAsync(resp.scene+"", true);
        subscribedScenes.add(resp.scene+"");
        bringAppToFront();
        AnalyticsTracker.getInstance().trackEvent("WeChat Reminder Success");

        requestSubscribe(resp.openId, String.valueOf(resp.scene));
    }

    /**
     * The user left the WeChat page without accepting; the app is only returned to the foreground,
     * with no preference change.
     */
    public void handleSubscribeDismiss(SubscribeMessage.Resp resp) {
        bringAppToFront();

    }

    private RequestBody buildRequestBody(WechatSubscribeTemplete data) {
        String json = JsonHelper.toJson(data);
        return JsonRequestBodies.toJsonBody(json);
    }

    /**
     * MainActivity's task is moved forward only when the top task reported by ActivityManager
     * belongs to this package.
     */
    private void bringAppToFront() {
        Context context = AppContext.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    MainActivity activity = ActivityStack.getInstance().getMainActivity();
                    if (activity != null) {
                        // MOVE_TASK_WITH_HOME also brings the home screen up underneath the moved
                        // task.
                        am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                    }
                }
            }
        }
    }

    /**
     * Removes the preference key of every scene recorded since the last reset, then drops template
     * and listener, so subscribe() does nothing until a new listener is set.
     */
    public void reset() {
        Iterator<String> iterator = subscribedScenes.iterator();
        while (iterator.hasNext()) {
            PrefsUtils.removeKey(iterator.next());
        }

        template = null;
        listener = null;
        subscribedScenes.clear();
    }
}
