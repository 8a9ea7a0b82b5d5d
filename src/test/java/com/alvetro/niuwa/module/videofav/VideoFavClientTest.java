/*
 * Exercises VideoFavClient's daily report of watch counts. Counts are written through
 * VideoFavDataBaseHelper for a signed-in guest's baby, the stored last-report time is moved back,
 * and the main screen's check is run. Rows the server accepts are deleted, so the number of rows
 * left after a check shows whether a report went out and succeeded. The looper is paused, so
 * checkThenCount idles it in 20 ms steps while the report's network call completes.
 */
package com.alvetro.niuwa.module.videofav;

import android.os.Looper;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.common.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The daily report of the watch counts to the server stand-in, as the main screen runs it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoFavClientTest {

    private VideoFavDataBaseHelper counts;
    private String bid;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Before
    public void signIn() {
        // A new process for each test: the helper holds the database of the context it was made with.
        ReflectionHelpers.setStaticField(VideoFavDataBaseHelper.class, "mInstance", null);
        counts = VideoFavDataBaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
        // The counts are stored under the signed-in baby's id, which is the bid the server
        // accepts.
        bid = AppTestSupport.signInGuestWithBaby("Lily", 1400000000000L)._id;
    }

    /** The main screen's check, then idling up to two seconds or until the counts are gone. */
    private int checkThenCount() throws InterruptedException {
        VideoFavClient.getInstance().checkReportVideoFavToServer();
        // Stops early once the table is empty; when no report is due it waits the full two seconds
        // before counting.
        for (long end = System.currentTimeMillis() + 2000; !counts.selectVideoFavData().isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return counts.selectVideoFavData().size();
    }

    private static void lastReportedDaysAgo(int days) {
        // Stores a last report time the given number of days back plus one extra minute, so one
        // day ago is strictly more than 24 hours. The 24L keeps the millisecond product in long
        // arithmetic.
        PrefsUtils.putStringSync("LAST_REPORT_SERVER_FAV_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000 - 60000)));
    }

    @Test
    public void reportsTheCountsOnceADayAndDropsThemWhenTheServerHasThem() throws Exception {
        counts.updateData(bid, "12", "2", "1700000000");
        counts.updateData(bid, "11", "1", "1700000000");

        // With no last report time stored, no report is sent and both rows stay.
        assertEquals(2, checkThenCount());
        lastReportedDaysAgo(0);
        // A report made earlier the same day also blocks a new one.
        assertEquals(2, checkThenCount());
        lastReportedDaysAgo(1);
        // A day and a minute later the report goes out and the accepted rows are deleted.
        assertEquals(0, checkThenCount());
    }

    @Test
    public void keepsTheCountsForTheNextReportWhenTheServerRefusesThem() throws Exception {
        // Counts under a bid the server does not know are refused, and the row stays for the next
        // report.
        counts.updateData("someone-else", "12", "2", "1700000000");
        lastReportedDaysAgo(2);
        assertEquals(1, checkThenCount());
    }
}
