/*
 * Drives IqiyiDlnaController against a device announced on loopback through the SDK's
 * MediaControlPoint. Discovery finishes within initModule, because the render list is checked
 * right after it; the device appears under its friendly name, with its UUID as the key. Playback
 * events go to a queue that next() reads with a five-second wait, so the assertions fix both which
 * events come and in what order. Removing the device with byebye must empty the render list.
 */
package com.alvetro.niuwa.module.video.render.iqiyidlna;

import com.alvetro.niuwa.module.video.VideoRenderManager;
import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;

import org.cybergarage.upnp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IqiyiDlnaControllerTest {

    /** The app's list of cast targets, keyed by the name shown. */
    private final VideoRenderManager renders = new VideoRenderManager();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final IRenderPlayBackListener playBackListener = new IRenderPlayBackListener() {
        public void onRenderPlayStart() { events.add("start"); }
        public void onRenderPlayStop() { events.add("stop"); }
        public void onRenderPlayFailed() { events.add("failed"); }
        public void onRenderPlaySucceed() { events.add("succeed"); }
        public void onRenderPlayConnected() { events.add("connected"); }
        public void onRenderPlayDisConnected() { events.add("disconnected"); }
        public void onRenderPauseOrStart(boolean isPause) { events.add("paused " + isPause); }
        public void onRenderPlaySeekSucceed() { events.add("seeked"); }
        // Records only whether progress has reached 30000 ms, so the check after the seek does not
        // depend on the exact position reported.
        public void onUpdatePlayProgress(int progress, int duration) { events.add("progress " + (progress >= 30000)); }
        public void onUpdateMirrorIcon() { }
    };

    private String next() throws InterruptedException {
        // Returns null after five seconds without an event, which fails the comparison.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void castsToAnAnnouncedDeviceAndControlsItsPlayback() throws Exception {
        Device device = new Device("uuid:tv-1", "Living room TV", "127.0.0.1");
        MediaControlPoint.announce(device);
        IqiyiDlnaController controller = new IqiyiDlnaController();
        controller.setIGetRenderListener(renders);
        controller.setRenderPlayBackListener(playBackListener);
        controller.initModule();

        // There is no waiting here: the announced device must already be listed when initModule
        // returns.
        assertEquals(1, renders.getRenders().size());
        RenderInfo tv = renders.getRenders().get("Living room TV");
        assertEquals("uuid:tv-1", tv.getKey());

        controller.startRender(tv, "http://127.0.0.1/video.mp4");
        assertEquals("connected", next());
        assertEquals("start", next());
        assertEquals("succeed", next());
        assertTrue(controller.isPlaying());

        // A seek raises seeked and then an unpause (paused false) before progress is asked for.
        controller.performSeek(30000);
        assertEquals("seeked", next());
        assertEquals("paused false", next());
        controller.getPlayBackInfo();
        assertEquals("progress true", next());

        // From playing, pauseOrStart pauses, reported as paused true.
        controller.pauseOrStart();
        assertEquals("paused true", next());

        controller.stopRender();
        assertEquals("disconnected", next());

        // The manager must be empty straight after byebye, with no wait; performExit comes last.
        MediaControlPoint.byebye(device);
        assertTrue(renders.getRenders().isEmpty());
        controller.performExit();
    }
}
