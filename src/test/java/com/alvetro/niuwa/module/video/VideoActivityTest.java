/*
 * Runs VideoActivity end to end under Robolectric's paused looper, with the test server answering
 * API calls. Setup resets two singletons through reflection and makes ShadowMediaPlayer record
 * every data source and report a 60-second length. It also fakes an active Wi-Fi connection, signs
 * in a guest, opens the activity with IS_WATCH and hands it a surface. waitFor drives the looper
 * in 20 ms steps while pushing a 16x16 video size to each prepared player. playing() judges
 * progress by the presenter's state, the shown title and the last source played. The tests cover
 * play, pause and next, channel browsing, favouriting, receiver cleanup on destroy, and casting to
 * a network device.
 */
package com.alvetro.niuwa.module.video;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.logic.network.json.VideoFavInfoTemp;
import com.alvetro.niuwa.logic.playback.VideoPlayManager;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;
import com.alvetro.niuwa.module.videofav.VideoFavDataBaseHelper;
import com.alvetro.niuwa.watchers.NetworkStateWatcher;
import com.alvetro.niuwa.watchers.ScreenStateWatcher;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video jobs, with VideoActivity opened as the home screen opens it (IS_WATCH) for a signed-in
 * guest and the server stand-in behind the app. The device's part is played here: Wi-Fi is on,
 * the surface appears, and the media player plays whatever it is given for a minute, reporting a
 * 16x16 picture once prepared.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoActivityTest {

    /**
     * Every data source handed to any player, in order; playing() compares only the last entry.
     * Copy-on-write lists let the loops here iterate while callbacks append.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    /**
     * Every MediaPlayer created during the test, so waitFor can find the prepared ones and send
     * each a video size.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Kept to drive pause, stop and destroy, both in leave() and in the destroy test.
     */
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @Before
    public void openVideo() throws Exception {
        // A new process for each test: the play manager keeps the channels it loaded, the helper its database.
        ReflectionHelpers.setStaticField(VideoPlayManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(VideoFavDataBaseHelper.class, "mInstance", null);
        // Each source gets a 60000 ms duration, which the extended-channel test later passes by
        // idling 61 s so the video completes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Application app = RuntimeEnvironment.getApplication();
        // The active network answers direct queries, and the sticky broadcast reaches receivers
        // registered later, such as those the activity sets up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.signInGuestWithBaby("Lily", 1400000000000L);
        // setup() takes the activity through create, start and resume before any surface exists.
        controller = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("IS_WATCH", true)).setup();
        activity = controller.get();
        final Surface surface = new Surface(new SurfaceTexture(0));
        // The fake holder is subclassed only so that getSurface() returns a real Surface.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        ShadowSurfaceView view = Shadow.extract(activity.findViewById(R.id.video_surface));
        // The activity's holder field is swapped for this one, then every callback the SurfaceView
        // registered hears surfaceCreated, as on a device once the view is shown.
        ReflectionHelpers.setField(activity, "mSurfaceHolder", holder);
        for (SurfaceHolder.Callback callback : view.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @After
    public void leave() {
        // The destroy test has already destroyed the activity, so teardown only runs the lifecycle
        // when it is still alive.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        AppTestSupport.signOut();
    }

    /** Idles until the condition holds; a player that has prepared its video reports the picture size. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Stops when the condition holds or after 20 s of wall time; the final assert turns a
        // timeout into a failure.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            for (MediaPlayer player : players) {
                // The size callback is fired by hand through the player's private listener field,
                // on every pass while the player stays PREPARED.
                if (shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARED) {
                    ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(player, "mOnVideoSizeChangedListener")
                            .onVideoSizeChanged(player, 16, 16);
                }
            }
            // Advances the paused looper 20 ms and sleeps 20 ms of real time, so looper time keeps
            // pace with the server's real answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * True when the presenter is playing, the title view shows the given title, and the last
     * source is the server base from the niuwa.server property plus /media/video/<video>.mp4; for
     * example, playing("Freeze Dance", "v5") needs a last source ending in /media/video/v5.mp4.
     */
    private boolean playing(String title, String video) {
        return activity.getPresenter().isInPlaybackState()
                && title.contentEquals(((TextView) activity.findViewById(R.id.song_title)).getText())
                && DataSource.toDataSource(System.getProperty("niuwa.server") + "/media/video/" + video + ".mp4").equals(played.get(played.size() - 1));
    }

    @Test
    public void playsTheDefaultChannelSkipsAndBrowsesAnExtendedChannelsList() throws Exception {
        waitFor(() -> playing("Freeze Dance", "v5"));
        // The play button toggles: the first click pauses and the second resumes.
        activity.findViewById(R.id.btn_play_video).performClick();
        assertFalse(activity.getPresenter().isInPlaybackState());
        activity.findViewById(R.id.btn_play_video).performClick();
        assertTrue(activity.getPresenter().isInPlaybackState());

        // Next moves to the following video of the default channel, v6.
        activity.findViewById(R.id.btn_play_next_video).performClick();
        waitFor(() -> playing("Five Little Monkeys", "v6"));

        activity.findViewById(R.id.nav_menu).performClick();
        List<String> titles = new ArrayList<>();
        // The grid exists only once the menu opens and its adapter fills from the server, so
        // titles is rebuilt on every poll and the grid is null-checked.
        waitFor(() -> {
            AdapterView<?> grid = activity.findViewById(R.id.channel_grid);
            titles.clear();
            for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
                titles.add(((VideoChannelTemplate.DataPart) grid.getAdapter().getItem(i)).ttl);
            }
            return titles.contains("自然拼读");
        });
        AdapterView<?> grid = activity.findViewById(R.id.channel_grid);
        int position = titles.indexOf("自然拼读");
        // The clicked position's view comes from the adapter, so the click does not depend on a
        // layout pass.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.list_container);
            // The chosen channel's list should hold two videos; position 1 is then clicked and
            // expected to play v4.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ListView list = activity.findViewById(R.id.list_container);
        // The loaded list shows no failure text.
        assertFalse(((View) list.getParent()).findViewById(R.id.empty).isShown());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> playing("Letter B", "v4"));

        // Watching a video of an extended channel to its end counts for the daily report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 s the 60 s video has completed, and the local database should hold one count
        // row for channel id 12 with cnt 1.
        waitFor(() -> {
            List<VideoFavInfoTemp> counts = VideoFavDataBaseHelper.getDatabaseHelper(activity).selectVideoFavData();
            return counts.size() == 1 && "12".equals(counts.get(0).cid) && counts.get(0).cnt == 1;
        });
    }

    @Test
    public void favouriteAndUnfavouriteReachTheServer() throws Exception {
        waitFor(() -> playing("Freeze Dance", "v5"));
        // The favourites are read back from the server by the chosen baby's id, the same baby the
        // app is signed in with.
        String bid = UserInfoManager.getInstance().getChosenBabyId();
        // The first click favourites the playing video; the poll waits until the server's list
        // holds exactly v5.
        activity.findViewById(R.id.fav_this_video).performClick();
        waitFor(() -> {
            ArrayList<SingleVideoData> favourites = ApiClient.getInstance().apiService().fetchVideoList(bid, "1000").toBlocking().first().data;
            return favourites.size() == 1 && "v5".equals(favourites.get(0)._id);
        });
        // A second click on the same button removes it again, leaving the list empty.
        activity.findViewById(R.id.fav_this_video).performClick();
        waitFor(() -> ApiClient.getInstance().apiService().fetchVideoList(bid, "1000").toBlocking().first().data.isEmpty());
    }

    @Test
    public void aScreenTheSystemDestroysLeavesNoWatcherRegistered() throws Exception {
        waitFor(() -> playing("Freeze Dance", "v5"));
        // After a full lifecycle destroy, neither watcher's InnerRecevier may remain among the
        // application's registered receivers.
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver() instanceof NetworkStateWatcher.InnerRecevier);
            assertFalse(receiver.getBroadcastReceiver() instanceof ScreenStateWatcher.InnerRecevier);
        }
    }

    @Test
    public void castsThePlayingVideoToADeviceOnTheNetwork() throws Exception {
        // A device announced on localhost lets the cast list find it; byebye in the finally
        // withdraws it so later tests do not see it.
        Device tv = new Device("uuid:tv-1", "Living room TV", "127.0.0.1");
        MediaControlPoint.announce(tv);
        try {
            // Also waits for the presenter to collect render devices, so the device dialog has
            // entries to choose from.
            waitFor(() -> playing("Freeze Dance", "v5") && !activity.getPresenter().getMirrorRenderInfo().isEmpty());
            activity.findViewById(R.id.mirror_render_btn).performClick();
            ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
            int position = 0;
            // Scans the dialog's list by friendly name, since other devices may come before the
            // announced one.
            while (!"Living room TV".equals(((RenderInfo) devices.getAdapter().getItem(position)).getFriendlyName())) {
                position++;
            }
            devices.performItemClick(devices.getAdapter().getView(position, null, devices), position, position);
            // After casting, the render device should be playing and local playback should have
            // stopped.
            waitFor(() -> activity.getPresenter().isRenderPlaying() && !activity.getPresenter().isInPlaybackState());
        } finally {
            MediaControlPoint.byebye(tv);
        }
    }
}
