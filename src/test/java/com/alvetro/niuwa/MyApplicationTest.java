/*
 * Checks what creating MyApplication leaves in place: the shared context is the app, the build
 * platform is set, the image loader is initialised and every manager getter returns an object. It
 * then follows one activity through a full lifecycle to see TopActivityHolder track it. The server
 * is started once for the class, before the test body runs.
 */
package com.alvetro.niuwa;

import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.logic.screenshot.TopActivityHolder;
import com.alvetro.niuwa.module.SuperViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void startSetsEverythingGoingAndTracksTheResumedActivity() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        assertSame(app, AppContext.getContext());
        assertEquals("official", SdkConfig.PLATFORM);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(app.getAssetStore());
        assertNotNull(app.getAssetCache());
        assertNotNull(app.getPreloadLibrary());
        assertNotNull(app.getArtworkManager());
        assertNotNull(app.getVolleyManager());
        assertNotNull(app.getStoryAudioManager());
        assertNotNull(app.getLiveDataManager());
        assertNotNull(app.getOfflineManager());
        assertNotNull(app.getTelemetryManager());
        assertNotNull(app.getDeviceIdentityManager());
        assertNotNull(app.getAuthenticationManager());
        assertNotNull(app.getSupportHelper());
        assertNotNull(app.getOnceManager());

        // setup runs the activity up to resumed and visible, so it should be the one the holder
        // reports.
        ActivityController<SuperViewActivity> screen = Robolectric.buildActivity(SuperViewActivity.class).setup();
        assertSame(screen.get(), TopActivityHolder.getInstance().getTopActivity());
        // After pause, stop and destroy, the holder must hold no activity, not a destroyed one.
        screen.pause().stop().destroy();
        assertNull(TopActivityHolder.getInstance().getTopActivity());
    }
}
