/*
 * Drives SpeakViewCtrlr directly with a speak widget of one English item and a listener that
 * collects its callbacks. read sets a sample of a given loudness as the shadow microphone's source
 * and records for 1.2 s. It then waits for the score callback, and also for the upload report when
 * the widget has no score bands. The speech engine singleton is set up before each test, and the
 * server is started once per class because recordings are uploaded to it.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.logic.network.http.entity.InteractSpeakItem;
import com.alvetro.niuwa.logic.network.http.entity.SpeakWidget;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A speak widget of an interactive lesson records the child through the speech engine stand-in
 * and jumps by the score band.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakViewCtrlrTest {

    private FragmentActivity activity;
    /**
     * Each onScoreAnswer callback as "score:jumpId", cleared at the start of each read.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Scores passed to reportInteractScoreToServer, cleared together with answers.
     */
    private final List<String> reports = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The recording is uploaded to the server stand-in.
        AppTestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app-wide context is set to this activity's application before the engine singleton
        // is fetched.
        AppContext.setContext(activity.getApplicationContext());
        ChiShenInstance engine = ChiShenInstance.getInstance(activity.getApplicationContext());
        engine.init();
        // Waits up to 100 × 20 ms = 2 s for init to give a nonzero engine handle, and goes on
        // without failing if it never does.
        for (int i = 0; i < 100 && engine.getEngine() == 0; i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        AppTestSupport.signOut();
    }

    /**
     * Reads "good morning" for about a second at the given loudness and returns "score:jump id";
     * a widget without bands also waits for its recording's upload to be reported.
     */
    private String read(final int amplitude, boolean banded) throws Exception {
        // The source is set before recording starts, so the microphone reads it from its first
        // read.
        ShadowAudioRecord.setSource(AppTestSupport.reading(amplitude, null));
        SpeakWidget widget = new SpeakWidget();
        InteractSpeakItem item = new InteractSpeakItem();
        item.content = "good morning";
        item.language = "en";
        widget.items = new ArrayList<>();
        widget.items.add(item);
        // Score bands 0 to 4 map to jump ids; bands 1 and 2 share one id.
        if (banded) {
            widget.resultMapping = new HashMap<>();
            widget.resultMapping.put("0", "again");
            widget.resultMapping.put("1", "fair");
            widget.resultMapping.put("2", "fair");
            widget.resultMapping.put("3", "good");
            widget.resultMapping.put("4", "great");
        }
        // The view only takes volume updates, which this test ignores.
        SpeakViewCtrlr ctrlr = new SpeakViewCtrlr(activity, new ISpeakView() {
            @Override
            public void changeVolumeIcon(double db) {
            }
        }, widget);
        ctrlr.setFolderName("speak_test");
        answers.clear();
        reports.clear();
        ctrlr.setInteractListener(new Listener());
        // Recording spans 1200 ms of real time before it is stopped.
        ctrlr.startRecord();
        Thread.sleep(1200);
        ctrlr.stopRecord();
        // Waits up to 200 rounds; by precedence the condition reads answers.isEmpty() || (!banded
        // && reports.isEmpty()), so only an unbanded widget also waits for the report.
        for (int i = 0; i < 200 && (answers.isEmpty() || !banded && reports.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Detaching ends this controller before the next read builds its own.
        ctrlr.onDetach();
        // "none" marks that no score arrived in time, which the loud-reading test asserts against.
        return answers.isEmpty() ? "none" : answers.get(0);
    }

    @Test
    public void aLoudReadingJumpsToTheTopBandAndSilenceToTheLowest() throws Exception {
        String loud = read(12000, true);
        assertNotEquals("none", loud);
        // Only the jump id is checked, the top band's "great"; the score part is left open.
        assertEquals("great", loud.split(":")[1]);
        // Silence scores 0, which maps to band "0" and its id "again".
        assertEquals("0:again", read(0, true));
    }

    @Test
    public void aWidgetWithoutBandsReportsTheReadingsScoreWithItsUpload() throws Exception {
        // The recording is uploaded for a signed-in child.
        AppTestSupport.signInGuestWithBaby("Tom", System.currentTimeMillis() - 4L * 365 * 24 * 3600 * 1000);
        // With no bands the callback gives -1 and "default", and the real score comes only through
        // the report.
        assertEquals("-1:default", read(12000, false));
        assertEquals(1, reports.size());
        // The report carries the score as a string; the loud reading must score at least 90, and
        // the value doubles as the failure message.
        assertTrue(reports.get(0), Integer.parseInt(reports.get(0)) >= 90);
    }

    private class Listener implements InteractListener {
        @Override
        public void onScoreAnswer(int score, String jumpId) {
            answers.add(score + ":" + jumpId);
        }

        @Override
        public void onGainResult(String resultId) {
        }

        @Override
        public void onStartInteract() {
        }

        @Override
        public void onStopInteract() {
        }

        @Override
        public void reportInteractScoreToServer(String courseId, String lessonId, String yuanKey, String score) {
            reports.add(score);
        }

        @Override
        public void resetShowSpeakFlag(boolean flag) {
        }
    }
}
