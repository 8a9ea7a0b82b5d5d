/*
 * Shows the order page for one story item and hands payment to a PayDialog. onCreate reads the
 * item id from the ITEM_ID argument. Each onResume either creates the order with a PUT, when there
 * is no order data yet, or reloads it by order id with a GET. The presenter's answer arrives in
 * updateUI, which fills the receiver, item and price views and builds the PayDialog once an order
 * id exists. Taps on the receiver area open the address screen, and taps on the two payment rows
 * pass the remark to the dialog and start payment; payment results go to the host activity when it
 * is a QualityStoryPayPageActiivty.
 */
package com.alvetro.niuwa.module.story;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.Item;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.network.json.Receiver;
import com.alvetro.niuwa.logic.network.json.StoryOrderTemplete;
import com.alvetro.niuwa.module.pingplusplus.PayDialog;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class QualityStoryFragment extends BaseMvpFragment<QualityStoryFragmentPresenter, QualityStoryFragmentView>
        implements View.OnClickListener, PayDialog.CallBack, PayDialog.onPayClickListenr, QualityStoryFragmentView {

    /**
     * Sent as the SOURCE extra when the address screen is opened.
     */
    public static final String NAME = "QualityStoryFragment";
    public static final String TAG = QualityStoryFragment.class.getSimpleName();
    /**
     * Tag that findOrCreateFragment looks up; the fragment must be added under this tag to be
     * found again.
     */
    public static final String FRAGMENT_TAG = QualityStoryFragment.class.getCanonicalName();

    private RelativeLayout mTextContainer;
    private RelativeLayout mTopTextContainer;
    private RelativeLayout mWeiXinContainer;
    private RelativeLayout mZhiFuBaoContainer;

    private ImageView mRightArrow;

    private TextView mAddAddressTv;
    private TextView mPrice;
    private TextView mCount;
    private TextView mMoneyTxt;
    private TextView mFreightMonet;
    private TextView mTotalMoney;
    private TextView mName;
    private TextView mPhoneNum;
    private TextView mAddress;
    private TextView mTitle;
    private ImageView mIcon;
    private EditText mRemarkEt;

    private View mRootView;

    /**
     * Latest order data from updateUI; while it is null, every onResume sends the PUT again.
     */
    private StoryOrderTemplete.Data mData;

    /**
     * Created in updateUI once the order has an id and reused after that; before then, payment
     * clicks and the forwarding helpers below do nothing.
     */
    private PayDialog mPayDialog;
    /**
     * True while mRemarkEt shows the ellipsized remark instead of the full text held in
     * lastRemarkText.
     */
    private boolean hasActionDone;
    private String lastRemarkText;
    /**
     * Item id from the ITEM_ID argument; it is used for the PUT that creates the order and as the
     * ID in purchase analytics.
     */
    private String mItemID;

    private PayDialog payDialog;

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one that is not yet
     * added, which the caller must add itself.
     */
    public static QualityStoryFragment findOrCreateFragment(FragmentManager fm) {
        QualityStoryFragment fragment = (QualityStoryFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new QualityStoryFragment();
        }
        return fragment;
    }

    @Override
    protected QualityStoryFragmentPresenter createPresenter() {
        return new QualityStoryFragmentPresenter();
    }

    @Override
    protected QualityStoryFragmentView getUi() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so that mItemID is set before onResume sends the first request.
        handleArguments();
    }

    private void handleArguments() {
        if (getArguments() != null) {
            mItemID = getArguments().getString("ITEM_ID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_quality_story, null);
        mRightArrow = (ImageView) mRootView.findViewById(R.id.right_arrow);
        mRightArrow.setOnClickListener(this);
        mWeiXinContainer = (RelativeLayout) mRootView.findViewById(R.id.weixin_container);
        mWeiXinContainer.setOnClickListener(this);
        mZhiFuBaoContainer = (RelativeLayout) mRootView.findViewById(R.id.zhifubao_container);
        mZhiFuBaoContainer.setOnClickListener(this);

        mTextContainer = (RelativeLayout) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.text_container);
        mTextContainer.setOnClickListener(this);
        mTopTextContainer = (RelativeLayout) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.top_text_container);
        mTopTextContainer.setOnClickListener(this);
        mName = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.name);
        mName.setOnClickListener(this);
        mPhoneNum = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.phone_num);
        mPhoneNum.setOnClickListener(this);
        mAddress = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.address);
        mAddress.setOnClickListener(this);

        mIcon = (ImageView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
        mTitle = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.ttl);
        mPrice = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.price);
        mCount = (TextView) mRootView.findViewById(R.id.count);

        mMoneyTxt = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.story_money_txt);
        mFreightMonet = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.freight_money);
        mTotalMoney = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.total_money_txt);

        mAddAddressTv = (TextView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.add_address_tv);
        // The add-address hint is shown only while the phone field is empty; updateUI checks this
        // again after it fills the receiver.
        mAddAddressTv.setVisibility(TextUtils.isEmpty(mPhoneNum.getText()) ? View.VISIBLE : View.GONE);

        mRemarkEt = (EditText) mRootView.findViewById(R.id.remark_txt_content);
        mRemarkEt.setCursorVisible(false);
        mRemarkEt.setOnClickListener(this);
        mRemarkEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's done action is handled; other actions return false and keep
                // their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mRemarkEt.setCursorVisible(false);
                    lastRemarkText = v.getText().toString();
                    // Cuts the text to the field's current width with a trailing ellipsis, so a
                    // remark wider than the field ends in an ellipsis on screen while the full
                    // string stays in lastRemarkText.
                    CharSequence ellipsize = TextUtils.ellipsize(lastRemarkText, mRemarkEt.getPaint(),
                            mRemarkEt.getWidth(), TextUtils.TruncateAt.END);
                    mRemarkEt.setText(ellipsize);
                    // Until the next tap, mRemarkEt holds the shortened text, and the payment
                    // clicks pass lastRemarkText to setComment instead.
                    hasActionDone = true;
                    handled = true;
                }
                return handled;
            }
        });

        return mRootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. With no order yet, a PUT creates one from the item id. With an
        // order id, a GET reloads it, which picks up a receiver changed on the address screen.
        // Order data without an id sends no request.
        if (mData == null) {
            getPresenter().requestStoryLessonByPut(mItemID);
        } else if (mData.hasOrderId()) {
            getPresenter().requestStoryLessonByGet(mData.order.oid);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every view tied to the receiver leads to the address screen.
            case R.id.right_arrow:
            case com.alvetro.sgqbniuwa.R.id.name:
            case com.alvetro.sgqbniuwa.R.id.phone_num:
            case com.alvetro.sgqbniuwa.R.id.address:
            case com.alvetro.sgqbniuwa.R.id.text_container:
            case com.alvetro.sgqbniuwa.R.id.top_text_container:
            case R.id.default_txt:
                goToKeepAddressActivity();
                break;
            case R.id.remark_txt_content:
                // Tapping the remark swaps the ellipsized text back for the full text and puts the
                // cursor at its end, so editing continues on the whole remark.
                mRemarkEt.setCursorVisible(true);
                if (hasActionDone) {
                    mRemarkEt.setText(lastRemarkText);
                    mRemarkEt.setSelection(mRemarkEt.getText().length());
                    hasActionDone = false;
                }
                break;
            case R.id.weixin_container:
                // The comment passed on is always the full remark, whichever text the field is
                // showing at the moment.
                if (mPayDialog != null) {
                    mPayDialog.setComment(hasActionDone ? lastRemarkText : mRemarkEt.getText().toString());
                    mPayDialog.onClickWeiXin();
                }
                break;
            case R.id.zhifubao_container:
                if (mPayDialog != null) {
                    mPayDialog.setComment(hasActionDone ? lastRemarkText : mRemarkEt.getText().toString());
                    mPayDialog.onClickZhiFuBao();
                }
                break;
            default:
                break;
        }

    }

    public void goToKeepAddressActivity() {
        // NAME goes out under SOURCE; when the user comes back, onResume sends the GET so the
        // updated receiver is shown.
        Intent intent = new Intent(getActivity(), KeepAddressActviity.class);
        intent.putExtra("SOURCE", NAME);
        getActivity().startActivity(intent);
    }

    @Override
    public void updateUI(StoryOrderTemplete.Data data) {
        // Stored even when there is no order id; in that case onResume sends no further request.
        mData = data;

        //初始化 PayDialog
        if (mData != null && mData.hasOrderId()) {
            // Built only once, so a later update with a different order id keeps the dialog made
            // for the first id.
            if (mPayDialog == null) {
                mPayDialog = new PayDialog(getActivity(), "", mData.order.oid, "REQUEST_CHARGE_USE_POST", "0");
                mPayDialog.setOnPayClickListener(this);
                mPayDialog.setCallBack(this);
            }
        }

        // The presenter only calls this with non-null data whose order is set, so data is used
        // here without a null check.
        if (data.hasReceiver()) {
            Receiver receiver = data.order.receiver;
            if (!TextUtils.isEmpty(receiver.name)) {
                mName.setText(receiver.name);
                mName.setTextColor(getResources().getColor(R.color.color_default_dark_gray));
            } else {
                // An empty receiver name shows the required marker 必填 in a highlight colour
                // instead.
                mName.setText("必填");
                mName.setTextColor(Color.parseColor("#FD9061"));
            }
            // A null phone or address leaves the text already shown in place.
            if (receiver.tel != null) {
                mPhoneNum.setText(receiver.tel);
            }
            if (receiver.addr != null && receiver.addr != null) {
                // Region and street are joined with one space, e.g. region "A" and addr "B 5" give
                // "A B 5".
                mAddress.setText(receiver.region + " " + receiver.addr);
            }
        }

        if (data.hasItem()) {
            Item item = data.order.item;
            // Item fields replace the displayed text only when they are non-empty.
            if (!TextUtils.isEmpty(item.thmb)) {
                ImageLoader.getInstance().displayImage(item.thmb, mIcon, ImageOptionsProvider.getInstance().getOptions());
            }

            if (!TextUtils.isEmpty(item.ttl)) {
                mTitle.setText(item.ttl);
            }

            if (!TextUtils.isEmpty(item.price)) {
                mPrice.setText(item.price);
            }

            if (!TextUtils.isEmpty(item.quantity)) {
                // The quantity gets a prefix, so 2 becomes "X 2"; shipping below gets "+ " in the
                // same way.
                mCount.setText("X " + item.quantity);
            }
        }

        if (data.hasPayMoney()) {
            mMoneyTxt.setText(data.order.total);
        }

        if (data.hasShipping()) {
            mFreightMonet.setText("+ " + data.order.shipping);
        }

        if (data.hasSum()) {
            mTotalMoney.setText(data.order.sum);
        }

        // Checks the add-address hint again now that the phone field may have been filled.
        if (mAddAddressTv != null && mPhoneNum != null) {
            mAddAddressTv.setVisibility(TextUtils.isEmpty(mPhoneNum.getText()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This and the three helpers below forward to the PayDialog and do nothing before an order id
     * has produced one.
     */
    public void hidePayPage() {
        if (mPayDialog != null) {
            mPayDialog.dismiss();
        }
    }

    public void requestOrderResultWithNoRetry() {
        if (mPayDialog != null) {
            mPayDialog.requestOrderResultWithNoRetry();
        }
    }

    public void enablePayDialogBtn() {
        if (mPayDialog != null) {
            mPayDialog.enablePayBtn();
        }
    }

    public void updateOrderNoStatusToServer() {
        if (mPayDialog != null) {
            mPayDialog.reportOrderNoStatusToServer();
        }
    }

    @Override
    public void onReceivedPayResultTimeout() {
        // Acts only when hosted by QualityStoryPayPageActiivty. It re-enables the pay button and
        // closes the dialog before passing the timeout on. mPayDialog is used without a check
        // because this callback is registered on that dialog in updateUI.
        if (getActivity() instanceof QualityStoryPayPageActiivty) {
            mPayDialog.enablePayBtn();
            mPayDialog.dismiss();
            QualityStoryPayPageActiivty interactLessonDetailActivity = (QualityStoryPayPageActiivty) getActivity();
            interactLessonDetailActivity.onReceivedPayResultTimeout();
        }
    }

    @Override
    public void onReceivedPayResult(PingPPPayResult.Data result, String payAmount, String itemId, String channelId, String orderIdFromServer) {
        // Same steps as the timeout path; of the callback's arguments, only result, payAmount and
        // channelId reach the activity.
        if (getActivity() instanceof QualityStoryPayPageActiivty) {
            mPayDialog.enablePayBtn();
            mPayDialog.dismiss();
            QualityStoryPayPageActiivty qualityStoryPayPageActiivty = (QualityStoryPayPageActiivty) getActivity();
            qualityStoryPayPageActiivty.onReceivedPayResult(result, payAmount, channelId);
        }
    }

    @Override
    public void onWeixinPayClick() {
        // The wait message appears only when name, phone and address are all filled; the purchase
        // click is reported either way.
        if (hasNecessaryInfo()) {
            SystemMsgService.show("正在进入微信,请稍后...");
        }
        reportLessonPurchaseClick();
    }

    @Override
    public void onZhiFuBaoPayClick() {
        reportLessonPurchaseClick();
    }

    public void reportLessonPurchaseClick() {
        Map<String, Object> map = new HashMap<>();
        // ID is null when the fragment was created without an ITEM_ID argument.
        map.put("ID", mItemID);
        map.put("Type", "story");
        AnalyticsTracker.getInstance().trackEvent("Item Purchase Click", map);
    }

    public boolean hasNecessaryInfo() {
        // Checks the text on screen rather than mData, so it reflects whatever the receiver views
        // show now.
        return !TextUtils.isEmpty(mName.getText())
                && !TextUtils.isEmpty(mPhoneNum.getText())
                && !TextUtils.isEmpty(mAddress.getText());
    }

}
