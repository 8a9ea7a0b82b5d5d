/*
 * Checks how LiveDataManager shares and redoes loads. Several listeners for story s1 share one
 * operation, which a second initLiveData call returns. For the missing story "none", the first
 * listener gets a failure, and registering again afterwards starts a new load. The counts are read
 * from a single shared outcome list that every listener appends to.
 */
package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LoadStoryOperation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.alvetro.niuwa.module.story.StoryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Live data: listeners of the same story share one load, and a failed load is made again for the
 * next listener.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDataManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * Each listener adds the story title or "failed" to the shared list, so the list size counts
     * callbacks across all listeners.
     */
    private static LiveDataListener<LoadStoryOperation, StoryResponse> record(List<String> outcomes) {
        return new LiveDataListener<LoadStoryOperation, StoryResponse>() {
            @Override
            public void onLiveDataReady(LoadStoryOperation operation, StoryResponse story) {
                outcomes.add(story.data.getTitle());
            }

            @Override
            public void onLiveDataFailed(LoadStoryOperation operation, Exception e) {
                outcomes.add("failed");
            }
        };
    }

    @Test
    public void listenersShareALoadAndAFailedOneIsMadeAgain() throws Exception {
        LiveDataManager live = ((MyApplication) RuntimeEnvironment.getApplication()).getLiveDataManager();
        List<String> outcomes = new ArrayList<>();
        // The params are built anew on each call, so operations are matched by equal params, not
        // by the same object.
        LiveDataOperation first = live.initLiveData(LoadStoryOperation.class, LoadStoryOperation.makeParams("s1"));
        live.registerForLiveData(LoadStoryOperation.class, LoadStoryOperation.makeParams("s1"), record(outcomes));
        live.registerForLiveData(LoadStoryOperation.class, LoadStoryOperation.makeParams("s1"), record(outcomes));
        // assertSame shows that a second initLiveData with equal params returns the existing
        // operation instead of starting another load.
        assertSame(first, live.initLiveData(LoadStoryOperation.class, LoadStoryOperation.makeParams("s1")));
        // Two outcomes means one callback for each of the two listeners.
        assertTrue(waitFor(() -> outcomes.size() == 2));
        assertEquals("The Little Red Hen", outcomes.get(1));

        // No such story: the server answers 404.
        outcomes.clear();
        live.registerForLiveData(LoadStoryOperation.class, LoadStoryOperation.makeParams("none"), record(outcomes));
        // The first listener for the missing story is told that the load failed.
        assertTrue(waitFor(() -> outcomes.size() == 1));
        live.registerForLiveData(LoadStoryOperation.class, LoadStoryOperation.makeParams("none"), record(outcomes));
        // Registering after the failure has set the operation loading again, rather than reusing
        // the failed result.
        assertEquals(LiveDataOperation.State.LOADING,
                live.initLiveData(LoadStoryOperation.class, LoadStoryOperation.makeParams("none")).getState());
        assertTrue(waitFor(() -> outcomes.size() == 2));
        assertEquals("failed", outcomes.get(1));
        // Two operations in all, one for s1 and one for "none", so reloading the failed one did
        // not add a third.
        assertEquals(2, live.getStatistics().operations);
    }
}
