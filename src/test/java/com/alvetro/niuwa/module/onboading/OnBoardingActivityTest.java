package com.alvetro.niuwa.module.onboading;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.onboading.fragment.BabyBirthdayFragment;
import com.alvetro.niuwa.module.onboading.fragment.BabyNickNameFragment;
import com.alvetro.niuwa.module.onboading.fragment.MobilePhoneFragment;
import com.alvetro.niuwa.module.register.BabyInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    private static ActivityController<OnBoardingActivity> start(Intent intent) {
        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    private static Fragment current(OnBoardingActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    @Test
    public void babyOnboardingGoesFromBirthdayToNicknameAndBacksOutWithCloseApp() {
        OnBoardingActivity activity = start(OnBoardingIntentHelper.newBabyOnBoardIntent(RuntimeEnvironment.getApplication())).get();
        assertTrue(current(activity) instanceof BabyBirthdayFragment);

        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof BabyNickNameFragment);

        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof BabyBirthdayFragment);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(BabyInfoActivity.RESULT_CODE_CLOSE_APP, shadowOf(activity).getResultCode());
    }

    @Test
    public void phoneStepTakesTypeAndFlagAndItsBackIconLeavesCancelled() {
        Intent intent = OnBoardingIntentHelper.makeIntentForPurchaseCompletion(RuntimeEnvironment.getApplication(),
                R.string.purchase_register_phone_sub_title, "PURCHASE_GET_CHARGE");
        OnBoardingActivity activity = start(intent).get();
        assertTrue(current(activity) instanceof MobilePhoneFragment);
        assertEquals(activity.getString(R.string.purchase_register_phone_sub_title),
                ((TextView) activity.findViewById(R.id.sub_title)).getText().toString());

        Intent modify = OnBoardingIntentHelper.makeIntentForPhoneModify(RuntimeEnvironment.getApplication());
        OnBoardingActivity modifyActivity = start(modify).get();
        assertEquals("更换手机号码", ((TextView) modifyActivity.findViewById(R.id.title)).getText().toString());
        modifyActivity.findViewById(R.id.back_icon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(modifyActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(modifyActivity).getResultCode());
    }
}
