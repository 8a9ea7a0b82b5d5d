/*
 * Runs AirPlayControllerImpl against a receiver built in the test. The receiver is a JDK
 * HttpServer on loopback that records each request and answers every one with the same plist:
 * duration 120.0 and position 30.5 seconds. It is registered over JmDNS as an _airplay._tcp
 * service. The controller reports the targets it finds into the VideoRenderManager and its
 * playback events into a queue, which next() reads in order. The test walks through discovery,
 * play, progress, seek, stop and removal, so the assertions must follow the order in which the
 * controller emits events.
 */
package com.alvetro.niuwa.module.video.render.airplay;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.module.video.VideoRenderManager;
import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Casting over AirPlay to a receiver played here: it announces itself over mDNS on this machine
 * (the run's server setting keeps discovery on loopback) and answers the AirPlay requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AirPlayControllerImplTest {

    /** The app's list of cast targets, keyed by the name shown. */
    private final VideoRenderManager renders = new VideoRenderManager();
    /** Unique, so that other receivers announced on this machine do not clash with it. */
    private final String name = "Bedroom Apple TV " + Long.toHexString(System.nanoTime());
    /**
     * Playback events in the order the controller raised them; each call to next() takes one, so
     * each assertion consumes exactly one event.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Each request the receiver got, written as method, URI and trimmed body joined by spaces; a
     * GET with no body ends in one space, as in "GET /playback-info ".
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** Whether the receiver was listed at each refresh of the cast button. */
    private final List<Boolean> icons = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Pause and start events are not recorded and never reach the queue; onUpdateMirrorIcon
     * records whether the receiver is in the manager's list at that refresh.
     */
    private final IRenderPlayBackListener playBackListener = new IRenderPlayBackListener() {
        public void onRenderPlayStart() { events.add("start"); }
        public void onRenderPlayStop() { events.add("stop"); }
        public void onRenderPlayFailed() { events.add("failed"); }
        public void onRenderPlaySucceed() { events.add("succeed"); }
        public void onRenderPlayConnected() { events.add("connected"); }
        public void onRenderPlayDisConnected() { events.add("disconnected"); }
        public void onRenderPauseOrStart(boolean isPause) { }
        public void onRenderPlaySeekSucceed() { events.add("seeked"); }
        public void onUpdatePlayProgress(int progress, int duration) { events.add("progress " + progress + "/" + duration); }
        public void onUpdateMirrorIcon() { icons.add(renders.getRenders().containsKey(name)); }
    };

    /**
     * Returns null after ten seconds without an event, which then fails the assertEquals that
     * called it.
     */
    private String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    /** Whether the receiver got the request (method, path and query, body) within ten seconds. */
    private boolean received(String request) throws InterruptedException {
        // Checks every 100 ms, at most 100 times.
        for (int i = 0; i < 100 && !requests.contains(request); i++) {
            Thread.sleep(100);
        }
        return requests.contains(request);
    }

    @Test
    public void castsToAReceiverFoundOnTheNetworkAndControlsIt() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer receiver = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        receiver.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
            }
            // The URI keeps its query, so a seek is recorded as "POST /scrub?position=45.0 " with
            // the empty body trimmed away.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8").trim());
            // Every endpoint gets this reply; for playback-info it means 30.5 s played of 120 s.
            byte[] reply = "<plist><dict><key>duration</key><real>120.0</real><key>position</key><real>30.5</real></dict></plist>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        receiver.start();
        // A separate JmDNS instance bound to loopback acts as the TV; the controller has to find
        // it through its own discovery.
        JmDNS tv = JmDNS.create(loopback, "tv");
        // The service carries the receiver's HTTP port, so the controller reaches the receiver
        // only through what discovery returns.
        tv.registerService(ServiceInfo.create("_airplay._tcp.local.", name, receiver.getAddress().getPort(), ""));
        AirPlayControllerImpl controller = new AirPlayControllerImpl();
        try {
            controller.setIGetRenderListener(renders);
            controller.setRenderPlayBackListener(playBackListener);
            // Both listeners are set before initModule, so discovery results and icon refreshes
            // have a target from the start.
            controller.initModule();
            for (int i = 0; i < 100 && !icons.contains(true); i++) {
                Thread.sleep(100);
            }
            // The cast button is refreshed once the receiver is listed.
            assertTrue(icons.contains(true));
            // The render is looked up by the unique service name, which is the key the manager
            // uses.
            RenderInfo render = renders.getRenders().get(name);

            // Play is a POST to /play carrying the URL and a start position of 0 in the body,
            // followed by the events connected, start and succeed in that order.
            controller.startRender(render, "http://127.0.0.1/media/video/v1.mp4");
            assertTrue(received("POST /play Content-Location: http://127.0.0.1/media/video/v1.mp4\nStart-Position: 0"));
            assertEquals("connected", next());
            assertEquals("start", next());
            assertEquals("succeed", next());
            assertTrue(controller.isPlaying());

            controller.getPlayBackInfo();
            // The plist's 30.5 s and 120.0 s are reported in milliseconds: 30500 and 120000.
            assertEquals("progress 30500/120000", next());
            assertTrue(received("GET /playback-info "));
            // 45000 ms goes out in seconds, as position=45.0.
            controller.performSeek(45000);
            assertTrue(received("POST /scrub?position=45.0 "));
            assertEquals("seeked", next());

            controller.stopRender();
            assertEquals("disconnected", next());
            assertEquals("stop", next());
            assertTrue(received("POST /stop "));

            // And again once it has gone, which takes it off the list.
            tv.unregisterAllServices();
            // Waits until the latest icon refresh shows the receiver gone; icons cannot be empty
            // here, since it already holds true.
            for (int i = 0; i < 100 && icons.get(icons.size() - 1); i++) {
                Thread.sleep(100);
            }
            assertFalse(icons.get(icons.size() - 1));
        } finally {
            controller.performExit();
            tv.close();
            receiver.stop(0);
        }
    }
}
