/*
 * Checks that saving a list of splash entries downloads their images, and that the newest active
 * one is offered first. Once its single allowed showing is recorded, the older one is offered
 * instead. Images come from the shared local test server, whose base URL is stored in a static
 * field once per class.
 */
package com.alvetro.niuwa.logic.splash;

import android.app.Application;
import android.os.Looper;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashCacheTest {

    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer().url();
    }

    /**
     * Builds a splash that starts at startts and ends one hour (3,600,000 ms) from now, with
     * endage 100 and showcnt 1. Its image path on the test server is made unique by the id.
     */
    private static HomeTemplate.DataBean.Splash splash(String id, long startts) {
        HomeTemplate.DataBean.Splash splash = new HomeTemplate.DataBean.Splash();
        splash._id = id;
        splash.img = server + "/media/img/splash-" + id;
        splash.startts = startts;
        splash.endts = System.currentTimeMillis() + 3600000;
        splash.endage = 100;
        splash.showcnt = 1;
        return splash;
    }

    @Test
    public void theNewestSplashIsDownloadedAndShownUntilItsShowCountIsUsedUp() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // "old" began two hours ago and "new" one hour ago, and both end an hour from now. Both
        // windows hold the current time, so the later start is expected to win.
        final List<HomeTemplate.DataBean.Splash> splashes = Arrays.asList(splash("old", now - 7200000), splash("new", now - 3600000));
        // The screen size is set before saving so the cache has it when it handles the images.
        SplashCache.setScreenSize(720, 1280);
        // The home screen saves the list off the main thread; the image loader answers on it.
        Thread save = new Thread(new Runnable() {
            @Override
            public void run() {
                SplashCache.saveSplashList(app, splashes);
            }
        });
        save.start();
        // join(20) waits at most 20 ms, then the main looper is drained again. This way the
        // loader's answers posted there are delivered while the save thread is still running.
        while (save.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            save.join(20);
        }

        HomeTemplate.DataBean.Splash shown = SplashCache.getActiveSplash(app);
        assertEquals("new", shown._id);
        // The saved entry's path must point at a file that was actually downloaded.
        assertTrue(new File(shown.path).isFile());
        // Recording one showing uses up showcnt 1 for "new", so the next lookup falls back to
        // "old".
        SplashCache.recordShown(shown);
        assertEquals("old", SplashCache.getActiveSplash(app)._id);
    }
}
