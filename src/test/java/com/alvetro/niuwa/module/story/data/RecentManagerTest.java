/*
 * Pushes s0 through s11 and then s5 again, then reads the list back through a new RecentManager.
 * The expected order is s5, s11, s10, s9, s8, s7, s6, s4, s3, s2: s0 and s1 have fallen off the
 * end, and s5 appears once, at the front.
 */
package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.module.story.data.internal.StoryInfo;
import com.alvetro.niuwa.module.story.data.json.StoryInfoBlob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The recent list keeps the ten stories opened last, newest first, each once.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentManagerTest {

    @Test
    public void keepsTheLastTenOnceEachNewestFirst() {
        RecentManager recent = new RecentManager(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 12; i++) {
            recent.pushStory(StoryInfoBlob.make("s" + i, "Story " + i, 'A', ""));
        }
        recent.pushStory(StoryInfoBlob.make("s5", "Story 5", 'A', ""));

        // A new manager reads the stored list, so this checks what was persisted and not an
        // in-memory state.
        List<StoryInfo> stories = new RecentManager(RuntimeEnvironment.getApplication()).getStories();
        assertEquals(10, stories.size());
        assertEquals("s5", stories.get(0).get_id());
        assertEquals("s11", stories.get(1).get_id());
        assertEquals("s4", stories.get(7).get_id());
        assertEquals("s2", stories.get(9).get_id());
    }
}
