/*
 * Checks that a redeem code the server rejects shows one message and leaves CdKeyActivity open.
 * The server is started once for the class, the test signs in before building the activity, and
 * the @After hook signs out so the account does not carry into other tests.
 */
package com.alvetro.niuwa.module.settings;

import android.widget.EditText;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.module.ShopTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CdKeyActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.signOut();
    }

    @Test
    public void anInvalidCodeIsToldOnceAndTheScreenStays() throws Exception {
        AppTestSupport.signInWithMobileAndBaby("Lily", 1500000000000L);
        final CdKeyActivity activity = Robolectric.buildActivity(CdKeyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cdkey_et)).setText("NOSUCHCODE");
        activity.findViewById(R.id.confirm_btn).performClick();
        // Collects messages across every poll, so a message shown early is not lost before the
        // wait ends.
        final List<String> shown = new ArrayList<>();
        // The wait needs two things: at least one message has been gathered, and the progress
        // dialog, tagged with its canonical class name, is gone. Checking only the message could
        // end the wait before the request has finished.
        ShopTestSupport.await(() -> {
            ShopTestSupport.addMessages(shown);
            return !shown.isEmpty() && activity.getSupportFragmentManager()
                    .findFragmentByTag(ProgressDialogFragment.class.getCanonicalName()) == null;
        });
        // Comparing the whole list proves the message was shown exactly once.
        assertEquals(Arrays.asList("兑换码无效"), shown);
        assertFalse(activity.isFinishing());
    }
}
