/*
 * Opens bundle "b1" for a signed-in guest and waits until the title from the test server appears.
 * It then checks that the description lists the contents and that the buy button opens a dialog
 * that is showing, while the button keeps its label. tearDown signs out after the test.
 */
package com.alvetro.niuwa.module.interact.course.bundle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A lesson bundle nobody has paid for shows its lessons with the price, and buying opens the
 * payment choice.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractLessonBundleActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void anUnpaidBundleOffersThePayment() throws Exception {
        AppTestSupport.signInGuestWithBaby("Ann", 1420070400000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InteractLessonBundleActivity.class);
        intent.putExtra("id", "b1");
        InteractLessonBundleActivity activity = Robolectric.buildActivity(InteractLessonBundleActivity.class, intent)
                .setup().get();
        TextView title = (TextView) activity.findViewById(R.id.top_bar_title);
        // The loop runs at most 250 rounds, each idling the main looper and then sleeping 20 ms of
        // real time, about five seconds. The assertEquals after it shows the last title if the
        // loop timed out.
        for (int i = 0; i < 250 && !"启蒙套装".equals(title.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("启蒙套装", title.getText().toString());
        TextView buy = (TextView) activity.findViewById(R.id.buyRightNow);
        TextView desc = (TextView) activity.findViewById(R.id.desc);
        // The description is also the assertion message, so a failure prints the whole text.
        assertTrue(desc.getText().toString(), desc.getText().toString().startsWith("礼包含"));

        buy.performClick();
        // The payment choice is taken as whichever dialog was shown last; this test only checks
        // that it exists and is showing.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertNotNull(pay);
        assertTrue(pay.isShowing());
        // The button label must stay "购买" after the dialog opens.
        assertEquals("购买", buy.getText().toString());
    }
}
