/*
 * Checks that tapping the screenshot in its dialog uploads the picture and sends it as feedback,
 * ending in a success toast. The local test server is started once for the class. The guest
 * sign-in is undone after each test so the next test starts signed out. The toast text is read
 * from the started service's "content" extra.
 */
package com.alvetro.niuwa.logic.screenshot;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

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

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotPresenterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void aTappedScreenshotIsUploadedAndSentAsFeedback() throws Exception {
        // The feedback call needs a signed-in user with a baby. The second argument is a time in
        // epoch milliseconds.
        AppTestSupport.signInGuestWithBaby("Amy", 1420070400000L);
        Application app = RuntimeEnvironment.getApplication();
        // The file only has to exist in the app's cache folder with some bytes in it for the
        // presenter to pick up its path.
        File picture = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        Activity activity = Robolectric.setupActivity(Activity.class);
        ScreenShotPresenter presenter = new ScreenShotPresenter(activity);

        presenter.showScreenShot(picture.getPath());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A tap on the dialog's container starts the upload and the feedback call.
        dialog.findViewById(R.id.container).performClick();

        Intent shown = null;
        // Completion is asynchronous, so each round drains the main looper's queued tasks, sleeps
        // 20 ms, and checks for the toast service. The wait is at most 500 × 20 ms, about 10 s,
        // before assertNotNull fails.
        for (int i = 0; i < 500 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shown = shadowOf(app).getNextStartedService();
        }
        assertNotNull(shown);
        assertEquals("反馈成功", shown.getStringExtra("content"));
        // Releasing the presenter after the asserts lets it drop what it holds from this activity.
        presenter.release();
    }
}
