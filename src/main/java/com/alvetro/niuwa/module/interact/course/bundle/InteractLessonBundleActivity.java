/*
 * Shows a lesson bundle screen and handles buying it. onCreate reads the bundle id from the
 * intent, builds the list with a header and asks the presenter for bundle data, which is requested
 * again on every onResume. onRequestSuccess fills the header, prices and button from the response
 * and keeps it in mTemplete, which the buy button, pay dialog and grid clicks all read later.
 * Comparing the total and owned lesson counts decides whether the button opens the pay dialog or a
 * deep link. A paid result is tracked, then a success dialog is shown through a weak-reference
 * handler; dismissing it opens the purchased goods list and finishes this screen 200 ms later.
 */
package com.alvetro.niuwa.module.interact.course.bundle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.InteractLessonBundleTemplete;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.module.interact.course.adapter.InteractLessonBundleAdapter;
import com.alvetro.niuwa.module.interact.course.detail.view.ConfirmPayResultDialog;
import com.alvetro.niuwa.module.interact.course.purchased.PurchasedGoodsActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.onboading.WxBindActivity;
import com.alvetro.niuwa.module.pingplusplus.PayDialog;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;
import com.alvetro.niuwa.services.SystemMsgService;
import com.pingplusplus.android.Pingpp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class InteractLessonBundleActivity extends BaseMvpActivity<InteractLessonBundlePresenter, InteractLessonBundleView>
    implements DialogInterface.OnDismissListener,View.OnClickListener,
        OnErrorClickListener, InteractLessonBundleView, PayDialog.CallBack, PayDialog.onPayClickListenr,
        GridViewWithHeaderBaseAdapter.GridItemClickListener{
    public static final String TAG = InteractLessonBundleActivity.class.getSimpleName();
    /**
     * Message codes for WeakActivityHandler: one shows the purchase success dialog and the other
     * finishes the activity, so both actions run later on the handler's looper.
     */
    private static final int MSG_SHOW_PAY_SUCCESS_DIALOG = 0x1001;
    private static final int MSG_FINISH_SELEF = 0x1002;
    private ListView mListView;
    private InteractLessonBundleAdapter mAdapter;
    private SuperView mSuperView;
    /**
     * Bundle id from the launching intent's "id" extra; it may be null and is passed as is to
     * every data request.
     */
    private String mId;
    /**
     * Last response handed to onRequestSuccess; null until the first one arrives, and read by the
     * buy button, the pay dialog, analytics and grid clicks.
     */
    private InteractLessonBundleTemplete mTemplete;
    private ImageView mBackIcon;
    private TextView mTopBar;
    private RelativeLayout mContainer;
    private TextView mBuyRightNow;
    private InteractLessonBundleHeaderView mHeaderView;
    /**
     * Created lazily on the first buy tap and reused afterwards; this activity is both its click
     * listener and its result callback.
     */
    private PayDialog mPayDialog;
    private ConfirmPayResultDialog mConfirmPayResultDialog;
    private WeakActivityHandler mCustomHandler;
    @Override
    protected InteractLessonBundlePresenter createPresenter() {
        return new InteractLessonBundlePresenter();
    }

    @Override
    protected InteractLessonBundleView getUi() {
        return (InteractLessonBundleView) this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which sends the first request with mId.
        handleIntent();
        setContentView(R.layout.activity_interact_lesson_bundle);
        initView();
        addEventObserver();
    }

    /**
     * Listens on the app-wide RxBus for SourceEvent. Only event type 4149 is acted on, by starting
     * the account binding flow, and other types are ignored. The subscription is added to the base
     * class's subscription set.
     */
    public void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance()
                .toObservable(SourceEvent.class)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object event) {
                        handleLoginEvent((SourceEvent) event);
                    }
                    public void handleLoginEvent(SourceEvent loginEvent) {
                        switch (loginEvent.eventType) {
                            case 4149:
                                askToBindWx();
                                break;
                            default:
                                break;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object error) {
                        handleError((Throwable) error);
                    }

                    public void handleError(Throwable e) {
                    }

                }));
    }

    /**
     * Shows a toast and opens the onboarding flow built for completing a purchase, passing a
     * subtitle resource and the PURCHASE_GET_CHARGE tag.
     */
    protected void goToMobilePage() {
        SystemMsgService.show("请补充手机号才能保存珍贵的学习记录哦");
        Intent intent = OnBoardingIntentHelper.makeIntentForPurchaseCompletion(InteractLessonBundleActivity.this, R.string.purchase_register_phone_sub_title, "PURCHASE_GET_CHARGE");
        startActivity(intent);
    }

    /**
     * Chooses the binding route: when isWeChatInstalled reports false the phone number page opens
     * instead, otherwise WxBindActivity starts.
     */
    private void askToBindWx() {
        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
            goToMobilePage();
        } else {
            SystemMsgService.show("请绑定微信才能保存珍贵的学习记录哦");
            Intent intent = new Intent(InteractLessonBundleActivity.this, WxBindActivity.class);
            // SINGLE_TOP keeps a second WxBindActivity from being stacked when one is already on
            // top, for example if the event arrives twice.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    private void initView() {
        mContainer = (RelativeLayout) findViewById(R.id.container);
        mTopBar = (TextView) findViewById(R.id.top_bar_title);
        // The back icon id comes from a different R class, and onClick compares against that same
        // id, so both must change together.
        mBackIcon = (ImageView) findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        mBackIcon.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.list_view);
        // Sent before the adapter and header exist; the response is observed on the main thread,
        // so it is handled only after initView has returned.
        getPresenter().requestBundleData(mId);
        mAdapter = new InteractLessonBundleAdapter(this);
        mAdapter.setOnGridClickListener(this);
        mHeaderView = new InteractLessonBundleHeaderView(this);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
        mListView.setHeaderDividersEnabled(true);
        mBuyRightNow = (TextView) findViewById(R.id.buyRightNow);
        mBuyRightNow.setOnClickListener(this);
        mCustomHandler = new WeakActivityHandler(this);
        mSuperView = (SuperView) findViewById(R.id.superview);
        mSuperView.setOnErrorClickListener(this);
        // The SuperView starts with all its states hidden; showErrorView is what reveals its error
        // state.
        mSuperView.hideAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so the owned counts, prices and button text
        // follow purchases made elsewhere.
        getPresenter().requestBundleData(mId);
    }

    private void handleIntent() {
        if (getIntent() != null) {
            mId = getIntent().getStringExtra("id");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                finish();
                break;
            case R.id.buyRightNow:
                // All four checks must pass or the tap does nothing, so the button stays inert
                // until a response with both counts has arrived.
                if (mTemplete != null && mTemplete.data != null && !TextUtils.isEmpty(mTemplete.data.totalcount)
                        && !TextUtils.isEmpty(mTemplete.data.hascount)) {
                    // Equal counts mean the whole bundle is owned, so the tap opens data.target as
                    // a deep link instead of paying; otherwise the pay dialog opens.
                    boolean result = hasBuyBundle(mTemplete.data.totalcount, mTemplete.data.hascount);
                    if (!result) {
                        showPayPage();
                    } else {
                        if (mTemplete != null && mTemplete.data != null && !TextUtils.isEmpty(mTemplete.data.target)) {
                            DeepLinkRouter.open(this, mTemplete.data.target);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showPayPage() {
        try {
            // The dialog is built only once, so its amount and item id come from the template at
            // the first tap; later refreshes do not change an existing dialog.
            if (mPayDialog == null) {
                String amount = mTemplete.data.totalprice;
                mPayDialog = new PayDialog(this, amount,
                        mTemplete.data.itemid, "REQUEST_CHARGE_USE_GET");
                mPayDialog.setOnPayClickListener(this);
                mPayDialog.setCallBack(this);
            }
            mPayDialog.show();
        } catch (Exception e) {

        }
    }

    public void hidePayPage() {
        if (mPayDialog != null) {
            mPayDialog.dismiss();
        }
    }

    public void enablePayDialogBtn() {
        if (mPayDialog != null) {
            mPayDialog.enablePayBtn();
        }
    }

    /**
     * These pass-throughs forward to the pay dialog and do nothing before it has been created.
     */
    public void updateOrderNoStatusToServer() {
        if (mPayDialog != null) {
            mPayDialog.reportOrderNoStatusToServer();
        }
    }

    public void requestOrderResultWithNoRetry() {
        if (mPayDialog != null) {
            mPayDialog.requestOrderResultWithNoRetry();
        }
    }

    /**
     * Called by the pay dialog when no result came back: shows the failure toast, closes any
     * success dialog, then leaves through the back action.
     */
    @Override
    public void onReceivedPayResultTimeout() {
        SystemMsgService.show("支付失败,请在微信关注示例学堂服务号后进行反馈");
        dismissConfirmPayResultDialog();
        onBackPressed();
    }

    @Override
    public void onReceivedPayResult(PingPPPayResult.Data data, String payAmount, String id, String payment, String orderId) {
        // Only a "paid" status acts; any other status leaves both dialogs as they are.
        if (data.status.equals("paid")) {
            reportLessonPurchaseSuccess(payAmount, id, payment);
            if (mPayDialog != null) {
                mPayDialog.dismiss();
            }
            // Posting through the handler runs the success dialog on the main looper it was
            // created on, and drops it if the activity has already been collected.
            mCustomHandler.sendEmptyMessage(MSG_SHOW_PAY_SUCCESS_DIALOG);
        }
    }

    /**
     * Converts the amount from hundredths to units, e.g. "990" becomes 9.9, then records one
     * revenue entry and sets two user properties; a non-numeric amount throws and is swallowed, so
     * nothing is tracked.
     */
    public void reportLessonPurchaseSuccess(String payAmount, String id, String channel) {
        try {
            double price = Double.parseDouble(payAmount) / 100d;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Channel", channel);
            map.put("Platform", "android");
            AnalyticsTracker.getInstance().trackRevenue(id, 1, price, "Digital Bundle", map);
            Map<String, String> mapAdd = new HashMap<String, String>();
            mapAdd.put("Digital Product Purchased", "1");
            mapAdd.put("Digital Total Spent", String.valueOf(price));
            AnalyticsTracker.getInstance().setProperties(mapAdd);
        } catch (Exception e) {

        }
    }

    /**
     * Skipped while the activity is finishing, so a late dismissal does not open the page.
     */
    private void goToBuyedGoodsPage() {
        if (!isFinishing()) {
            Intent intent = new Intent(this, PurchasedGoodsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onWeixinPayClick() {
        SystemMsgService.show("正在进入微信,请稍后...");
        reportLessonPurchaseClick();
    }

    @Override
    public void onZhiFuBaoPayClick() {
        reportLessonPurchaseClick();
    }

    /**
     * Reads mTemplete.data.itemid; the pay buttons are only reachable after onClick has checked
     * that a response with data is stored.
     */
    public void reportLessonPurchaseClick() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ID", mTemplete.data.itemid);
        map.put("Type", "bundle");
        AnalyticsTracker.getInstance().trackEvent("Item Purchase Click", map);
    }

    @Override
    public void onRequestSuccess(InteractLessonBundleTemplete templete) {
        try {
            if (templete != null && templete.data != null && !CollectionUtils.isEmpty(templete.data.detail)) {
                // Lessons still to buy, e.g. totalcount "10" and hascount "3" give 7; non-numeric
                // counts throw here before anything is shown.
                int diff = Integer.valueOf(templete.data.totalcount) - Integer.valueOf(templete.data.hascount);
                reportAmplitude(diff);
            }
            // Clears any error state left by an earlier failed request and brings the list back.
            mSuperView.hideAll();
            mListView.setVisibility(View.VISIBLE);
            mTemplete = templete;
            String ttl = mTemplete.data.ttl;
            if (!TextUtils.isEmpty(ttl)) {
                if (mTopBar != null) {
                    mTopBar.setText(ttl);
                }
            }
            if (!TextUtils.isEmpty(ttl)) {
                if (mHeaderView != null) {
                    mHeaderView.setTitle(ttl);
                }
            }
            if (!TextUtils.isEmpty(templete.data.banner)) {
                if (mHeaderView != null) {
                    mHeaderView.showBannerIcon(templete.data.banner);
                }
            }
            if (!TextUtils.isEmpty(templete.data.desc)) {
                if (mHeaderView != null) {
                    mHeaderView.setSubTitle(templete.data.desc);
                }
            }
            String totalcount = templete.data.totalcount;
            String hascount = templete.data.hascount;
            if (!TextUtils.isEmpty(totalcount) && !TextUtils.isEmpty(hascount)) {
                if (mHeaderView != null) {
                    // When nothing is owned only the total appears; with total "10" and owned "3"
                    // the longer text also names the 3 owned lessons.
                    if (hascount.equals("0")) {
                        mHeaderView.setDesc("礼包含" + totalcount + "节课");
                    } else {
                        mHeaderView.setDesc("礼包含" + totalcount + "节课，你已有" + hascount + "节课");
                    }
                }
            }
            // Not owned: show the original and discounted prices. Fully owned: hide both price
            // rows, replace the description with data.hint when present, and relabel the buy
            // button.
            boolean result = hasBuyBundle(totalcount, hascount);
            if (!result) {
                if (!TextUtils.isEmpty(templete.data.oritotalprice)) {
                    if (mHeaderView != null) {
                        mHeaderView.setOriginPrice(templete.data.oritotalprice);
                    }
                }
                if (!TextUtils.isEmpty(templete.data.totalprice)) {
                    if (mHeaderView != null) {
                        mHeaderView.setDiscountPrice(templete.data.totalprice);
                    }
                }

                if (mHeaderView != null) {
                    mHeaderView.showOriginTotalPriceContainer(View.VISIBLE);
                    mHeaderView.showTotalPriceContainer(View.VISIBLE);
                }
            } else {
                String hint = mTemplete.data.hint;
                if (!TextUtils.isEmpty(hint)) {
                    mHeaderView.setDesc(hint);
                }
                if (mHeaderView != null) {
                    mHeaderView.showOriginTotalPriceContainer(View.GONE);
                    mHeaderView.showTotalPriceContainer(View.GONE);
                }

                if (mBuyRightNow != null) {
                    mBuyRightNow.setText("更多资源");
                }
            }
            if (mAdapter != null) {
                // The adapter gets the detail list last, after the header has been filled.
                mAdapter.updateData(templete.data.detail);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the Item Purchase View event with the bundle item id and the given count under Vol; it
     * is skipped while mTemplete or its data is null.
     */
    private void reportAmplitude(int bundleNum) {
        if (mTemplete != null && mTemplete.data != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ID", mTemplete.data.itemid);
            map.put("Vol", bundleNum);
            map.put("Type", "bundle");
            AnalyticsTracker.getInstance().trackEvent("Item Purchase View", map);
        }
    }

    /**
     * Hides the list and shows the SuperView error state; its refresh button comes back through
     * onRefreshButtonClick.
     */
    @Override
    public void showErrorView() {
        if (mSuperView != null) {
            mListView.setVisibility(View.GONE);
            mSuperView.showError();
        }
    }

    /**
     * Owned means both counts are present and equal as text, ignoring case: "5" and "5" gives
     * true, "5" and "3" gives false, and "05" and "5" also gives false since no number parsing is
     * done. Empty or null input gives false.
     */
    private boolean hasBuyBundle(String totalcount, String hascount) {
        if (!TextUtils.isEmpty(totalcount) && !TextUtils.isEmpty(hascount)) {
            if (totalcount.equalsIgnoreCase(hascount)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Built once and reused; any dismissal of it reaches onDismiss, which leaves this screen.
     */
    public void showConfirmPayResultDialog() {
        if (mConfirmPayResultDialog == null) {
            mConfirmPayResultDialog = new ConfirmPayResultDialog(this);
            mConfirmPayResultDialog.setOnDismisslListener(this);
            mConfirmPayResultDialog.setPayResultDesc("恭喜您购买成功!");
            mConfirmPayResultDialog.enableCancel(true);
        }
        mConfirmPayResultDialog.show();
    }

    public void dismissConfirmPayResultDialog() {
        if (mConfirmPayResultDialog != null) {
            mConfirmPayResultDialog.dismiss();
        }
    }

    /**
     * Handles the payment library's result; only its request code with RESULT_OK is read, and the
     * pay button is re-enabled before the result string is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                enablePayDialogBtn();
                /* 处理返回值
		         * "success" - 支付成功
		         * "fail"    - 支付失败
		         * "cancel"  - 取消支付
		         */
                if (result.equals("cancel")) {
                    // On cancel the pay dialog closes and the order result is requested once,
                    // without retry.
                    hidePayPage();
                    requestOrderResultWithNoRetry();
                }

                if (result.equals("success")) {
                    // On success the order number status is reported to the server through the pay
                    // dialog.
                    updateOrderNoStatusToServer();
                }

                if (result.equals("fail")) {
                    SystemMsgService.show("支付失败,请在微信关注示例学堂服务号后进行反馈");
                }
            }
        }
    }

    @Override
    public void onRefreshButtonClick() {
        // Retries only when the intent supplied an id.
        if (!TextUtils.isEmpty(mId)) {
            getPresenter().requestBundleData(mId);
        }
    }

    @Override
    public void onErrorPageBackBtnClick() {

    }

    @Override
    public void onGridItemClicked(View v, int position, long id) {
        // The list position is passed unchanged as an index into the detail list.
        goToUnitFragment(position);
    }

    /**
     * Dismissing the success dialog opens the purchased goods page, then finishes this activity
     * 200 ms later through the handler.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        goToBuyedGoodsPage();
        mCustomHandler.sendEmptyMessageDelayed(MSG_FINISH_SELEF, 200);
    }

    /**
     * Builds a Units object with relay set and only the chosen lesson's _id, then slides
     * UnitFragment in over the SuperView container and adds it to the back stack, so the back key
     * removes it. commitAllowingStateLoss lets the commit go through after state has been saved,
     * and any exception is sent to CrashReporter.
     */
    public void goToUnitFragment(int pos) {
        try {
            BabyIntiationTemplete.Units unit = new BabyIntiationTemplete.Units();
            unit.relay = true;
            unit.curcourse = new BabyIntiationTemplete.Curcourse();
            unit.curcourse._id = mTemplete.data.detail.get(pos)._id;
            Bundle args = new Bundle();
            args.putSerializable("UNIT_OBJ", unit);
            Fragment fragment = UnitFragment.instantiate(this, UnitFragment.class.getCanonicalName(), args);
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
                    R.anim.right_slide_in, R.anim.right_slide_out);
            if (!fragment.isAdded()) {
                ft.add(R.id.superview, fragment, UnitFragment.FRAGMENT_TAG);
                ft.addToBackStack(UnitFragment.FRAGMENT_TAG);
            } else {
                ft.show(fragment);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Runs the two queued actions while holding the activity only weakly, so a pending message
     * does not keep a destroyed activity reachable; messages are dropped once the activity has
     * been collected.
     */
    static class WeakActivityHandler extends Handler {
        private WeakReference<InteractLessonBundleActivity> activityRef;
        public WeakActivityHandler(InteractLessonBundleActivity ref) {
            activityRef = new WeakReference<InteractLessonBundleActivity>(ref);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case MSG_SHOW_PAY_SUCCESS_DIALOG:
                        activityRef.get().showConfirmPayResultDialog();
                        break;
                    case MSG_FINISH_SELEF:
                        activityRef.get().finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
