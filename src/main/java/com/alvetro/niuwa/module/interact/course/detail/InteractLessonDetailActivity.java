/*
 * Hosts the lesson detail fragment and drives the purchase flow around it. onCreate reads
 * COURSE_ID and ITEM_ID from the intent and passes them to the fragment as arguments. A Ping++
 * payment result arrives in onActivityResult and is routed to fragment calls or to a confirmation
 * dialog. The server's final order status then arrives in onReceivedPayResult, which reports
 * revenue, broadcasts a completed purchase and closes the screen after a delay.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.module.interact.course.detail.view.ConfirmPayResultDialog;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;
import java.util.Map;

public class InteractLessonDetailActivity extends BaseMvpActivity<InteractLessonDetailPresenter, InteractLessonDetailUI> implements View.OnClickListener, InteractLessonDetailUI, CompletePurchasedReceiver.PurchaseCallback {
    public static final String TAG = InteractLessonDetailActivity.class.getSimpleName();

    private RelativeLayout mContainer;
    private TextView mTopBar;
    private ImageView mBackIcon;
    private InteractLessonDetailFragment mInteractLessonDetailFragment;
    //intent related
    private String mCourseId;
    private String mItemID;
    //dialog
    private ConfirmPayResultDialog mConfirmPayResultDialog;

    @Override
    protected InteractLessonDetailPresenter createPresenter() {
        return new InteractLessonDetailPresenter();
    }

    @Override
    protected InteractLessonDetailUI getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before replaceFragment, because the argument bundle is built from
        // mCourseId and mItemID.
        handleIntent();
        setContentView(R.layout.activity_base_page);
        mContainer = (RelativeLayout) findViewById(R.id.container);
        mTopBar = (TextView) findViewById(R.id.top_bar_title);
        mTopBar.setText("商品详情");
        mBackIcon = (ImageView) findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        mBackIcon.setImageResource(R.drawable.nav_round_icon_close1);
        mBackIcon.setOnClickListener(this);

        final FragmentManager fm = getSupportFragmentManager();
        mInteractLessonDetailFragment = InteractLessonDetailFragment.findOrCreateFragment(fm);
        // The watcher registered here is stopped in onDestroy.
        mInteractLessonDetailFragment.addScreenStateWatcher(this);
        replaceFragment(mInteractLessonDetailFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInteractLessonDetailFragment != null) {
            // This runs on every resume, including the return from the payment screen, so the
            // detail view jumps back to its top.
            mInteractLessonDetailFragment.scrollToHead();
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mCourseId = intent.getStringExtra("COURSE_ID");
            mItemID = intent.getStringExtra("ITEM_ID");
        }
    }

    private void replaceFragment(final InteractLessonDetailFragment fragment) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        final Bundle bundle = new Bundle();
        bundle.putString("COURSE_ID",mCourseId);
        bundle.putString("ITEM_ID",mItemID);
        // An already added fragment gets its existing arguments rewritten in place, since
        // setArguments is not allowed on an active fragment. If it has no arguments, the new ids
        // are dropped.
        if (fragment.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.clear();
                arguments.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }

        if (!fragment.isAdded()) {
            ft.add(R.id.container, fragment, InteractLessonDetailFragment.FRAGMENT_TAG);
            // The back button finishes the activity directly (see onBackPressed), so this
            // back-stack entry is never popped by it.
            ft.addToBackStack(InteractLessonDetailFragment.FRAGMENT_TAG);
        } else {
            ft.show(fragment);
        }
        // Allowing state loss lets the commit go through after onSaveInstanceState, but the
        // transaction may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is handled, and pay_result is then compared with "cancel", "success"
            // and "fail". Any other value only re-enables the pay button.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                data.getExtras().getString("error_msg");
                data.getExtras().getString("extra_msg");
                //UI related
                if (mInteractLessonDetailFragment != null && mInteractLessonDetailFragment.isAdded()) {
                    mInteractLessonDetailFragment.enablePayDialogBtn();
                }
                // On a cancelled payment the pay page is hidden and the order result is asked for
                // once, without retries.
                if (result.equals("cancel") && mInteractLessonDetailFragment != null) {
                    mInteractLessonDetailFragment.hidePayPage();
                    mInteractLessonDetailFragment.requestOrderResultWithNoRetry();
                }
                if (result.equals("success")) {
                    // The dialog stays open until onReceivedPayResult or
                    // onReceivedPayResultTimeout closes it.
                    showConfirmPayResultDialog();
                    if (mInteractLessonDetailFragment != null && mInteractLessonDetailFragment.isAdded()) {
                        mInteractLessonDetailFragment.updateOrderNoStatusToServer();
                    }
                }
                if (result.equals("fail")) {
                    SystemMsgService.show("支付失败,请在微信关注示例课堂服务号后进行反馈");
                }
            }
        }
    }

    public void showConfirmPayResultDialog() {
        // The dialog is created on first use and reused after that.
        if (mConfirmPayResultDialog == null) {
            mConfirmPayResultDialog = new ConfirmPayResultDialog(this);
        }
        mConfirmPayResultDialog.show();
    }

    public void dismissConfirmPayResultDialog() {
        if (mConfirmPayResultDialog != null) {
            mConfirmPayResultDialog.dismiss();
        }
    }

    public void onReceivedPayResultTimeout() {
        SystemMsgService.show("支付失败,请在微信关注示例课堂服务号后进行反馈");
        dismissConfirmPayResultDialog();
        // onBackPressed is overridden to finish, so a timeout closes the whole screen.
        onBackPressed();
    }

    @Override
    public void onReceivedSuccessPayResult() {

    }

    public void onReceivedPayResult(PingPPPayResult.Data data, String payAmount, String channel) {
        // A null result or an empty status does nothing, and the confirmation dialog stays open.
        if (data != null && !TextUtils.isEmpty(data.status)) {
            if (data.status.equals("paid")) {
                //do amplitude report
                reportAvenueAmplitude(payAmount, channel);

                //update
                if (mConfirmPayResultDialog != null) {
                    mConfirmPayResultDialog.setPayResultDesc("恭喜您购买成功!");
                }
                //send broadcast now
                Intent intent = new Intent(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED);
                sendBroadcast(intent);
            }
            // For any non-empty status, paid or not, the dialog is dismissed and the activity
            // finished 2000 ms later. The Handler is tied to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissConfirmPayResultDialog();
                    onBackPressed();
                }
            }, 2000);
        }
    }

    private void reportAvenueAmplitude(String payAmount, String channel) {
        try {
            // payAmount is divided by 100, so "1990" is reported as 19.9. A null or non-numeric
            // amount throws, the exception is swallowed, and nothing is tracked.
            double price = (Double.parseDouble(payAmount) / 100);
            Map<String, Object> map = new HashMap<>();
            map.put("Channel", channel);
            map.put("Platform", "android");
            // Revenue is recorded for the item id with a quantity of 1, along with the payment
            // channel and the platform.
            AnalyticsTracker.getInstance().trackRevenue(mItemID, 1, price, "Digital Lesson", map);
            Map<String, String> mapAdd = new HashMap<>();
            mapAdd.put("Digital Product Purchased", "1");
            mapAdd.put("Digital Total Spent", String.valueOf(price));
            AnalyticsTracker.getInstance().setProperties(mapAdd);
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInteractLessonDetailFragment != null) {
            mInteractLessonDetailFragment.stopScreenStateWatcher();
        }
    }

    public void refreshTopBar(String ttl) {
        // A null or empty title leaves the current top-bar text in place.
        if (!TextUtils.isEmpty(ttl)) {
            if (mTopBar != null) {
                mTopBar.setText(ttl);
            }
        }
    }
}
