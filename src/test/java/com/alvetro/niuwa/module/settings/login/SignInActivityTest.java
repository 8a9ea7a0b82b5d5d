/*
 * Signs in with an SMS code against the server started by AppTestSupport, then checks that the
 * activity closes, the user is logged in and the result carries is_baby_empty. The StubServer kept
 * in sServer exposes the code it issued for a phone number, so the test reads the code there.
 * await polls because requests run on their own threads while the main looper only moves when
 * idled.
 */
package com.alvetro.niuwa.module.settings.login;

import android.os.Looper;
import android.widget.EditText;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * Kept from startServer so the test can read the codes the server issued.
     */
    private static StubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    /** Idles the main looper until the condition holds, while the requests run on their threads. */
    private static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 200 rounds of 100 ms looper time and 20 ms sleep: up to 20 s of app time and about 4 s
        // of real sleep before returning false, which the caller's assertTrue turns into a
        // failure.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void signInWithAnSmsCodeSignsInAndClosesTellingThatThereIsNoBabyYet() throws Exception {
        final String phone = "13912345678";
        final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The two clicks switch to mobile login, then to verify-code login. Idling after each lets
        // the screen change before the next view is looked up.
        activity.findViewById(R.id.mobile_login_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.verifycode_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.phone_input)).setText(phone);
        activity.findViewById(R.id.getVerifyCode).performClick();
        // Waits for both the code field and the issued code; findViewById returns null until the
        // screen with verifyCode_et is shown.
        assertTrue(await(() -> activity.findViewById(R.id.verifyCode_et) != null && sServer.smsCode(phone) != null));

        ((EditText) activity.findViewById(R.id.verifyCode_et)).setText(sServer.smsCode(phone));
        assertTrue(await(activity::isFinishing));
        assertTrue(UserInfoManager.getInstance().isLoggedIn());
        // The default is false, so the assertion also fails when the extra is missing.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_baby_empty", false));
    }
}
