package com.alvetro.niuwa.module.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.json.TVLoginModel;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.zxing.ScanInternalWebActivituy;
import com.alvetro.niuwa.module.zxing.activity.CaptureActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts on what the me tab's scan read: a web address opens in ScanInternalWebActivituy, any other
 * code is a TV sign-in code, which is confirmed for the signed-in account.
 */
public class ScanResult {

    /**
     * The activity that both starts the web screen and supplies the result intent; subscriptions
     * are the caller's set, not owned here.
     */
    private final Activity mActivity;
    private final CompositeSubscription mSubscriptions;

    public ScanResult(Activity activity, CompositeSubscription subscriptions) {
        mActivity = activity;
        mSubscriptions = subscriptions;
    }

    public void onResult(Intent data) {
        // Null data or a missing or empty result string returns silently.
        String code = data == null ? null : data.getStringExtra(CaptureActivity.KEY_RESULT);
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (code.startsWith("http://") || code.startsWith("https://")) {
            Intent intent = new Intent(mActivity, ScanInternalWebActivituy.class);
            intent.putExtra(InternalWebActivity.KEY_URL, code);
            mActivity.startActivity(intent);
            return;
        }
        // Runs on the IO scheduler and reports back on the main thread.
        mSubscriptions.add(ApiClient.getInstance().apiService().fetchTvLoginModel(code)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TVLoginModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The server's own message is shown when the error can be parsed;
                        // otherwise a generic failure text is shown.
                        ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                        if (rsp != null) {
                            SystemMsgService.show(rsp.msg);
                        } else {
                            SystemMsgService.showResource(R.string.tv_login_failed);
                        }
                    }

                    @Override
                    public void onNext(TVLoginModel tvLoginModel) {
                        // Success only shows a toast; the returned model is not read.
                        SystemMsgService.showResource(R.string.tv_login_succeed);
                    }
                }));
    }
}
