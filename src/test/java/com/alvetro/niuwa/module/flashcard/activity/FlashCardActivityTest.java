/*
 * Opens the flash card screen for deck "f1" and follows the bottom counter, which reads position
 * over deck size, as the arrow buttons are pressed. waitForText polls because the deck arrives
 * from the test server after the activity is set up.
 */
package com.alvetro.niuwa.module.flashcard.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Flash cards: the deck comes from the server and the arrows move through its cards.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashCardActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Runs at most 250 rounds, each idling the main looper and then sleeping 20 ms of real time,
     * about five seconds in all. It returns the final text even on timeout, so the caller's
     * assertEquals shows what was actually there.
     */
    private static String waitForText(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 250 && !text.equals(view.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return view.getText().toString();
    }

    @Test
    public void theDeckLoadsAndNextGoesToTheFollowingCard() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashCardActivity.class);
        // The deck id is passed in the "rid" extra.
        intent.putExtra("rid", "f1");
        FlashCardActivity activity = Robolectric.buildActivity(FlashCardActivity.class, intent).setup().get();
        TextView mark = (TextView) activity.findViewById(R.id.bottom_mark);

        assertEquals("1/3", waitForText(mark, "1/3"));
        activity.findViewById(R.id.audio_next_btn).performClick();
        assertEquals("2/3", waitForText(mark, "2/3"));
        // Two presses of the back arrow from card 2 end on 3/3. The first press reaches 1/3, and
        // the second wraps from the first card to the last of three.
        activity.findViewById(R.id.audio_pre_btn).performClick();
        activity.findViewById(R.id.audio_pre_btn).performClick();
        assertEquals("3/3", waitForText(mark, "3/3"));
    }
}
