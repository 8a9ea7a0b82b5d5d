/*
 * Starts the local web server service and checks three things. It announces its start on RxBus. It
 * serves a file from the app's web root over loopback when asked for that file's absolute path. It
 * clears MyApplication.initLocalServer when destroyed. The bus subscription and the status
 * receiver are set up before the service starts so the start notice is not missed. The server port
 * and config are restored at the end.
 */
package com.alvetro.niuwa.module.LocalServer;

import android.app.Application;
import android.os.Looper;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SimpleEvent;
import com.yanzhenjie.andserver.util.CoreServiceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @Test
    public void servesTheAppFolderOnLoopbackAndBroadcastsStartAndStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The page is written under game/g1 in the web root. The request below uses the file's
        // absolute path as the URL path.
        File page = new File(StorageUtils.getWebRootDir(app), "game/g1/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<h1>g1</h1>".getBytes(StandardCharsets.UTF_8));
        final List<Integer> events = new ArrayList<>();
        // Only the eventType of each SimpleEvent is kept. The list is checked after the service
        // has started.
        Subscription subscription = RxBus.getInstance().toObservable(SimpleEvent.class).subscribe(new Action1<SimpleEvent>() {
            @Override
            public void call(SimpleEvent event) {
                events.add(event.eventType);
            }
        });
        new ServerStatusReceiver(app).register();
        // A free port: another run on this machine may hold the default one.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CoreServiceConfig.getInstance().setServerPort(probe.getLocalPort());
        }

        // startCommand passes no flags and start id 1.
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        // Polls for up to 500 × 10 ms, about 5 s, until the server sets the flag, draining the
        // main looper each round so posted start work can run.
        for (int i = 0; i < 500 && !MyApplication.initLocalServer; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Another 600 ms of simulated main-looper time lets posts delayed up to that long run
        // before the event list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(events.contains(4136));

        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                + CoreServiceConfig.getInstance().getServerPort() + page.getAbsolutePath()).openConnection();
        // getInputStream throws on an error status, so reaching the asserts already means the
        // request succeeded. The body must match the file byte for byte.
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            assertEquals("<h1>g1</h1>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        service.destroy();
        // The same 5 s poll, now waiting for the flag to clear after destroy.
        for (int i = 0; i < 500 && MyApplication.initLocalServer; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Unsubscribing comes before the final assert so the subscription is dropped even if that
        // assert fails.
        subscription.unsubscribe();
        assertFalse(MyApplication.initLocalServer);
        // Resetting the config puts back the default port so later code in this process does not
        // keep this test's port.
        CoreServiceConfig.getInstance().resetConfig();
    }
}
