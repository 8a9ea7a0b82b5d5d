/*
 * Checks that VideoFavDataBaseHelper keeps one row per baby, channel and day, adding up repeated
 * watches, and that clearData empties the table.
 */
package com.alvetro.niuwa.module.videofav;

import com.alvetro.niuwa.logic.network.json.VideoFavInfoTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoFavDataBaseHelperTest {

    /** What VideoPresenter does each time a video of a channel is watched. */
    private static void recordWatch(VideoFavDataBaseHelper helper, String bid, String channel, String day) {
        // The select returns the count this watch should give, not the stored one: the stored
        // count plus one, starting at 1. Three watches of c1 on day 1000 end at 3.
        String newCount = String.valueOf(helper.selectCountByBidAndChannelIDAndTS(bid, channel, day));
        // Writing the count again for an existing key replaces it rather than adding a row, which
        // keeps one row per key.
        helper.updateData(bid, channel, newCount, day);
    }

    @Test
    public void countsWatchesPerBabyChannelAndDayUntilTheReportClearsThem() {
        // A new process: the helper holds the database of the context it was first made with.
        ReflectionHelpers.setStaticField(VideoFavDataBaseHelper.class, "mInstance", null);
        VideoFavDataBaseHelper helper = VideoFavDataBaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
        recordWatch(helper, "b1", "c1", "1000");
        recordWatch(helper, "b1", "c1", "1000");
        recordWatch(helper, "b1", "c1", "1000");
        recordWatch(helper, "b1", "c2", "1000");
        recordWatch(helper, "b1", "c1", "2000");

        List<VideoFavInfoTemp> rows = helper.selectVideoFavData();
        // Five watches fold into three rows: c1 on 1000 with 3, c2 on 1000 with 1, and c1 on 2000
        // with 1.
        assertEquals(3, rows.size());
        for (VideoFavInfoTemp row : rows) {
            assertEquals("b1", row.bid);
            int expected = "c1".equals(row.cid) && "1000".equals(row.ts) ? 3 : 1;
            // The message names the row, for example c1@1000, so a failure shows which key was
            // miscounted.
            assertEquals(row.cid + "@" + row.ts, expected, row.cnt);
        }

        helper.clearData();
        assertEquals(0, helper.selectVideoFavData().size());
    }
}
