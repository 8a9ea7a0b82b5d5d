/*
 * Runs DownloadManager against an in-process HttpServer on a free local port. The first test
 * checks that a finished download is written to the disk cache and that a second request for the
 * same URL is answered from it: two successes are expected, but the server counts only one hit.
 * The second test queues ten requests that fail with 404 ahead of one that succeeds, and expects
 * that success within ten seconds. Completion is observed through a listener that counts onSuccess
 * calls down on a latch.
 */
package com.alvetro.niuwa.logic.download;

import android.app.Application;
import android.os.Environment;

import com.alvetro.niuwa.AppContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private HttpServer server;

    /**
     * Each test creates its own server; stopping it here ends its handler before the next test
     * starts.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aDownloadedFileIsCachedAndTheNextRequestIsAnsweredFromTheCache() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "song".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.mp3";

        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        // Registers block counts for external storage with Robolectric's StatFs shadow before the
        // disk cache is set up, so any free-space check it makes has figures to read.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        DownloadManager manager = DownloadManager.getInstance();
        manager.initDiskCache(app);
        // Nothing is cached for this URL yet, so the first download must go to the server.
        assertNull(manager.getCachedPath(url));

        // Two successes are expected: one from the network and one from the cache.
        final CountDownLatch done = new CountDownLatch(2);
        manager.addListener(countingSuccesses(done));
        manager.download(url);
        // The download runs off the test thread, so the cached path is polled instead of being
        // read at once.
        assertTrue(waitUntil(() -> manager.getCachedPath(url) != null));
        assertEquals("song", new String(Files.readAllBytes(Paths.get(manager.getCachedPath(url))), StandardCharsets.UTF_8));

        manager.download(url);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // A single hit shows that the second success came from the cache and not from a second
        // request.
        assertEquals(1, hits.get());
    }

    @Test
    public void tenFailedDownloadsDoNotHoldUpTheNextOne() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /b.mp3 gets 200; every other path gets 404, and -1 sends no body at all.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/b.mp3") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        AppContext.setContext(RuntimeEnvironment.getApplication());
        final CountDownLatch done = new CountDownLatch(1);
        DownloadManager manager = DownloadManager.getInstance();
        manager.addListener(countingSuccesses(done));
        // The ten failing requests are queued ahead of the good one, so the latch only opens if
        // the failures do not block the queue.
        for (int i = 0; i < 10; i++) {
            manager.download(base + "/missing" + i + ".mp3");
        }
        manager.download(base + "/b.mp3");
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** A listener that counts each finished download down on {@code done}. */
    private static DownloadManager.DownloadStateListener countingSuccesses(final CountDownLatch done) {
        return new DownloadManager.DownloadStateListener() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onFailure() {
            }
        };
    }

    /**
     * Checks the condition up to 100 times with a 100 ms sleep between checks, about ten seconds
     * in all, then returns its final value, so a condition that turns true on the last check still
     * passes.
     */
    private static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
