/*
 * Lets the user set a password once the phone is verified. When the next button is pressed, the
 * phone number and code given through the setters go with the entered password to
 * PsdCreationPresenter.createPassword. PasswordWatcher feeds the password field into an
 * AlphaButtonFieldHelper that holds the next button under field id 103, and the button starts
 * disabled. A Password View event is tracked when the view is created. The presenter answers
 * through onCreateSucceed, which tracks Sign Up and exits through the host callback, or through
 * onCreateFailed, which re-enables the button.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.AlphaButtonFieldHelper;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.helper.validation.PasswordWatcher;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.EditTextHelper;
import com.alvetro.niuwa.common.util.xutils.ViewEnableUtil;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.PsdCreationPresenter;
import com.alvetro.niuwa.module.onboading.view.IPsdCreationView;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class PsdCreationFragment extends OnBoardBaseMvpFragment<PsdCreationPresenter, IPsdCreationView> implements
        IPsdCreationView {
    public static final String FRAGMENT_TAG = PsdCreationFragment.class.getCanonicalName();
    public final static String TAG = PsdCreationFragment.class.getSimpleName();
    private View mRoot;
    private TextView mTitle;
    private TextView mSubTitle;
    private EditText mPsdEdit;
    private ImageView mIcon;
    private Button mActionNext;
    private FieldChecker mChecker;

    private String mCode;
    private String mPhoneNumber;
    private String mPassword;


    @Override
    protected PsdCreationPresenter createPresenter() {
        return new PsdCreationPresenter();
    }

    @Override
    protected IPsdCreationView getUi() {
        return this;
    }

    /**
     * setCode and setPhoneNumber must be called before the next button is pressed, because the
     * click handler passes both to the presenter as they are.
     */
    public void setCode(String code) {
        mCode = code;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        EditTextHelper.showKeyboard(mPsdEdit);
    }

    @Override
    public void onStop() {
        super.onStop();
        EditTextHelper.hideKeyboard(mPsdEdit);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        reportEvent();
        mRoot = inflater.inflate(R.layout.fragment_psd_creation, null);
        mIcon = (ImageView) mRoot.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
        mActionNext = (Button) mRoot.findViewById(R.id.action_next);
        // mChecker is assigned a few lines below, but this runs only on a click, after the view is
        // returned; field 103 is read at the moment of the press.
        ClickManager.bindClick(mActionNext, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                mPassword = (String) mChecker.getFieldValue(103);
                getPresenter().createPassword(mPhoneNumber, mCode, mPassword);
            }
        });
        mTitle = (TextView) mRoot.findViewById(R.id.title);
        mSubTitle = (TextView) mRoot.findViewById(R.id.sub_title);
        mPsdEdit = (EditText) mRoot.findViewById(R.id.psd_input);
        ViewEnableUtil.setButtonEnabled(mActionNext, false);
        mChecker = new AlphaButtonFieldHelper(mActionNext, 103);
        new PasswordWatcher(mChecker).attachTo(mPsdEdit);
        return mRoot;
    }

    private void reportEvent() {
        Map<String, Object> map = new HashMap<>();
        map.put("onboarding", isOnBoarding());
        AnalyticsTracker.getInstance().trackEvent("Password View", map);
    }

    /**
     * Returns true only when the host is an OnBoardingActivity that reports the onboarding flow; a
     * failed cast or any other exception gives false.
     */
    private Object isOnBoarding() {
        Boolean onBoarding;
        try {
            OnBoardingActivity activity = (OnBoardingActivity) getActivity();
            onBoarding = activity.isOnBoardingFlow();
        } catch (Exception e) {
            onBoarding = false;
        }

        return onBoarding;
    }

    @Override
    public void onCreateSucceed() {
        AnalyticsTracker.getInstance().trackEvent("Sign Up");
        ViewEnableUtil.setButtonEnabled(mActionNext, true);
        if (getCallBack() != null) {
            getCallBack().exitDirectly(true);
        }
    }

    @Override
    public void onCreateFailed() {
        ViewEnableUtil.setButtonEnabled(mActionNext, true);
    }
}
