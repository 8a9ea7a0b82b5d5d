/*
 * Tests binding a mobile number through VerificationCodeActivity against the stub server. A
 * signed-in guest requests an SMS code, and a wrong code gets exactly one error message. The code
 * the stub server issued then binds the number and closes the screen with RESULT_OK. The server is
 * kept in a static field so the test can read back the code it sent.
 */
package com.alvetro.niuwa.module.register;

import android.app.Activity;
import android.widget.EditText;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.ShopTestSupport;
import com.alvetro.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerificationCodeActivityTest {

    /**
     * Set once for the class; smsCode reads the code the server issued for a number.
     */
    private static StubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.signOut();
    }

    @Test
    public void aMobileIsBoundByItsSmsCodeAfterAWrongCodeIsToldOnce() throws Exception {
        AppTestSupport.signInGuestWithBaby("Lily", 1500000000000L);
        String phone = "13700000001";
        // The code is requested straight through the API before the screen opens, so the server
        // has one to compare against.
        ApiClient.getInstance().apiService().requestSms(phone).toBlocking().first();
        // As PhoneInfoActivity opens it to bind a mobile: the code field only.
        final VerificationCodeActivity activity = Robolectric.buildActivity(VerificationCodeActivity.class,
                VerificationCodeActivity.makeIntent(RuntimeEnvironment.getApplication(), 2102, phone)).setup().get();
        EditText code = (EditText) activity.findViewById(R.id.verify_code_input);
        assertTrue(code.isShown() && activity.findViewById(R.id.confirm_btn).isShown());
        // Bind mode shows no password fields.
        assertFalse(activity.findViewById(R.id.pwd__et).isShown() || activity.findViewById(R.id.pwd_confirm_et).isShown());

        // Picks a code sure to differ from the issued one: 2222 if the issued code is 1111,
        // otherwise 1111.
        code.setText("1111".equals(sServer.smsCode(phone)) ? "2222" : "1111");
        activity.findViewById(R.id.confirm_btn).performClick();
        final List<String> shown = new ArrayList<>();
        // Messages are collected on every poll until at least one has appeared and the progress
        // dialog is no longer added, so a second message arriving late would also be caught.
        ShopTestSupport.await(() -> {
            ShopTestSupport.addMessages(shown);
            return !shown.isEmpty() && !activity.mProgressDialogFragment.isAdded();
        });
        // Exactly one message must appear: the wrong-code one.
        assertEquals(Arrays.asList("验证码错误"), shown);

        code.setText(sServer.smsCode(phone));
        activity.findViewById(R.id.confirm_btn).performClick();
        ShopTestSupport.await(activity::isFinishing);
        // Success must both finish the screen and set RESULT_OK, and the server's user info must
        // then carry the bound number.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(phone, ApiClient.getInstance().apiService().getUserInfo(null).toBlocking().first().data.mobile);
    }
}
