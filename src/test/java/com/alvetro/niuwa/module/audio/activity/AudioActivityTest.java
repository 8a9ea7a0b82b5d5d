/*
 * End-to-end tests of AudioActivity. Each test builds a fresh MediaPlayerService and binds it into
 * the shadow application, then drives the screen with clicks. It checks what the service plays,
 * what the test server stores, and what DownloadCache and KeyValueCache hold. The media info
 * provider records every data source given to any MediaPlayer in played, so last() is the latest
 * one. waitFor both idles the looper and delivers DownloadService start requests to the controller
 * built in openAudio, since Robolectric does not run started services by itself.
 */
package com.alvetro.niuwa.module.audio.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.cache.DownloadCache;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.module.audio.MediaPlayerService;
import com.alvetro.niuwa.services.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio jobs, with AudioActivity opened as the home screen opens it (no extras) for a signed-in
 * guest, the server stand-in behind the app, and the device's part played here: binding reaches
 * MediaPlayerService, the media player plays whatever it is given for a minute (a missing file it
 * can't open), Wi-Fi is on.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AudioActivityTest {

    /**
     * A copy-on-write list, so the provider can append to it while a waitFor condition is reading
     * it.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private MediaPlayerService service;
    private ActivityController<AudioActivity> controller;
    private ServiceController<DownloadService> downloads;
    private AudioActivity activity;
    /**
     * When set and the file no longer exists, the provider reports that path as unopenable, which
     * lets a test make a deleted offline file fail to play.
     */
    private File gone;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @Before
    public void openAudio() {
        // A new process for each test: the last test's MyApplication.onTerminate shut this cache's worker down.
        ReflectionHelpers.setStaticField(DownloadCache.class, "instance", null);
        // Every source is given a 60 s duration and no preparation delay. The one exception is
        // gone's path after the file is deleted, which gets null media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return gone != null && source.equals(DataSource.toDataSource(gone.getAbsolutePath())) && !gone.exists()
                    ? null : new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi is connected before the activity is built, so playback starts without the confirm
        // dialog that a mobile network brings up.
        network(ConnectivityManager.TYPE_WIFI, true);
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // Binding to MediaPlayerService now returns this service's binder, so the activity drives
        // the same service object the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.onBind(new Intent(app, MediaPlayerService.class)));
        // Registers free blocks for the external storage directory so that downloads find space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        // Only created here; its start commands are delivered by waitFor.
        downloads = Robolectric.buildService(DownloadService.class).create();
        AppTestSupport.signInGuestWithBaby("Lily", 1400000000000L);
        controller = Robolectric.buildActivity(AudioActivity.class, new Intent(app, AudioActivity.class)).setup();
        activity = controller.get();
    }

    @After
    public void leave() {
        // The lifecycle is walked back in order, pause, stop and then destroy, before signing out.
        controller.pause().stop().destroy();
        AppTestSupport.signOut();
    }

    /**
     * Replaces the active network. The detailed state and isConnected both follow connected, the
     * fourth argument always reports the network as available, and the subtype is 0.
     */
    static void network(int type, boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, true, connected));
    }

    static DataSource media(String path) {
        // Audio URLs are the test server's base address, read from the niuwa.server system
        // property, followed by path.
        return DataSource.toDataSource(System.getProperty("niuwa.server") + path);
    }

    /** Idles until the condition holds, handing the services started meanwhile to DownloadService as Android does. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of real time. When it passes, the final assertTrue evaluates the
        // condition once more, so a condition that turned true at the last moment still passes.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // Drains every started service. Only DownloadService requests are delivered, each with
            // flags 0 and start id 1; all others are dropped.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(DownloadService.class.getName())) {
                    downloads.withIntent(started).startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private DataSource last() {
        // Throws if nothing has been played yet.
        return played.get(played.size() - 1);
    }

    /** Opens the channel list from the menu and picks the entry titled {@code title}. */
    private void pickChannel(String title) throws InterruptedException {
        activity.findViewById(R.id.nav_menu).performClick();
        List<String> titles = new ArrayList<>();
        // The grid may be missing or still empty right after the menu click, so the titles are
        // rebuilt on every check until the wanted one appears. The index taken from that last
        // snapshot is then used for the click.
        waitFor(() -> {
            AdapterView<?> grid = activity.findViewById(R.id.channel_grid);
            titles.clear();
            for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
                titles.add(((AudioChannelTemplate.DataPart) grid.getAdapter().getItem(i)).ttl);
            }
            return titles.contains(title);
        });
        AdapterView<?> grid = activity.findViewById(R.id.channel_grid);
        int position = titles.indexOf(title);
        // performItemClick needs a row view, so one is built from the adapter for that position,
        // and the position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void browsesAChannelAndPlaysPausesSkipsAndLoopsThroughTheService() throws Exception {
        pickChannel("儿歌");
        // Picking the channel starts its first track, a1.
        waitFor(() -> service.isPlaying() && "Twinkle Star".equals(service.getTitle()));
        assertEquals(media("/media/audio/a1.wav"), last());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the notification for the playing track under id 1.
        assertEquals("Twinkle Star", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        waitFor(() -> activity.findViewById(R.id.lyric_view).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.audio_play_btn).performClick();
        assertFalse(service.isPlaying());
        activity.findViewById(R.id.audio_play_btn).performClick();
        assertTrue(service.isPlaying());

        // Advancing the clock 61 s passes the 60 s length the provider gives every track, so a1
        // completes and the service moves on to a2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> service.isPlaying() && "Row Your Boat".equals(service.getTitle()));
        assertEquals(media("/media/audio/a2.wav"), last());

        activity.findViewById(R.id.more_tools).performClick();
        // The loop button in the more-tools dialog makes the current track repeat. After another
        // 61 s the same a2 source is handed to the player again, which only the count check can
        // tell apart.
        ShadowDialog.getLatestDialog().findViewById(R.id.loop_btn).performClick();
        int count = played.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> played.size() > count && service.isPlaying());
        assertEquals(media("/media/audio/a2.wav"), last());

        activity.findViewById(R.id.audio_next_btn).performClick();
        waitFor(() -> service.isPlaying() && "Bingo".equals(service.getTitle()));
        assertEquals(media("/media/audio/a3.wav"), last());
    }

    @Test
    public void favouriteAndUnfavouriteReachTheServerAndTheFavouritesListPlays() throws Exception {
        // This channel starts on track a4.
        pickChannel("睡前故事");
        waitFor(() -> service.isPlaying() && "Goodnight Moon".equals(service.getTitle()));
        String bid = UserInfoManager.getInstance().getChosenBabyId();

        // Marks the playing track a4 as a favourite. The check then reads the favourites straight
        // from the server with a blocking call inside waitFor, polling until a4 is listed.
        activity.findViewById(R.id.love_this_song).performClick();
        List<String> favourites = new ArrayList<>();
        waitFor(() -> {
            favourites.clear();
            for (SingleAudioData audio : ApiClient.getInstance().apiService().getFavoriteAudios(bid, "1000").toBlocking().first().data) {
                favourites.add(audio._id);
            }
            return favourites.contains("a4");
        });

        pickChannel(activity.getString(R.string.audio_fav_channel_name));
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.list_container);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        ListView list = activity.findViewById(R.id.list_container);
        int count = played.size();
        // The same title is already playing, so the count check is what proves that the tap handed
        // the player a new source.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> played.size() > count && service.isPlaying() && "Goodnight Moon".equals(service.getTitle()));

        // A second click on the same button removes the favourite, and the server's list becomes
        // empty.
        activity.findViewById(R.id.love_this_song).performClick();
        waitFor(() -> ApiClient.getInstance().apiService().getFavoriteAudios(bid, "1000").toBlocking().first().data.isEmpty());
    }

    @Test
    public void aFavouriteDownloadTappedWithoutANetworkCanBeTriedAgain() throws Exception {
        pickChannel("睡前故事");
        waitFor(() -> service.isPlaying() && "Goodnight Moon".equals(service.getTitle()));
        activity.findViewById(R.id.love_this_song).performClick();
        pickChannel(activity.getString(R.string.audio_fav_channel_name));
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.list_container);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        // The network is dropped only after the favourites list has loaded, so only the download
        // tap runs offline.
        network(ConnectivityManager.TYPE_WIFI, false);
        ListView list = activity.findViewById(R.id.list_container);
        list.getAdapter().getView(0, null, list).findViewById(R.id.download_state_iv).performClick();
        // Waits until DownloadCache reports status 4 for a4 after the tap made without a network.
        waitFor(() -> DownloadCache.getInstance().getStatus("a4") == 4);
    }

    @Test
    public void onAMobileNetworkPlaysOnceTheListenerAgrees() throws Exception {
        // Tears down the activity from openAudio and binds a fresh service, so this test's
        // activity is the only one using it.
        controller.pause().stop().destroy();
        network(ConnectivityManager.TYPE_MOBILE, true);
        // Declined before: the switch to downloaded songs (after the offline test) is not offered again.
        MyApplication.AudioPlayChangeToOfflineCancelled = true;
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.onBind(new Intent(app, MediaPlayerService.class)));
        // As the link jlgl://audio?rid=a1 opens it.
        controller = Robolectric.buildActivity(AudioActivity.class,
                new Intent(app, AudioActivity.class).putExtra("rid", "a1").putExtra("extra", true)).setup();
        activity = controller.get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        // On a mobile network nothing plays while the confirm dialog is waiting.
        assertFalse(service.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> service.isPlaying() && media("/media/audio/a1.wav").equals(last()));
        // These static flags outlive the test, so both are set back before the next test.
        MyApplication.AudioPlayNoneWifiEnable = false;
        MyApplication.AudioPlayChangeToOfflineCancelled = false;
    }

    @Test
    public void downloadsForOfflinePlaysTheFileWithoutANetworkAndTheLinkOnceTheFileIsGone() throws Exception {
        pickChannel("睡前故事");
        waitFor(() -> service.isPlaying() && "Goodnight Moon".equals(service.getTitle()));
        // As a listener would, after the song's lyrics came in (the download service takes one download per item at a time).
        waitFor(() -> KeyValueCache.getInstance().get(StringUtils.md5Key(System.getProperty("niuwa.server") + "/media/lrc/a4.lrc")) != null);

        activity.findViewById(R.id.more_tools).performClick();
        // The offline button downloads the playing track. KeyValueCache then maps the id a4 to the
        // path of the saved file.
        ShadowDialog.getLatestDialog().findViewById(R.id.offline_icon).performClick();
        waitFor(() -> KeyValueCache.getInstance().get("a4") != null);
        File file = new File(KeyValueCache.getInstance().get("a4"));
        // The first four bytes, read as ASCII, must be RIFF, the header a WAV file starts with, so
        // real audio was saved.
        assertEquals("RIFF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));

        network(ConnectivityManager.TYPE_WIFI, false);
        // With the network off, the offline channel lists the one saved track, and tapping it must
        // play the local file rather than the server URL.
        pickChannel(activity.getString(R.string.audio_offline_channel_name));
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.list_container);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        ListView list = activity.findViewById(R.id.list_container);
        int count = played.size();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> played.size() > count && service.isPlaying());
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), last());

        network(ConnectivityManager.TYPE_WIFI, true);
        // gone is set before the delete, so that once the file is missing the provider refuses the
        // local path. The test then expects the server URL for a4 to play.
        gone = file;
        assertTrue(file.delete());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> media("/media/audio/a4.wav").equals(last()) && service.isPlaying());
        // Afterwards DownloadCache reports status 4 for a4, the same status the no-network
        // download test waits for.
        waitFor(() -> DownloadCache.getInstance().getStatus("a4") == 4);
    }
}
