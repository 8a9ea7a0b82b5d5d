/*
 * Checks that DeepLinkRouter starts nothing while nobody is signed in. Once a guest with a baby is
 * signed in, it must start AudioActivity and copy the link's query values into the intent extras.
 * The shared test server is started once for the class, and signOut after each test keeps a
 * signed-in user from leaking into the next test.
 */
package com.alvetro.niuwa.logic.deeplink;

import android.app.Application;
import android.content.Intent;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    private static final String LINK = "jlgl://audio?rid=a1&channel=c1&channel_name=Songs";

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void anAudioLinkOpensTheAudioScreenWithItsExtrasOnceSomeoneIsSignedIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Signed out explicitly first, so the first open must start no activity at all.
        AppTestSupport.signOut();
        DeepLinkRouter.open(app, LINK);
        assertNull(shadowOf(app).getNextStartedActivity());

        AppTestSupport.signInGuestWithBaby("Amy", 1420070400000L);
        DeepLinkRouter.open(app, LINK);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a1", started.getStringExtra("rid"));
        assertEquals("c1", started.getStringExtra("channel"));
        // The query key channel_name arrives under the extra "channel_nm", while rid and channel
        // keep their own names.
        assertEquals("Songs", started.getStringExtra("channel_nm"));
    }
}
