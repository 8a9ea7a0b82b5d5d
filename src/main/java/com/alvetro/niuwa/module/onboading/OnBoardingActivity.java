/*
 * Builds the first onboarding page from the intent and puts every page on the back stack through
 * switchContent, each one replacing the last in the root container. The back stack drives leaving:
 * back pops pages while more than one remains, and whenever the stack empties the listener calls
 * exitDirectly. On the first page, onBackPressed chooses the result by flow type. exitDirectly
 * sets the result and then finishes with the slide-out animation.
 */
package com.alvetro.niuwa.module.onboading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.module.onboading.callback.IOnBoardingCallBack;
import com.alvetro.niuwa.module.onboading.fragment.BabyBirthdayFragment;
import com.alvetro.niuwa.module.onboading.fragment.MobilePhoneFragment;
import com.alvetro.niuwa.module.onboading.fragment.WeChatSignUpFragment;
import com.alvetro.niuwa.module.register.BabyInfoActivity;

/**
 * Hosts the onboarding steps. The extras of OnBoardingIntentHelper pick the first page; each step
 * moves on through switchContent and leaves through exitDirectly. Backing out of the first page of
 * the baby onboarding answers RESULT_CODE_CLOSE_APP, any other way out without sign-up
 * RESULT_CANCELED.
 */
public class OnBoardingActivity extends BaseActivity implements IOnBoardingCallBack {

    /**
     * The flow the intent asked for; it defaults to the baby onboarding, which isOnBoardingFlow
     * tests for.
     */
    public int mOnBoardingType;
    /**
     * Passed to the phone and birthday pages; it defaults to registration.
     */
    public int mSubType;
    /**
     * The hint resource for the phone page; -1 when the extra is missing.
     */
    public int mHintResId;
    /**
     * Passed to the WeChat and phone pages; null when the extra is missing.
     */
    private String mFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the layout when it opens, so the input
        // fields stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        handleIntent(getIntent());
        // The container is built in code, and its id R.id.root is what switchContent replaces
        // into, so the id must be set before any page is added.
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.root);
        root.setBackgroundColor(getResources().getColor(R.color.default_back_ground_white));
        setContentView(root);
        // Popping the last page, from a step's own back icon, leaves the flow.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The isFinishing check keeps exitDirectly from running again once the activity is
                // already leaving.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !isFinishing()) {
                    exitDirectly(false);
                }
            }
        });
        // On recreation the fragment manager restores the pages and the back stack, so the first
        // page is created only on a fresh start.
        if (savedInstanceState == null) {
            switchContent(createFirstPage());
        }
    }

    private void handleIntent(Intent intent) {
        mOnBoardingType = intent.getIntExtra(OnBoardingIntentHelper.KEY_ONBOARDING_TYPE,
                OnBoardingIntentHelper.TYPE_BABY_ONBOARDING);
        mSubType = intent.getIntExtra(OnBoardingIntentHelper.KEY_SUB_TYPE, OnBoardingIntentHelper.SUB_TYPE_REGISTRATION);
        mHintResId = intent.getIntExtra(OnBoardingIntentHelper.KEY_HINT_RES_ID, -1);
        mFlag = intent.getStringExtra(OnBoardingIntentHelper.KEY_FLAG);
    }

    private Fragment createFirstPage() {
        // Unknown types reach the default branch and start with the birthday page, as the baby
        // onboarding does.
        switch (mOnBoardingType) {
            case OnBoardingIntentHelper.TYPE_WX_REGISTRATION:
                WeChatSignUpFragment weChatSignUpFragment = new WeChatSignUpFragment();
                weChatSignUpFragment.setFlag(mFlag);
                return weChatSignUpFragment;
            case OnBoardingIntentHelper.TYPE_PHONE_STEP:
                MobilePhoneFragment mobilePhoneFragment = new MobilePhoneFragment();
                mobilePhoneFragment.setType(mSubType);
                mobilePhoneFragment.setHintResId(mHintResId);
                mobilePhoneFragment.setFlag(mFlag);
                return mobilePhoneFragment;
            default:
                BabyBirthdayFragment babyBirthdayFragment = new BabyBirthdayFragment();
                babyBirthdayFragment.setType(mSubType);
                return babyBirthdayFragment;
        }
    }

    public boolean isOnBoardingFlow() {
        return mOnBoardingType == OnBoardingIntentHelper.TYPE_BABY_ONBOARDING;
    }

    @Override
    public void onBackPressed() {
        // With two or more pages, back pops one; with two pages, it returns to the first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
            return;
        }
        // The baby onboarding finishes here directly, without exitDirectly's slide animation.
        if (isOnBoardingFlow()) {
            setResult(BabyInfoActivity.RESULT_CODE_CLOSE_APP);
            finish();
        } else {
            exitDirectly(false);
        }
    }

    /**
     * True after a sign-up or a phone number added: RESULT_OK; false: RESULT_CANCELED.
     */
    @Override
    public void exitDirectly(boolean isLogin) {
        setResult(isLogin ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
        // Called after finish so that this closing animation replaces the default one.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void switchContent(Fragment to) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The enter and exit pair is for pushing a page and the pop pair for going back, so back
        // slides the opposite way.
        fragmentTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out, R.anim.left_slide_in, R.anim.right_slide_out);
        // A fragment that is already added is skipped, so passing the current page again does
        // nothing.
        if (!to.isAdded()) {
            // The tag and the back stack name are both the class name, so findFragmentByTag finds
            // the latest page of that class.
            fragmentTransaction.replace(R.id.root, to, to.getClass().getCanonicalName());
            fragmentTransaction.addToBackStack(to.getClass().getCanonicalName());
            try {
                fragmentTransaction.commit();
                // Runs the transaction at once, so the new page is in place and the back stack
                // count is updated when switchContent returns.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                // Any failure, such as committing after the state was saved, is reported and the
                // page is not shown.
                CrashReporter.logException(e);
            }
        }
    }
}
