/*
 * Covers the offline store on top of live-data loading. One test loads s2 and makes it available
 * offline. It checks that a new OfflineManager finds the story again, then gives it up and checks
 * that its assets remain in the asset cache. The other test writes a story file straight into the
 * stories directory and expects it to load at once, without sign-in. The load helper returns a
 * one-element array that the listener fills, so a caller can see whether the story arrived
 * synchronously.
 */
package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LoadStoryOperation;
import com.alvetro.niuwa.module.story.helpers.FileHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.alvetro.niuwa.module.story.StoryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The offline store: a story kept offline has its script and every picture and sound on the
 * device, is found again after a restart, and opens before the device has signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    /** Registers for the story as the reader does and returns what arrived (null until then). */
    static StoryResponse[] load(MyApplication app, String storyId) {
        // The element stays null if the load fails or has not finished yet.
        StoryResponse[] loaded = new StoryResponse[1];
        app.getLiveDataManager().registerForLiveData(LoadStoryOperation.class, LoadStoryOperation.makeParams(storyId),
                new LiveDataListener<LoadStoryOperation, StoryResponse>() {
                    @Override
                    public void onLiveDataReady(LoadStoryOperation operation, StoryResponse story) {
                        loaded[0] = story;
                    }

                    @Override
                    public void onLiveDataFailed(LoadStoryOperation operation, Exception e) {
                    }
                });
        return loaded;
    }

    @Test
    public void aStoryKeptOfflineIsFoundAfterARestartUntilItIsGivenUp() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        StoryResponse[] loaded = load(app, "s2");
        assertTrue(waitFor(() -> loaded[0] != null));
        OfflineManager offline = app.getOfflineManager();

        // Making the story available offline downloads its assets asynchronously, which is why the
        // next line polls.
        offline.makeAvailableOffline(loaded[0], app, null);
        assertTrue(waitFor(() -> offline.isAvailableOffline(loaded[0].data)));
        // A new OfflineManager reads only what is on disk, as it would after an app restart.
        assertEquals("Brown Bear", new OfflineManager(app).getStory("s2").data.getTitle());

        offline.makeUnavailableOffline(loaded[0].data, app);
        // Giving the story up takes effect at once, which is why these checks do not poll.
        assertFalse(offline.isAvailableOffline(loaded[0].data));
        assertNull(offline.getStory("s2"));
        // Each asset is still in the asset cache after being dropped from the offline store.
        for (Asset asset : loaded[0].data.getAllAssets()) {
            assertTrue(app.getAssetCache().contains(asset));
        }
    }

    @Test
    public void aKeptStoryOpensAtOnceWithoutSigningIn() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The file name is the story id, which is how getStory("k1") finds it.
        File kept = new File(app.getOfflineManager().getStoriesDirectory(), "k1");
        FileHelper.writeString(kept, "{\"code\":0,\"data\":{\"_id\":\"k1\",\"title\":\"Kept\",\"published\":true,"
                + "\"cover\":{\"image\":\"http://127.0.0.1/k1.png\"},\"pages\":[{\"_id\":\"k1-p1\",\"text\":\"Hello.\"}]}}");

        StoryResponse[] loaded = load(app, "k1");
        // There is no polling here: the listener must have been called during registration,
        // straight from the kept file.
        assertEquals("Kept", loaded[0].data.getTitle());
        // Sign-in has not happened, so the story came from disk and not from the server.
        assertFalse(app.getAuthenticationManager().isAuthenticated());
    }
}
