/*
 * Hosts the paid story-course page and handles the outcome of a Ping++ payment started from its
 * fragment. onCreate reads the item ID, logs a view event, and attaches a single
 * QualityStoryFragment with that ID as its argument. Payment results arrive here either through
 * onActivityResult from the Ping++ screen or through the onReceivedPayResult and
 * onReceivedPayResultTimeout callbacks. Success shows one reusable popup. Its button broadcasts a
 * status event and closes the page. Every path shares mItemID, which handleIntent must set before
 * any analytics call reads it.
 */
package com.alvetro.niuwa.module.story;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.StatusEvent;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.dialog.StandPopup;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;
import java.util.Map;

public class QualityStoryPayPageActiivty extends BaseMvpActivity<QualityStoryPayPagePresenter,
        QualityStoryActivityView> implements View.OnClickListener, StandPopup.ButtonClickListener,
        QualityStoryActivityView {
    public static final String TAG = QualityStoryPayPageActiivty.class.getSimpleName();
    private TextView mTopBar;
    /**
     * Kept so that payment results can be forwarded to the fragment; it is set once in onCreate.
     */
    private QualityStoryFragment mQualityStoryFragment;
    private ImageView mBackIcon;
    private RelativeLayout mContainer;
    private String mItemID;
    /**
     * Created lazily by showPaySuccessDialog and reused, so repeated successes show the same popup
     * instead of stacking new ones.
     */
    private StandPopup mStandPopDialog;

    @Override
    protected QualityStoryPayPagePresenter createPresenter() {
        return new QualityStoryPayPagePresenter();
    }

    @Override
    protected QualityStoryActivityView getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before reportAmplitude and replaceFragment, because both read mItemID;
        // otherwise they would send a null ID.
        handleIntent();
        reportAmplitude();
        setContentView(R.layout.activity_base_page);
        mTopBar = (TextView) findViewById(R.id.top_bar_title);
        mTopBar.setText("精品绘本课程");
        mBackIcon = (ImageView) findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        mBackIcon.setOnClickListener(this);
        mContainer = (RelativeLayout) findViewById(R.id.container);
        // The fragment is reused if the fragment manager already holds one under its tag, so a
        // recreated activity does not add a duplicate.
        mQualityStoryFragment = QualityStoryFragment.findOrCreateFragment(getSupportFragmentManager());
        replaceFragment(mQualityStoryFragment);
    }

    private void reportAmplitude(){
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("ID", mItemID);
        AnalyticsTracker.getInstance().trackEvent("Item Order View", properties);
    }

    private void handleIntent() {
        if(getIntent() != null) {
            mItemID = getIntent().getStringExtra("ITEM_ID");
        }
    }

    /**
     * Passes the item ID as ITEM_ID. An already-added fragment has its existing arguments cleared
     * and refilled in place, since the fragment framework rejects setArguments on an active
     * fragment. A new fragment gets a fresh bundle and is added to the container and the back
     * stack. An added one is only shown. commitAllowingStateLoss keeps the commit from throwing if
     * the activity's state was already saved.
     */
    private void replaceFragment(QualityStoryFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        Bundle bundle = new Bundle();
        bundle.putString("ITEM_ID", mItemID);
        if (fragment.isAdded()) {
            Bundle args = fragment.getArguments();
            if (args != null) {
                args.clear();
                args.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }

        if (!fragment.isAdded()) {
            ft.add(R.id.container, fragment, QualityStoryFragment.FRAGMENT_TAG);
            ft.addToBackStack(QualityStoryFragment.FRAGMENT_TAG);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Only results for Ping++'s payment request code with RESULT_OK are handled. The pay_result
     * extra chooses the branch. "cancel" hides the fragment's pay page and queries the order once
     * without retry. "success" shows the popup and pushes the order status to the server. "fail"
     * shows a failure message. The fragment's pay button is re-enabled first, whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                if(mQualityStoryFragment != null && mQualityStoryFragment.isAdded()) {
                    mQualityStoryFragment.enablePayDialogBtn();
                }
                if(result.equals("cancel") && mQualityStoryFragment != null) {
                    mQualityStoryFragment.hidePayPage();
                    mQualityStoryFragment.requestOrderResultWithNoRetry();
                }
                if(result.equals("success")) {
                    showPaySuccessDialog();
                    if(mQualityStoryFragment != null && mQualityStoryFragment.isAdded()) {
                        mQualityStoryFragment.updateOrderNoStatusToServer();
                    }
                }
                if(result.equals("fail")) {
                    SystemMsgService.show("支付失败,请在微信关注星河乐园服务号后进行反馈");
                }
            }
        }
    }

    public void showPaySuccessDialog(){
        if(mStandPopDialog == null) {
            mStandPopDialog = new StandPopup(this);
            mStandPopDialog.setShareImageResource(R.drawable.wuminlan);
            mStandPopDialog.setContent(getString(R.string.story_pay_success_tips));
            mStandPopDialog.setShareButtonText("OK");
            mStandPopDialog.setClickListener(this);
        }
        mStandPopDialog.show();
    }

    public void dismissPaySuccessDialog(){
        if(mStandPopDialog != null) {
            mStandPopDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Acts only when the returned status is exactly "paid". In that case it logs the purchase
     * event, logs revenue, and shows the success popup. Any other status, or a null data object,
     * is ignored.
     */
    public void onReceivedPayResult(PingPPPayResult.Data data, String avenueKey, String payChannel){
        if(data != null && !TextUtils.isEmpty(data.status)
                && data.status.equals("paid")) {
            reportLessonPurchaseSuccess();
            reportAvenueAmplitude(avenueKey, payChannel);
            showPaySuccessDialog();
        }
    }

    /**
     * Records a revenue event for mItemID with the fixed arguments shown, tagged with the pay
     * channel and platform. Any exception is discarded, so a tracking failure cannot stop the
     * success popup that follows.
     */
    private void reportAvenueAmplitude(String avenueKey, String payChannel){
        try {
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("Channel", payChannel);
            properties.put("Platform", "android");
            AnalyticsTracker.getInstance().trackRevenue(mItemID, 1, 34.0, "Wuminlan", properties);
        } catch (Exception e) {

        }
    }

    // 课程购买成功上报
    public void reportLessonPurchaseSuccess(){
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("ID", mItemID);
        properties.put("Type", "story");
        AnalyticsTracker.getInstance().trackEvent("Item Purchase Success", properties);
    }

    /**
     * Treats a timed-out result query as a failure: it shows the failure message, closes any open
     * popup, and leaves the page.
     */
    public void onReceivedPayResultTimeout(){
        SystemMsgService.show("支付失败,请在微信关注星河乐园服务号后进行反馈");
        dismissPaySuccessDialog();
        onBackPressed();
    }

    @Override
    public void onBtnClick() {
        RxBus.getInstance().post(new StatusEvent(4121));
        onBackPressed();
    }
}
