/*
 * Checks that DaemonLauncher opens the screen a deep link names, by way of a service command.
 * launchActivity only starts the service. Robolectric does not run started services, so the test
 * builds the service from the captured intent and runs its start command itself. It then reads the
 * activity that the service started.
 */
package com.alvetro.niuwa.services;

import android.app.Application;
import android.content.Intent;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaemonLauncherTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        UserInfoManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensTheScreenTheDeepLinkNames() {
        AppTestSupport.signInGuestWithBaby("Lily", 1420070400000L);
        Application app = RuntimeEnvironment.getApplication();

        // A signed-in guest with a baby is set up first, so opening the linked screen is not
        // blocked by the sign-in state.
        DaemonLauncher.launchActivity("jlgl://audio?rid=a1");
        Intent command = shadowOf(app).getNextStartedService();
        // Builds and creates the service from the captured command, then delivers it with flags 0
        // and start id 1.
        Robolectric.buildService(DaemonLauncher.class, command).create().startCommand(0, 1);

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), screen.getComponent().getClassName());
        // The rid query value "a1" from the link becomes the AudioActivity's "rid" extra.
        assertEquals("a1", screen.getStringExtra("rid"));
    }
}
