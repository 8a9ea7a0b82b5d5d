/*
 * Birthday step of onboarding. A date picker, opened three years back, drives an editable date
 * string, an age label, an age icon and the next button. Next passes the age in the "SOURCE"
 * argument and the date string to the nickname fragment. That fragment is reused from the fragment
 * manager by tag when present and shown through the host callback. The has-account link starts
 * sign-in for a result, and a successful result asks the host to exit as logged in.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.common.util.AgeUtil;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.xutils.ViewEnableUtil;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.module.onboading.BabyInfoUtil;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.BabyBirthdayPresenter;
import com.alvetro.niuwa.module.settings.login.SignInActivity;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

public class BabyBirthdayFragment extends OnBoardBaseMvpFragment<BabyBirthdayPresenter, BabyBirthdayFragment>
        implements View.OnClickListener, BaseView {

    public static final String BIRTHDAY_FRAGMENT = "birthday_fragment";
    public static final String TAG = BabyBirthdayFragment.class.getSimpleName();
    /**
     * Request code that matches the sign-in result in onActivityResult.
     */
    private static final int LEGACY_USER_REQUEST_LOGIN = 4096;
    private EditText mEditText;
    private Button mBtnNext;
    private TextView mHasAccount;
    private DatePicker mDatePicker;
    private View mRootView;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Age as displayed: one less than AgeUtil's result, 0 when parsing fails, and negative for
     * dates the label treats as before birth.
     */
    private int mBabyAge;
    private ImageView mBabyBirthdayIcon;
    private TextView mBabyAgeTxt;
    private int mType;

    public void setType(int type) {
        mType = type;
    }

    @Override
    protected BabyBirthdayPresenter createPresenter() {
        return new BabyBirthdayPresenter();
    }

    @Override
    protected BabyBirthdayFragment getUi() {
        return BabyBirthdayFragment.this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsTracker.getInstance().trackEvent("Baby Age View");
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_babybirthday, container, false);
        // initData must run before initView, because initView seeds the picker from mYear, mMonth
        // and mDay.
        initData();
        initView();
        setViewListener();
        // Blocks focus on the picker's child views so its fields can't take input focus.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        return mRootView;
    }

    private void initData() {
        final Calendar calendar = Calendar.getInstance();
        // Default date: three years before the current year, in the current month. mDay is 0 and
        // the picker gets mDay + 1, so it opens on the 1st. For current year Y in month index 4,
        // the picker opens at Y-3, month index 4, day 1.
        mYear = calendar.get(Calendar.YEAR) - 3;
        mMonth = calendar.get(Calendar.MONTH);
        mDay = 0;
    }

    private void setViewListener() {
        mHasAccount.setOnClickListener(this);
    }

    private void initView() {
        mBtnNext = (Button) mRootView.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        // Stays disabled only until the onDateChange call at the end of initView, which enables
        // it.
        ViewEnableUtil.setViewEnabled(mBtnNext, false);
        mHasAccount = (TextView) mRootView.findViewById(R.id.has_account);
        mDatePicker = (DatePicker) mRootView.findViewById(R.id.date_picker);
        mBabyBirthdayIcon = (ImageView) mRootView.findViewById(R.id.birthday_icon);
        mDatePicker.init(mYear, mMonth, mDay + 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                onDateChange(year, monthOfYear, dayOfMonth);
            }
        });
        mEditText = (EditText) mRootView.findViewById(R.id.edit);
        mEditText.setSelection(mEditText.getText().length());
        mBabyAgeTxt = (TextView) mRootView.findViewById(R.id.baby_age);
        mBabyAgeTxt.setVisibility(View.INVISIBLE);
        // Runs the same update for the starting date, so the text, age label, icon and button are
        // set before the user touches the picker.
        onDateChange(mYear, mMonth, mDay + 1);
    }

    private void onDateChange(int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, hence the +1. Parts are not zero-padded: year 2021,
        // month index 2, day 5 gives "2021-3-5", which is then parsed with the "yyyy-MM-dd"
        // pattern.
        String str = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        mEditText.setText(str);
        mEditText.setSelection(mEditText.getText().length());
        String ageText;
        // Reset first, so an exception from parsing or AgeUtil is only printed and leaves the age
        // at 0.
        mBabyAge = 0;
        try {
            mBabyAge = AgeUtil.getAge(DateUtils.parseDate(str, "yyyy-MM-dd"));
            // The displayed age is one below AgeUtil's value, for example 3 becomes 2.
            mBabyAge--;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Below 0 shows the no-baby-yet text. Ages 0 to 4 show the number, 5 shows "5", and
        // anything above shows "5+". The number is coloured through a font tag that Html.fromHtml
        // renders.
        if (mBabyAge < 0) {
            ageText = "备孕中";
        } else {
            if (mBabyAge > 4) {
                if (mBabyAge == 5) {
                    ageText = "您宝贝<font color='#2FCA89'>5</font>岁了";
                } else {
                    ageText = "您宝贝<font color='#2FCA89'>5+</font>岁了";
                }
            } else {
                ageText = "您宝贝<font color='#2FCA89'>" + mBabyAge + "</font>岁了";
            }
        }
        mBabyAgeTxt.setVisibility(View.VISIBLE);
        mBabyAgeTxt.setText(Html.fromHtml(ageText));
        // Enabled after every date change, including one whose parse failed.
        ViewEnableUtil.setViewEnabled(mBtnNext, true);
        BabyInfoUtil.showBabyIcon(mBabyAge, mBabyBirthdayIcon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Reuses a nickname fragment already in the fragment manager, so going back and
                // forward does not stack new instances.
                BabyNickNameFragment babyNickNameFragment = (BabyNickNameFragment) getFragmentManager()
                        .findFragmentByTag(BabyNickNameFragment.FRAGMENT_TAG);
                if (babyNickNameFragment == null) {
                    babyNickNameFragment = new BabyNickNameFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("SOURCE", mBabyAge);
                // Arguments can't be replaced on an active fragment, so an added one has its
                // existing bundle overwritten in place. If it has no bundle, the new age is
                // dropped. The nickname fragment only reads "SOURCE" in its onCreate.
                if (babyNickNameFragment.isAdded()) {
                    final Bundle arguments = babyNickNameFragment.getArguments();
                    if (arguments != null) {
                        arguments.clear();
                        arguments.putAll(bundle);
                    }
                } else {
                    babyNickNameFragment.setArguments(bundle);
                }
                // Hands over whatever text the date field currently holds, not the picker values
                // themselves.
                babyNickNameFragment.setBirthday(mEditText.getText().toString());
                if (getCallBack() != null) {
                    getCallBack().switchContent(babyNickNameFragment);
                }
                break;
            case R.id.has_account:
                final Intent intent = SignInActivity.makeIntent(getActivity());
                startActivityForResult(intent, LEGACY_USER_REQUEST_LOGIN);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sign-in with this request code ends onboarding, and the true flag
        // tells the host a login happened.
        if (requestCode == LEGACY_USER_REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            getCallBack().exitDirectly(true);
        }
    }
}
