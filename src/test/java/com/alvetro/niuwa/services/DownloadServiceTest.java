/*
 * Drives DownloadService through Robolectric with real HTTP transfers and checks the broadcasts it
 * sends. Each test sends command intents to one service controller. A DownloadReceiver registered
 * before each test turns every callback into a short string in events. Tests then poll the main
 * looper until the newest string has the awaited prefix, and compare the whole list. Files come
 * from AppTestSupport's server or from a local HttpServer that holds back half its body until a
 * latch opens, which lets a test stop or cancel a transfer midway; unzipping goes through
 * UnzipManager into the same log.
 */
package com.alvetro.niuwa.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.UnzipFileInterface;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Ordered log of receiver and unzip callbacks; tests assert on its exact contents, so the
     * format of each entry matters.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    /**
     * Created by the first send and reused afterwards, so every command in a test reaches the same
     * service instance and its queue.
     */
    private ServiceController<DownloadService> service;
    /**
     * Set only by stallingServer; it stays null in tests that use AppTestSupport's server, which
     * is why stopServer checks it first.
     */
    private HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        // Registers block counts for external storage with the StatFs shadow, so StatFs queries on
        // that path see free space during the test.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        app.registerReceiver(new DownloadReceiver(new DownloadReceiver.DownloadTaskListener() {
            @Override
            public void onDownloadTaskAdded(String taskKey, String url, int download_type) {
                events.add("added " + taskKey);
            }

            @Override
            public void onDownloadTaskProgress(String taskKey, String url, int download_type, long progress) {
                // Collapses a run of progress callbacks into one entry, so the log reads the same
                // however many chunks a transfer reports; a new progress entry appears only after
                // some other event, as in the stop-then-resume test.
                if (!events.get(events.size() - 1).startsWith("progress")) {
                    events.add("progress " + taskKey);
                }
            }

            @Override
            public void onDownloadTaskComplete(String taskKey, String url, String path, int download_type) {
                events.add("complete " + taskKey + " " + path);
            }

            @Override
            public void onDownloadTaskStop(String taskKey, String url, int download_type) {
                events.add("stop " + taskKey);
            }

            @Override
            public void onDownloadTaskError(String taskKey, String url, int download_type, int errorCode) {
                events.add("error " + taskKey + " " + errorCode);
            }
        }), new IntentFilter(DownloadService.ACTION_DOWNLOAD), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Every command is an ACTION_DOWNLOAD intent whose int type extra selects the service's
     * action; the tests send 6 with download details, 2 with no other extras, and 7 with an id and
     * URL.
     */
    private Intent command(int type) {
        return new Intent(app, DownloadService.class).setAction(DownloadService.ACTION_DOWNLOAD).putExtra("type", type);
    }

    private Intent download(String id, String url, File dir, int downloadType) {
        // The path extra is the target folder. The saved file name follows download_type, as the
        // assertions below expect: type 4 uses interact_res_id plus .zip, and type 1 uses
        // StringUtils.md5Key of the id.
        return command(6).putExtra("_id", id).putExtra("url", url).putExtra("path", dir.getAbsolutePath())
                .putExtra("download_type", downloadType);
    }

    private void send(Intent intent) {
        // create() runs only once; later intents are delivered with withIntent, so the service
        // keeps its state between commands.
        service = service == null ? Robolectric.buildService(DownloadService.class, intent).create()
                : service.withIntent(intent);
        // startCommand runs onStartCommand on the test thread with flags 0 and start id 1.
        service.startCommand(0, 1);
    }

    private void awaitEvent(String prefix) throws InterruptedException {
        // Polls for up to 1000 rounds of about 10 ms, idling the main looper each time so queued
        // broadcasts reach the receiver. Only the newest entry is checked; on timeout it returns
        // quietly and leaves the assertions to fail.
        for (int i = 0; i < 1000 && (events.isEmpty() || !events.get(events.size() - 1).startsWith(prefix)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Unzips through UnzipManager, recording its outcome in events, and waits for it. */
    private void unzip(String url, String id, File zip, File dest) throws InterruptedException {
        UnzipManager.getInstance().startUnzip(url, id, zip.getAbsolutePath(), new UnzipFileInterface() {
            @Override
            public void refreshUnZipFileProgress(String url, int progresss, String courseId) {
            }

            @Override
            public void onUnZipFail() {
                events.add("unzip failed");
            }

            @Override
            public void onUnZipSuccess(String id) {
                events.add("unzipped " + id);
            }
        }, zip, dest, id);
        // The prefix unzip matches both "unzip failed" and "unzipped", so the wait ends on either
        // outcome.
        awaitEvent("unzip");
    }

    @Test
    public void downloadsALessonPackageFromTheServerAndUnzipsIt() throws Exception {
        String url = AppTestSupport.startServer().url() + "/media/game-g1.zip";
        File dir = folder.newFolder("interact");
        send(download("g1", url, dir, 4).putExtra("interact_res_id", "g1"));
        awaitEvent("complete");
        File zip = new File(dir, "g1.zip");
        assertEquals(Arrays.asList("added g1", "complete g1 " + zip.getAbsolutePath()), events);

        final File dest = new File(dir, "g1");
        unzip(url, "g1", zip, dest);

        // Index 2 because the download already logged its added and complete entries.
        assertEquals("unzipped g1", events.get(2));
        assertTrue(new File(dest, "index.html").isFile());
        // The first line of success.txt must hold the md5 key of the download URL, and the zip is
        // expected to be gone once it has been extracted.
        assertEquals(StringUtils.md5Key(url), Files.readAllLines(new File(dest, "success.txt").toPath(),
                StandardCharsets.UTF_8).get(0));
        assertFalse(zip.exists());
    }

    @Test
    public void aPackageWithoutFolderEntriesIsUnzippedIntoItsFolders() throws Exception {
        File zip = folder.newFile("g3.zip");
        // The archive holds only a file entry under img/ and no directory entry, so the extractor
        // has to create img itself.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("img/icon.png"));
            out.write(1);
            out.closeEntry();
        }
        File dest = new File(folder.getRoot(), "g3");
        unzip("http://127.0.0.1/g3.zip", "g3", zip, dest);

        assertTrue(new File(dest, "img/icon.png").isFile());
    }

    /** A server whose file sends its first half at once and the rest once {@code release} opens. */
    private String stallingServer(final byte[] body, final CountDownLatch release) throws IOException {
        // Port 0 binds a free loopback port; the real port is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool runs each exchange on its own thread, so a handler blocked on the latch
        // does not hold up another request, such as a restarted or queued download.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/big.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Declaring the full length up front gives the client a fixed-size response while
                // half of it is withheld; for 1536 KiB that is 1,572,864 bytes, with 786,432 sent
                // before the wait.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    // Once counted down, the latch stays open, so later requests get the whole
                    // body without pausing.
                    release.await();
                    out.write(body, body.length / 2, body.length - body.length / 2);
                } catch (InterruptedException e) {
                    // An interrupt during the wait is rethrown as IOException, the checked
                    // exception handle is allowed to throw.
                    throw new IOException(e);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/big.bin";
    }

    @Test
    public void reportsProgressAndAStoppedDownloadRunsAgainWhenStartedAgain() throws Exception {
        // Each byte holds its index modulo 256, so any misplaced or repeated chunk in the saved
        // file breaks the final array comparison.
        final byte[] body = new byte[1536 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        CountDownLatch release = new CountDownLatch(1);
        String url = stallingServer(body, release);
        File dir = folder.newFolder("audio");

        send(download("song-1", url, dir, 1));
        // Waits until the first half is streaming, so the stop hits a transfer in progress.
        awaitEvent("progress");
        send(command(2));
        awaitEvent("stop");
        // The rest of the body is released only after the stop, so any growth of the partial file
        // would come from the stopped task.
        release.countDown();
        // The stopped task copies no more of the file.
        File part = new File(dir, StringUtils.md5Key("song-1") + ".download");
        // Gives a still-running copy up to 100 × 20 ms = 2 s to fill the partial file before
        // asserting that it stayed short.
        for (int i = 0; i < 100 && part.length() < body.length; i++) {
            Thread.sleep(20);
        }
        assertTrue(part.length() < body.length);
        // The same type-2 command again restarts the stopped task; with the latch already open,
        // the new request gets the full body at once.
        send(command(2));
        awaitEvent("complete");

        File target = new File(dir, StringUtils.md5Key("song-1"));
        // A second progress entry appears because stop came between them, and the finished file
        // drops the .download suffix of the partial file.
        assertEquals(Arrays.asList("added song-1", "progress song-1", "stop song-1", "progress song-1",
                "complete song-1 " + target.getAbsolutePath()), events);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void cancellingDropsTheQueueAndNothingIsSaved() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        String url = stallingServer(new byte[1536 * 1024], release);
        File dir = folder.newFolder("lesson");

        // Both downloads use the stalling URL; the expected log shows l2 never starts, so it waits
        // in the queue behind l1.
        send(download("l1", url, dir, 4).putExtra("interact_res_id", "l1"));
        send(download("l2", url, dir, 4).putExtra("interact_res_id", "l2"));
        awaitEvent("progress");
        // The cancel names only l1, by id and URL, yet the expected log shows l2 ending too, with
        // no event of its own.
        send(command(7).putExtra("_id", "l1").putExtra("url", url));
        awaitEvent("stop");
        release.countDown();
        // idleFor moves the looper clock a second ahead to run delayed posts, the real sleep gives
        // background threads time, and the last idle delivers whatever they posted, so any late
        // event for l1 or l2 would reach the log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("added l1", "added l2", "progress l1", "stop l1"), events);
        assertFalse(new File(dir, "l1.zip").exists());
        assertFalse(new File(dir, "l2.zip").exists());
    }

    @Test
    public void aMissingResourceIsReportedAndTheQueueGoesOn() throws Exception {
        String base = AppTestSupport.startServer().url();
        File dir = folder.newFolder("res");
        // The first URL is missing on the server and the second exists, so the service must report
        // the error and still go on to g2.
        send(download("none", base + "/media/none.zip", dir, 1));
        send(download("g2", base + "/media/game-g2.zip", dir, 1));
        awaitEvent("complete");

        // The test expects error code 0 for the missing file, followed by g2 completing under its
        // md5-key name.
        assertEquals(Arrays.asList("added none", "added g2", "error none 0",
                "complete g2 " + new File(dir, StringUtils.md5Key("g2")).getAbsolutePath()), events);
        // Besides the broadcast, the service starts another service that carries the error message
        // in its content extra.
        assertEquals("所请求资源文件不存在",
                shadowOf(app).getNextStartedService().getStringExtra("content"));
    }
}
