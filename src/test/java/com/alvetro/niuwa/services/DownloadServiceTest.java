package com.alvetro.niuwa.services;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void downloadsTheResourceToItsFolderAndBroadcastsAddedThenComplete() throws Exception {
        final byte[] body = new byte[64 * 1024];
        Arrays.fill(body, (byte) 7);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/res.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/res.zip";

        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        final List<String> events = new ArrayList<>();
        app.registerReceiver(new DownloadReceiver(new DownloadReceiver.DownloadTaskListener() {
            @Override
            public void onDownloadTaskAdded(String taskKey, String url, int download_type) {
                events.add("added " + taskKey);
            }

            @Override
            public void onDownloadTaskProgress(String taskKey, String url, int download_type, long progress) {
            }

            @Override
            public void onDownloadTaskComplete(String taskKey, String url, String path, int download_type) {
                events.add("complete " + taskKey + " " + path);
            }

            @Override
            public void onDownloadTaskStop(String taskKey, String url, int download_type) {
            }

            @Override
            public void onDownloadTaskError(String taskKey, String url, int download_type, int errorCode) {
                events.add("error " + errorCode);
            }
        }), new IntentFilter(DownloadService.ACTION_DOWNLOAD), Context.RECEIVER_NOT_EXPORTED);

        File dir = folder.newFolder("audio");
        Intent intent = new Intent(app, DownloadService.class).setAction(DownloadService.ACTION_DOWNLOAD)
                .putExtra("type", 6).putExtra("_id", "song-1").putExtra("url", url)
                .putExtra("path", dir.getAbsolutePath()).putExtra("download_type", 1);
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);

        for (int i = 0; i < 500 && events.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        File target = new File(dir, StringUtils.md5Key("song-1"));
        assertEquals(Arrays.asList("added song-1", "complete song-1 " + target.getAbsolutePath()), events);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }
}
