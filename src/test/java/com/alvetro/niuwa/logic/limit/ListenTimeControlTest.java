/*
 * Drives the ListenTimeControl singleton's listening limit by rewriting the stored start time of
 * the running session, so minutes of listening pass without any waiting. Each test calls reload()
 * first, sets a five-minute limit and turns the control on. It then asserts the remaining seconds
 * to within one second.
 */
package com.alvetro.niuwa.logic.limit;

import com.alvetro.niuwa.common.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListenTimeControlTest {

    /** Moves the start of the running session back, as if listening had gone on that long. */
    private static void listenedForMinutes(long minutes) {
        // Stores now minus the given minutes; for example, 4 sets the start 240000 ms before now.
        PrefsUtils.putLongSync("PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP", System.currentTimeMillis() - minutes * 60000);
    }

    @Test
    public void listeningTimeAddsUpOverPausesUntilTheLimitIsUsedUp() {
        ListenTimeControl control = ListenTimeControl.getInstance();
        control.reload();
        control.setCtrlTime(5);
        control.setTimeControlOn(true);

        listenedForMinutes(4);
        control.pause();
        // Five-minute limit with four minutes banked by the pause: 300 − 240 = 60 seconds left.
        assertEquals(60, control.getRemainingSeconds(), 1);
        control.resume();
        listenedForMinutes(1);
        // After resume a new session starts; one more minute brings the total to the five-minute
        // limit.
        assertTrue(control.isTimeUp());

        control.setTimeControlOn(false);
        assertFalse(control.isTimeUp());
    }

    @Test
    public void pausingAgainWhilePausedAddsNoTime() {
        ListenTimeControl control = ListenTimeControl.getInstance();
        control.reload();
        control.setCtrlTime(5);
        control.setTimeControlOn(true);

        listenedForMinutes(1);
        control.pause();
        control.pause();
        // The minute is banked once: 300 − 60 = 240, whereas counting it twice would leave 180.
        assertEquals(240, control.getRemainingSeconds(), 1);
    }
}
