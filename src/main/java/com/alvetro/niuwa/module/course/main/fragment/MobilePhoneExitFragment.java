/*
 * Variant of the course exit dialog used when an entered phone number already exists. It relabels
 * the inherited message and buttons in init() and sends its own analytics events when the dialog
 * opens and when either button is tapped.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class MobilePhoneExitFragment extends OnCourseExitFragment {

    public static final String FRAGMENT_TAG = MobilePhoneExitFragment.class.getCanonicalName();

    public static OnCourseExitFragment findOrCreateFragment(FragmentManager fm) {
        // Looks up the base class tag because the inherited show() adds this dialog under that
        // tag, so the fragment found may be a base-class instance.
        OnCourseExitFragment fragment = (OnCourseExitFragment) fm.findFragmentByTag(OnCourseExitFragment.class.getCanonicalName());
        if (fragment == null) {
            fragment = new MobilePhoneExitFragment();
        }
        return fragment;

    }

    @Override
    protected void init() {
        super.init();
        mAlertText.setText("输入的号码已经存在，是否去登录？");
        // The confirm button gets the cancel label and the cancel button gets the login label, so
        // tapping login runs the base cancel path: it reports State false and calls the callback's
        // cancel().
        mConfirm.setText("取消");
        mCancel.setText("登录");
    }

    @Override
    protected void reportPhoneExitAmplitude() {
        AnalyticsTracker.getInstance().trackEvent("Moblie Exist Dialog");
    }

    @Override
    protected void reportCancelAmplitude() {
        Map<String, Object> map = new HashMap<>();
        map.put("State", "false");
        AnalyticsTracker.getInstance().trackEvent("Moblie Exist Click", map);
    }

    @Override
    protected void reportConfirmAmplitude() {
        Map<String, Object> map = new HashMap<>();
        map.put("State", "true");
        AnalyticsTracker.getInstance().trackEvent("Moblie Exist Click", map);
    }
}
