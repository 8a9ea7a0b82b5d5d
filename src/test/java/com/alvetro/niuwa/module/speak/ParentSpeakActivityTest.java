/*
 * Drives ParentSpeakActivity's speaking cards. One test feeds recorded audio through
 * ShadowAudioRecord to the ChiShenInstance engine and waits for a score for the first card; the
 * other recreates the activity and checks that the cards are built again. Both sign in a guest
 * with a baby, and tearDown clears the audio source and signs out so nothing carries into other
 * tests. step advances the paused main looper and then sleeps briefly, and the wait loops below
 * repeat it up to fixed caps.
 */
package com.alvetro.niuwa.module.speak;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.ChiShenInstance;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Speaking cards: the child records the card's word and the engine's score is kept for the card.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentSpeakActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Clears the audio source so recordings in later tests do not read this test's audio.
        ShadowAudioRecord.clearSource();
        AppTestSupport.signOut();
    }

    /** Lets ms of the app's time pass, and a little real time for the worker threads. */
    private static void step(long ms) throws InterruptedException {
        // idleFor moves the app clock forward and runs the tasks that fall due; the short sleep
        // gives background threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(10);
    }

    @Test
    public void aRecordedCardGetsTheEnginesScore() throws Exception {
        // Passed to AppTestSupport.reading; the test later waits on it to know the recorder has
        // begun reading audio.
        final CountDownLatch recording = new CountDownLatch(1);
        ShadowAudioRecord.setSource(AppTestSupport.reading(12000, recording));
        AppTestSupport.signInGuestWithBaby("Mia", 1420070400000L);
        ChiShenInstance engine = ChiShenInstance.getInstance(RuntimeEnvironment.getApplication());
        engine.init();
        // Polls getEngine up to 100 times at 20 ms, about 2 s, until it is non-zero. The test goes
        // on even if it stays zero.
        for (int i = 0; i < 100 && engine.getEngine() == 0; i++) {
            Thread.sleep(20);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentSpeakActivity.class);
        intent.putExtra("rid", "f1");
        intent.putExtra("subtask_id", "s1");
        intent.putExtra("course_id", "c1");
        intent.putExtra("cancel_cd", true);
        ParentSpeakActivity activity = Robolectric.buildActivity(ParentSpeakActivity.class, intent).setup()
                .windowFocusChanged(true).get();

        TextView page = (TextView) activity.findViewById(R.id.pageNum);
        View record = null;
        // The card has no audio, so the record button comes when the card's play time is over.
        for (int i = 0; i < 150 && record == null; i++) {
            // Up to 150 steps of 100 ms, 15 s of app time, for the record button to appear.
            step(100);
            record = activity.findViewById(R.id.interact_speak_record);
        }
        // The page counter must show the first of three cards.
        assertEquals("1/3", page.getText().toString());
        assertNotNull(record);

        // What the record button starts and stops, without the button's timing.
        activity.startRecordByChiShen();
        // Waiting on the latch makes the 1.2 s of recording count from the first read of audio,
        // not from the start call.
        assertTrue(recording.await(5, TimeUnit.SECONDS));
        Thread.sleep(1200);
        activity.stopRecordByChiShen();
        // Scores are kept per card, and index 0 is the first card. The loop allows up to 250 steps
        // of 20 ms for it to be filled.
        for (int i = 0; i < 250 && activity.mSpeakPresenter.getScores().get(0) == null; i++) {
            step(20);
        }
        String score = activity.mSpeakPresenter.getScores().get(0);
        assertNotNull(score);
        // The score string is the assertion message, so a failure shows the actual score. The
        // check expects a numeric string of at least 90.
        assertTrue(score, Integer.parseInt(score) >= 90);
    }

    @Test
    public void aRecreatedPageIsBuiltAgainFromItsIntent() {
        AppTestSupport.signInGuestWithBaby("Mia", 1420070400000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentSpeakActivity.class);
        intent.putExtra("rid", "f1");
        intent.putExtra("subtask_id", "s1");
        intent.putExtra("course_id", "c1");
        // setup() runs the full start, so the recreate below works on a shown page.
        ActivityController<ParentSpeakActivity> controller =
                Robolectric.buildActivity(ParentSpeakActivity.class, intent).setup();

        // As after a rotation: the cards come back, not just the exit question.
        ParentSpeakActivity activity = controller.recreate().get();
        // Finding flashcard_container after recreate shows the cards were laid out again from the
        // intent's extras.
        assertNotNull(activity.findViewById(R.id.flashcard_container));
    }
}
