/*
 * Covers how SettingsActivity picks its page from the SETTING_TYPE extra, and the personal-info
 * flow for an account without a mobile number. The start helper builds the activity and idles the
 * looper, so fragment transactions are committed before the fragment in R.id.root is checked. The
 * second test walks through the avatar tap and the dialog's modify-info entry, then returns
 * RESULT_OK from the activity started for result, and checks that SettingsActivity is opened with
 * type 4097. Signing out after each test keeps accounts from carrying over.
 */
package com.alvetro.niuwa.module.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.settings.fragment.PersonalInfoFragment;
import com.alvetro.niuwa.module.settings.fragment.SettingMainPageFragment;
import com.alvetro.niuwa.module.settings.fragment.SettingPersonalFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    /**
     * Builds SettingsActivity with the given type. idle() runs posted work, so a posted fragment
     * commit is done before callers look up the fragment.
     */
    private static SettingsActivity start(int settingType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        intent.putExtra("SETTING_TYPE", settingType);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingTypePicksTheSettingsPageOrThePersonalPage() {
        // Type 4096 must place SettingMainPageFragment in R.id.root; type 4097 must place
        // SettingPersonalFragment there.
        SettingsActivity main = start(4096);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.root) instanceof SettingMainPageFragment);

        SettingsActivity personal = start(4097);
        assertTrue(personal.getSupportFragmentManager().findFragmentById(R.id.root) instanceof SettingPersonalFragment);
        // Nobody is signed in for this test, and the location label must read the expected
        // placeholder text.
        assertEquals("未设置", ((TextView) personal.findViewById(R.id.location_tv)).getText().toString());
    }

    @Test
    public void anAccountWithoutAMobileAddsOneThenEditsItsInfo() {
        // A guest sign-in gives an account without a mobile number. This flow relies on that: the
        // modify-info tap first starts an activity for result.
        AppTestSupport.signInGuestWithBaby("Mia", 1500000000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoPageActivity.class)
                .putExtra(PersonalInfoFragment.KEY_UID, UserInfoManager.getInstance().getUserId());
        PersonalInfoPageActivity profile = Robolectric.buildActivity(PersonalInfoPageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.user_ava_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The avatar tap opens a dialog, and the latest dialog shown is the one holding
        // modify_info_tv.
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_info_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the activity started for result and answers it with RESULT_OK and no data, as if
        // that step had succeeded, without running it.
        ShadowActivity.IntentForResult phone = shadowOf(profile).getNextStartedActivityForResult();
        shadowOf(profile).receiveResult(phone.intent, Activity.RESULT_OK, null);
        // Only after that result does the profile start SettingsActivity, and it must use the
        // personal page type.
        Intent settings = shadowOf(profile).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(4097, settings.getIntExtra("SETTING_TYPE", 0));
    }
}
