/*
 * Shows the coin page inside the web view inherited from CreditActivity and offers a button
 * leading to a referral page. makeIntent builds the launch intent with the fetch flag set;
 * onCreate installs a custom action bar title, shows the progress view and calls request() when
 * the flag is true. request() fetches a target URL off the main thread, hides the progress and
 * loads that URL, or loads a bundled error page on failure. Clicks either go back with a slide
 * animation or, after an analytics event, open the referral page through DeepLinkRouter.
 */
package com.alvetro.niuwa.module.duiba.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.DuibaUrlTemplate;
import com.alvetro.niuwa.logic.network.json.DuibaUrlTemplateData;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class GuaCoinActivity extends CreditActivity implements View.OnClickListener {
    public static final String TAG = GuaCoinActivity.class.getSimpleName();
    
    /**
     * Decides whether onCreate fetches the target URL; makeIntent sets it true, and it reads as
     * false when absent.
     */
    public static final String KEY_NEED_REQUEST_NETWORK = "NEED_REQUEST_NETWORK";
    
    /**
     * Tag button from the custom title view; this class only ever hides it.
     */
    TextView mEarnGuaCoinBtn;
    
    /**
     * Carries colour and url extras, which this class does not read itself, plus the fetch flag
     * set to true.
     */
    public static Intent makeIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GuaCoinActivity.class);
        intent.putExtra("navColor", "#0acbc1");
        intent.putExtra("titleColor", "#ffffff");
        intent.putExtra("url", "about:blank");
        intent.putExtra(KEY_NEED_REQUEST_NETWORK, true);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);
        
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(v);
        
        v.findViewById(R.id.action_back).setOnClickListener(this);
        
        v.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
        ((TextView) v.findViewById(R.id.title_tv)).setText(R.string.gua_coin);
        
        // Found through the activity's window rather than through v, unlike the other title views.
        TextView actionEarnGuaCoinBtn = (TextView) findViewById(R.id.action_perform);
        actionEarnGuaCoinBtn.setVisibility(View.VISIBLE);
        actionEarnGuaCoinBtn.setText(R.string.action_earn_more_gua_coin);
        actionEarnGuaCoinBtn.setOnClickListener(this);
        actionEarnGuaCoinBtn.setEnabled(true);
        actionEarnGuaCoinBtn.setGravity(Gravity.CENTER);
        Drawable drLeft = getResources().getDrawable(R.drawable.icon_guabi);
        // setCompoundDrawables uses the drawable's own bounds, so without them the icon would have
        // zero size and not appear.
        drLeft.setBounds(0, 0, drLeft.getIntrinsicWidth(), drLeft.getIntrinsicHeight());
        actionEarnGuaCoinBtn.setCompoundDrawables(drLeft, null, null, null);
        
        mEarnGuaCoinBtn = (TextView) v.findViewById(R.id.action_tag_perform);
        mEarnGuaCoinBtn.setVisibility(View.GONE);
        
        if (getIntent() != null) {
            boolean needRequestNetwork = getIntent().getBooleanExtra(KEY_NEED_REQUEST_NETWORK, false);
            // Progress is shown even when no fetch follows; only request()'s callbacks hide it
            // here.
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            if (needRequestNetwork) {
                request();
            }
        }
    }

    @Override
    protected void request() {
        // The subscription joins the inherited CompositeSubscription, and its callbacks run on the
        // main thread.
        getSubscriptions().add(ApiClient.getInstance().apiService().getDuibaUrl().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mProgress != null) {
                            mProgress.setVisibility(View.GONE);
                        }
                        if (mWebView != null) {
                            // On failure a bundled error page replaces the web content.
                            mWebView.loadUrl("file:///android_asset/local_error.html");
                        }
                    }

                    @Override
                    public void onNext(Object duibaUrlTemplate) {
                        loadTargetUrl((DuibaUrlTemplate) duibaUrlTemplate);
                    }

                    public void loadTargetUrl(DuibaUrlTemplate duibaUrlTemplate) {
                        // A null template leaves the progress visible; a null or empty target
                        // hides it but loads nothing and records no event.
                        if (duibaUrlTemplate != null) {

                            if (mProgress != null) {
                                mProgress.setVisibility(View.GONE);
                            }

                            DuibaUrlTemplateData userdata = duibaUrlTemplate.data;
                            if (userdata != null && !TextUtils.isEmpty(userdata.target)) {
                                AnalyticsTracker.getInstance().trackEvent("Gua Money View");
                                mWebView.loadUrl(userdata.target);
                            }
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackClick();
                break;
            case R.id.action_perform:
                // Add Analytics
                AnalyticsTracker.getInstance().trackEvent("Earn Gua Money View");
                DeepLinkRouter.open(this, "https://" + (SdkConfig.TEST_MODE ? "dev" : "prod") +
                        ".service.example/referral-sharing.html");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        // Applies the slide animation pair after the superclass's back handling.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
