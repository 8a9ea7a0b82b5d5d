/*
 * Exercises the onboarding host activity with three entry intents built by OnBoardingIntentHelper.
 * The new-baby flow steps from birthday to nickname and backs out. The phone step is tested for a
 * purchase and for a phone change. The nickname step signs in a guest and adds the baby. Each case
 * opens the activity through start, which idles the main looper so the first fragment is
 * committed, and reads the shown step through current. Signing out after each test keeps user
 * state from carrying into the next one.
 */
package com.alvetro.niuwa.module.onboading;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.onboading.fragment.WeChatSignUpFragment;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.onboading.fragment.BabyBirthdayFragment;
import com.alvetro.niuwa.module.onboading.fragment.BabyNickNameFragment;
import com.alvetro.niuwa.module.onboading.fragment.MobilePhoneFragment;
import com.alvetro.niuwa.module.register.BabyInfoActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    private static ActivityController<OnBoardingActivity> start(Intent intent) {
        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup();
        // Fragment transactions are committed on the main looper, so without this idle current
        // would still find no fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The step on screen is whichever fragment currently sits in the root container.
     */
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

        // The first back press returns from nickname to birthday, and the idle lets that change
        // apply before the check.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof BabyBirthdayFragment);

        // With only the first step left, back finishes the activity with RESULT_CODE_CLOSE_APP.
        // That result is asserted without idling, so it must be set synchronously.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(BabyInfoActivity.RESULT_CODE_CLOSE_APP, shadowOf(activity).getResultCode());
    }

    @Test
    public void phoneStepTakesTypeAndFlagAndItsBackIconLeavesCancelled() {
        // The string resource id and the flag string travel on the intent, and the sub title on
        // screen must show that resource's text.
        Intent intent = OnBoardingIntentHelper.makeIntentForPurchaseCompletion(RuntimeEnvironment.getApplication(),
                R.string.purchase_register_phone_sub_title, "PURCHASE_GET_CHARGE");
        OnBoardingActivity activity = start(intent).get();
        assertTrue(current(activity) instanceof MobilePhoneFragment);
        assertEquals(activity.getString(R.string.purchase_register_phone_sub_title),
                ((TextView) activity.findViewById(R.id.sub_title)).getText().toString());

        // A second, separate activity for the phone-change intent: its fixed title is checked,
        // then its back icon must cancel it.
        Intent modify = OnBoardingIntentHelper.makeIntentForPhoneModify(RuntimeEnvironment.getApplication());
        OnBoardingActivity modifyActivity = start(modify).get();
        assertEquals("更换手机号码", ((TextView) modifyActivity.findViewById(R.id.title)).getText().toString());
        modifyActivity.findViewById(R.id.back_icon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(modifyActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(modifyActivity).getResultCode());
    }

    @Test
    public void nicknameStepAddsTheBabyForAGuestAndOffersWeChatSignUp() throws Exception {
        // There is no sign-in in this test, so the nickname step itself must leave a user logged
        // in.
        OnBoardingActivity activity = start(OnBoardingIntentHelper.newBabyOnBoardIntent(RuntimeEnvironment.getApplication())).get();
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edit)).setText("Lily");
        activity.findViewById(R.id.action_next).performClick();

        // The sign-up step appears only after the server answers, so the looper is advanced in 100
        // ms steps with short real sleeps, for at most 100 rounds.
        for (int i = 0; i < 100 && !(current(activity) instanceof WeChatSignUpFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(current(activity) instanceof WeChatSignUpFragment);
        assertTrue(UserInfoManager.getInstance().isLoggedIn());
        // added is OR-ed over every baby, so the result doesn't depend on where Lily sits in the
        // list.
        boolean added = false;
        for (UserInfoTemplate.BabyInfoData baby : UserInfoManager.getInstance().getBabies()) {
            added |= "Lily".equals(baby.nick);
        }
        assertTrue(added);
    }
}
