/*
 * Loads one picture from the shared test server with the audio-cover option set. It then checks
 * that the picture has landed in both the disk cache and the memory cache of the global image
 * loader. System.nanoTime() in the URL keeps an earlier cached copy from making the check pass.
 */
package com.alvetro.niuwa.logic.display;

import com.alvetro.niuwa.AppTestSupport;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ImageOptionsProviderTest {

    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server's base URL, to which each test appends a picture path.
        server = AppTestSupport.startServer().url();
    }

    @Test
    public void aPictureFromTheServerIsLoadedWithTheScreensOptionsAndKeptInBothCaches() {
        String url = server + "/media/img/cover-" + System.nanoTime() + ".png";
        // MyApplication.onCreate has set up the loader and the option sets.
        ImageLoader loader = ImageLoader.getInstance();

        assertNotNull(loader.loadImageSync(url, ImageOptionsProvider.getInstance().getAudioCoverOptions()));
        assertNotNull(DiskCacheUtils.findInCache(url, loader.getDiskCache()));
        assertFalse(MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache()).isEmpty());
    }
}
