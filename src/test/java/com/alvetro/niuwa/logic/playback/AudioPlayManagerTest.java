/*
 * Drives the AudioPlayManager singleton through a recording PlaybackListener, so each test can
 * compare the exact sequence of callbacks. A channel loaded from the server begins with a fetch
 * request. Enqueued pages become the play list, and each move onto an audio reports ready with the
 * channel name. Running past the end of a server channel asks for the next page. The static
 * instance is cleared after each test.
 */
package com.alvetro.niuwa.logic.playback;

import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayManagerTest {

    /**
     * Callback log in call order; each entry is the callback name plus its argument, for example
     * "ready Songs".
     */
    private final List<String> calls = new ArrayList<>();
    private final PlaybackListener listener = new PlaybackListener() {
        @Override
        public void onReady(String channelName) {
            calls.add("ready " + channelName);
        }

        @Override
        public void onFail() {
            calls.add("fail");
        }

        @Override
        public void fetchFromServer(String rid, String chnId) {
            calls.add("fetch " + chnId);
        }

        @Override
        public void onPlayListEmpty() {
            calls.add("empty");
        }
    };

    /**
     * Parses one JSON audio per id through the app's own JsonHelper, all in channel c1 named
     * Songs, so the fields are filled the way the app fills them.
     */
    private static ArrayList<SingleAudioData> audios(String... ids) {
        ArrayList<SingleAudioData> list = new ArrayList<>();
        for (String id : ids) {
            list.add(JsonHelper.fromJson("{\"_id\":\"" + id + "\",\"channel\":\"c1\",\"channel_name\":\"Songs\"}",
                    SingleAudioData.class));
        }
        return list;
    }

    /** A new manager, as a new process has, so that no later screen plays this test's channel. */
    @After
    public void newManager() {
        ReflectionHelpers.setStaticField(AudioPlayManager.class, "INSTANCE", null);
    }

    @Test
    public void aServerChannelIsFetchedPlayedInOrderAndExtendedAtItsEnd() {
        AudioPlayManager player = AudioPlayManager.getInstance();
        player.clearAll();
        player.setOnReadyListener(listener);

        // No list is given, so the manager has nothing to play and asks the listener to fetch c1.
        player.loadChannel(null, "c1", 0, false);
        // The first page arrives: ready is reported and "a" becomes current.
        player.enqueuePlayList(audios("a", "b"));
        assertEquals("a", player.getCurrentAudio()._id);
        assertEquals("b", player.getNextAudio()._id);
        player.playNext("c1");
        // Moving onto "b" gives the second ready.
        assertEquals("b", player.getCurrentAudio()._id);
        // At the end of a server channel the next page is asked for, and play moves onto it.
        player.playNext("c1");
        // The next page arrives and play moves onto its first item, giving the third ready.
        player.enqueuePlayList(audios("c"));

        assertEquals("c", player.getCurrentAudio()._id);
        assertEquals(Arrays.asList("fetch c1", "ready Songs", "ready Songs", "fetch c1", "ready Songs"), calls);
    }

    @Test
    public void nextOnAServerChannelStillBeingFetchedAsksForItAgain() {
        AudioPlayManager player = AudioPlayManager.getInstance();
        player.clearAll();
        player.setOnReadyListener(listener);

        player.loadChannel(null, "c1", 0, false);
        // playNext before any page has arrived requests another fetch; it does not fail or report
        // an empty list.
        player.playNext("c1");

        assertEquals(Arrays.asList("fetch c1", "fetch c1"), calls);
    }
}
