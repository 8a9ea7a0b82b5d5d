/*
 * Nickname step of onboarding. It reads the age from the "SOURCE" argument to pick an icon,
 * collects a nickname of at most 20 characters, and sends it with the birthday string to the
 * presenter's generateUserInfo. The presenter answers through the IBabyNickView methods. Guest
 * success moves to the WeChat sign-up fragment, goHome exits onboarding without the login flag,
 * and failures only re-enable the next button. The keyboard is shown on resume and hidden on stop.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.EditTextHelper;
import com.alvetro.niuwa.common.util.xutils.ViewEnableUtil;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.module.onboading.BabyInfoUtil;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.BabyNickNamePresenter;
import com.alvetro.niuwa.module.onboading.view.IBabyNickView;
import com.alvetro.niuwa.services.SystemMsgService;

public class BabyNickNameFragment extends OnBoardBaseMvpFragment<BabyNickNamePresenter, IBabyNickView>
        implements View.OnClickListener, IBabyNickView {

    /**
     * The birthday fragment looks this fragment up by this tag to reuse an existing instance.
     */
    public static final String FRAGMENT_TAG = BabyNickNameFragment.class.getCanonicalName();
    private EditText mEditText;
    private Button mActionNext;
    private ImageView mBackIcon;
    private ImageView mClear;
    /**
     * Age from the "SOURCE" argument; Bundle.getInt gives 0 when the key is absent.
     */
    private int mAge;
    /**
     * Set by the birthday fragment before the screen is switched, and passed unchanged to the
     * presenter.
     */
    private String mBirthday;
    private ImageView mBabyNickNameIcon;
    private ScrollView mScrollview;
    /**
     * Throttles taps on the next button so one press doesn't trigger two requests.
     */
    private ClickManager mClickManager = new ClickManager();

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    private View mRootView;

    @Override
    protected BabyNickNamePresenter createPresenter() {
        return new BabyNickNamePresenter();
    }

    @Override
    protected BabyNickNameFragment getUi() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only here. A bundle updated in place later by the birthday fragment
        // does not change mAge until the fragment is created again.
        handleArguments();
    }

    private void handleArguments() {
        if (getArguments() != null) {
            mAge = getArguments().getInt("SOURCE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsTracker.getInstance().trackEvent("Baby Nickname View");
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_babynickname, container, false);
        // Views must be looked up before setViewListener attaches listeners to them.
        initView();
        setViewListener();
        // Next stays disabled until the text watcher sees a non-empty nickname.
        ViewEnableUtil.setViewEnabled(mActionNext, false);
        setIcon();
        return mRootView;
    }

    private void setIcon() {
        BabyInfoUtil.showBabyIcon(mAge, mBabyNickNameIcon);
    }

    @Override
    public void onResume() {
        super.onResume();
        EditTextHelper.showKeyboard(mEditText);
    }

    @Override
    public void onStop() {
        super.onStop();
        EditTextHelper.hideKeyboard(mEditText);
    }

    private void setViewListener() {
        mClear.setOnClickListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String nickName = s.toString();
                // Newlines are removed from typed or pasted text, so "Bao\nBao" becomes "BaoBao"
                // with the cursor at the end. The setText call fires this watcher again with the
                // cleaned text.
                if (nickName.contains("\n")) {
                    String value = nickName.replaceAll("\n", "");
                    mEditText.setText(value);
                    mEditText.setSelection(value.length());
                }

                // The clear icon and next button follow whether the field is empty. Whitespace
                // counts as content.
                if (s.length() > 0) {
                    mClear.setVisibility(View.VISIBLE);
                    ViewEnableUtil.setViewEnabled(mActionNext, true);
                } else {
                    mClear.setVisibility(View.GONE);
                    ViewEnableUtil.setViewEnabled(mActionNext, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Scrolls to the bottom on every layout pass, for example when the keyboard resizes the
        // window, so the field and button stay in view. The listener is never removed.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void initView() {
        mActionNext = (Button) mRootView.findViewById(R.id.action_next);
        mBackIcon = (ImageView) mRootView.findViewById(R.id.back);
        mClear = (ImageView) mRootView.findViewById(R.id.clear);
        mEditText = (EditText) mRootView.findViewById(R.id.edit);
        mBabyNickNameIcon = (ImageView) mRootView.findViewById(R.id.birthday_nickname_icon);
        mBackIcon.setOnClickListener(this);
        mActionNext.setOnClickListener(this);

        mScrollview = (ScrollView) mRootView.findViewById(R.id.scroll_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_next:
                if (!mClickManager.isFastClick()) {
                    final String nickName = mEditText.getText().toString();
                    // Length is counted in Java chars: 20 is accepted, and 21 shows the message
                    // and returns with the button still enabled.
                    if (nickName.length() > 20) {
                        SystemMsgService.show("宝宝昵称不能超过20个字符");
                        return;
                    }
                    getPresenter().generateUserInfo(nickName, mBirthday);
                    // Disabled while the request runs. Each presenter callback below re-enables
                    // it.
                    ViewEnableUtil.setViewEnabled(mActionNext, false);
                }
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.clear:
                // Clearing triggers the watcher, which hides the clear icon and disables next.
                mEditText.getText().clear();
                break;
        }
    }

    @Override
    public void generateGuestSucceed() {
        AnalyticsTracker.getInstance().trackEvent("Add Baby");
        ViewEnableUtil.setViewEnabled(mActionNext, true);
        // Reuses a WeChat sign-up fragment found by tag, or creates one, then asks the host to
        // show it.
        gotoWechatSignUpPage();
    }

    private void gotoWechatSignUpPage() {
        WeChatSignUpFragment weChatSignUpFragment = (WeChatSignUpFragment) getFragmentManager()
                .findFragmentByTag(WeChatSignUpFragment.FRAGMENT_TAG);
        if (weChatSignUpFragment == null) {
            weChatSignUpFragment = new WeChatSignUpFragment();
        }
        if (getCallBack() != null) {
            getCallBack().switchContent(weChatSignUpFragment);
        }
    }

    private void gotoMobilePhone() {
        MobilePhoneFragment mMobilePhoneFragment = (MobilePhoneFragment) getFragmentManager().findFragmentByTag(MobilePhoneFragment.FRAGMENT_TAG);
        if (mMobilePhoneFragment == null) {
            mMobilePhoneFragment = new MobilePhoneFragment();
        }
        OnBoardingActivity onBoardingActivity = (OnBoardingActivity) getActivity();
        int type = onBoardingActivity.mSubType;
        mMobilePhoneFragment.setType(type);
        mMobilePhoneFragment.setFlag("ONBOARDING");
        if (getCallBack() != null) {
            getCallBack().switchContent(mMobilePhoneFragment);
        }
    }

    @Override
    public void generateGuestFailed() {
        ViewEnableUtil.setViewEnabled(mActionNext, true);
    }

    @Override
    public void onFailed() {
        ViewEnableUtil.setViewEnabled(mActionNext, true);
    }

    @Override
    public void goHome() {
        AnalyticsTracker.getInstance().trackEvent("Add Baby");
        ViewEnableUtil.setViewEnabled(mActionNext, true);
        if (getCallBack() != null) {
            // False tells the host that onboarding ends without a login.
            getCallBack().exitDirectly(false);
        }
    }
}
