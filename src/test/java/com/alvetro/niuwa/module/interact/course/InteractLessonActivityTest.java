/*
 * Runs an interactive lesson end to end under Robolectric, with shadows that act as the device. A
 * surface view's surface is created once it is attached, a media player reports a 1280×720 video
 * size as it prepares, and in the second test a microphone reads nothing. The first test starts
 * the download gate on a plain activity, runs the DownloadService it asks for, and opens the
 * lesson activity the gate starts. It then taps and reads through the lesson, waits for the reward
 * dialog, and checks the server's record and a second report. The second test checks that the
 * gate's permission check fails for a silent microphone and leaves its AudioRecord uninitialized.
 */
package com.alvetro.niuwa.module.interact.course;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.util.CourseProgressUploader;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.game.GuavatarRewardDialog;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.InterSpeakView;
import com.alvetro.niuwa.module.interact.course.viewwidget.tap.InterTapView;
import com.alvetro.niuwa.services.DownloadService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import rx.subscriptions.CompositeSubscription;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An interactive lesson as the course card opens it: its package is downloaded and unzipped, the
 * lesson plays its videos, the child taps the right picture and reads the sentence, the speech
 * engine stand-in scores the reading and the lesson reports the score for the sub course, which
 * the first time brings the guavatar's gift.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {InteractLessonActivityTest.DeviceSurfaceView.class, InteractLessonActivityTest.DecodingMediaPlayer.class})
public class InteractLessonActivityTest {

    /** The phone's window system: the surface exists once the view is on screen. */
    @Implements(SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadowed view, returned from getHolder, so the callbacks the code under
         * test adds are the ones onAttachedToWindow calls.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // A real Surface backed by a SurfaceTexture, so code that asks the holder for its
            // surface gets a non-null one.
            private final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        protected void onAttachedToWindow() {
            // Iterates a copy so a callback that adds or removes callbacks during surfaceCreated
            // does not disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
    }

    /** The phone's decoder: it reports a video's size as it prepares it. */
    @Implements(MediaPlayer.class)
    public static class DecodingMediaPlayer extends ShadowMediaPlayer {
        /**
         * The shadowed MediaPlayer, used to reach the listener it stores.
         */
        @RealObject
        private MediaPlayer player;

        public DecodingMediaPlayer() {
            // As on a phone, a call in the wrong state reports an error instead of throwing.
            setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        }

        @Implementation
        @Override
        protected void prepareAsync() {
            super.prepareAsync();
            // Read by reflection from the player's field, so it is whatever listener the code
            // under test set before calling prepareAsync.
            final MediaPlayer.OnVideoSizeChangedListener listener =
                    ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
            // Posted as a media event, so the size arrives through the shadow's event queue as the
            // looper runs rather than during prepareAsync itself.
            postEvent(new MediaEvent() {
                @Override
                public void run(MediaPlayer mp, ShadowMediaPlayer smp) {
                    listener.onVideoSizeChanged(mp, 1280, 720);
                }
            });
        }
    }

    /** A phone's microphone that hears nothing, as with the permission denied: each read gives no bytes. */
    @Implements(AudioRecord.class)
    public static class SilentMicrophone {
        static AudioRecord started;
        @RealObject
        private AudioRecord record;

        /**
         * Integer division drops leftover samples so the size stays whole frames; for example
         * 16000 Hz mono gives 2 × 1 × 4000 = 8000 bytes.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // A quarter second of whole 16-bit frames, as a device's buffer is of whole frames.
            return 2 * channelCount * (sampleRate / 4);
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // Keeps the instance for the test and reports success, so the code under test proceeds
            // as if recording had started.
            started = record;
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] buf, int offset, int size, boolean blocking) throws InterruptedException {
            // A read waits a moment and hears nothing.
            Thread.sleep(10);
            // Zero bytes on every read is the case the gate's check must treat as no permission.
            return 0;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        AppTestSupport.signOut();
    }

    // Sleeps realMillis of real time for background threads, then advances the main looper by
    // millis; keeping them apart lets simulated time run faster than real time, as pump(50, 5)
    // does.
    private static void pump(long millis, long realMillis) throws InterruptedException {
        Thread.sleep(realMillis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View child(ViewGroup group, Class<?> type) {
        // Only the group's first child is checked; returns null when the group is empty or shows
        // another step, which the polling loops below rely on.
        return group.getChildCount() > 0 && type.isInstance(group.getChildAt(0)) ? group.getChildAt(0) : null;
    }

    @Test
    public void aDownloadedLessonPlaysScoresTheReadingAndReportsIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The speak step's endless indicator animation would otherwise run the clock ahead.
        ShadowChoreographer.setPaused(true);
        AppTestSupport.signInGuestWithBaby("Tom", System.currentTimeMillis() - 4L * 365 * 24 * 3600 * 1000);
        // Registers external storage with 100000 blocks in total, free and available, so storage
        // queries on that path report space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // A connected Wi-Fi network, so connectivity queries before downloading find a connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // Every media source reports a 2000 ms duration and a 50 ms preparation delay, so each
        // video finishes as the looper is advanced.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 50);
            }
        });

        // The course card's gate, as the roadmap's sub course card sets it up for lesson l2.
        FragmentActivity card = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Configured the way a course card would: lesson, sub course and key ids, the action
        // script id, and the zip URL on the test server.
        PrepareInteractResView gate = new PrepareInteractResView(card);
        gate.setType(InteractLessonTypeEnum.NORMAL.code);
        gate.initData("l2", "l2s1", "l2l2s1");
        gate.setActionScriptId("i1");
        // The server's base URL comes from startServer's return value.
        gate.setData(new ArrayList<>(Arrays.asList(AppTestSupport.startServer().url() + "/media/zip/interaction-i1.zip")));
        // The callback answers as for a visible, paid, running course.
        gate.setCallBack(new PrepareInteractResView.CallBack() {
            public boolean isInteractCourseFragmentVisible() {
                return true;
            }

            public boolean hasStop() {
                return false;
            }

            public boolean hasCoursePay() {
                return true;
            }

            public void exitCurrentSubCourse() {
            }

            public void enableInnerContainer() {
            }
        });
        gate.startDownload();
        // Robolectric only records a started service's intent, so the test builds and runs the
        // service itself with it.
        Intent download = shadowOf(card).getNextStartedService();
        assertNotNull(download);
        // Started with start id 1 on the recorded intent; the loop below then waits up to 300
        // rounds of 10 ms for the gate to start the lesson activity.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Intent lesson = null;
        for (int i = 0; i < 300 && lesson == null; i++) {
            pump(10, 10);
            lesson = shadowOf(card).getNextStartedActivity();
        }
        assertNotNull("the unzipped lesson opens", lesson);

        // Built from the very intent the gate started, so the lesson gets the gate's extras.
        ActivityController<InteractLessonActivity> controller = Robolectric.buildActivity(InteractLessonActivity.class, lesson).setup();
        InteractLessonActivity activity = controller.get();
        pump(100, 0);
        // Setup does not report window focus, so it is delivered here before the lesson is driven.
        controller.windowFocusChanged(true);
        ViewGroup mask = (ViewGroup) activity.findViewById(R.id.mask_container);

        // The opening plays, then the tap step shows its pictures; the child taps the cat.
        for (int i = 0; i < 300 && child(mask, InterTapView.class) == null; i++) {
            // 50 ms of looper time per 5 ms of real time: up to 15 s simulated over 300 rounds,
            // several times the 2 s each video lasts.
            pump(50, 5);
        }
        assertNotNull("the tap step shows", child(mask, InterTapView.class));
        pump(500, 5);
        // The picture tagged "t1" is the one this test treats as the right answer.
        child(mask, InterTapView.class).findViewWithTag("t1").performClick();

        // The right answer plays its video and the speak step starts recording; the child reads.
        ShadowAudioRecord.setSource(AppTestSupport.reading(12000, null));
        // Up to 600 rounds, as the right answer's video plays before the speak step appears.
        for (int i = 0; i < 600 && child(mask, InterSpeakView.class) == null; i++) {
            pump(50, 5);
        }
        View speak = child(mask, InterSpeakView.class);
        assertNotNull("the speak step shows", speak);
        // 130 rounds of 20 ms, about 2.6 s of both real and looper time, give the microphone sound
        // to read before the button is pressed.
        for (int i = 0; i < 130; i++) {
            pump(20, 20);
        }
        speak.findViewById(R.id.interact_speak_record).performClick();

        // The score is shown, the ending plays and the lesson reports the reading; its task finished
        // for the first time, the guavatar's gift shows, and closing it closes the lesson.
        TextView score = null;
        GuavatarRewardDialog reward = null;
        // Polls up to 1000 rounds until the reward dialog has a view; the score text is caught the
        // first time it appears, since the mask's content changes as the ending plays.
        for (int i = 0; i < 1000 && (reward == null || reward.getView() == null); i++) {
            pump(20, 10);
            if (score == null) {
                score = (TextView) mask.findViewById(R.id.score_text);
            }
            reward = (GuavatarRewardDialog) activity.getSupportFragmentManager().findFragmentByTag(GuavatarRewardDialog.FRAGMENT_TAG);
        }
        assertNotNull("the score is shown", score);
        assertNotNull("the reward shows", reward);
        assertEquals("呱呱的小饼干", ((TextView) reward.getView().findViewById(R.id.reward_title)).getText().toString());
        // The reward count as the server returns it for this first completion.
        assertEquals("1/2", ((TextView) reward.getView().findViewById(R.id.reward_count)).getText().toString());
        reward.getView().findViewById(R.id.reward_ok).performClick();
        pump(100, 0);
        // Closing the reward must finish the lesson activity.
        assertTrue(activity.isFinishing());

        // Reads the lesson back from the server for the chosen baby, blocking on the first result,
        // to check what was stored.
        Lessons lessons = ApiClient.getInstance().apiService()
                .fetchLessons("l2", UserInfoManager.getInstance().getChosenBabyId()).toBlocking().first().data;
        assertEquals("completed", lessons.subs.get(0).status);
        // The stored rating must equal the score the activity computed, and that score must be
        // above 60 for the loud reading.
        assertEquals(activity.getScoreNum(), lessons.subs.get(0).rating);
        assertTrue(activity.getScoreNum() > 60);

        // Its report sent again, as a replay sends it, brings no gift.
        final UnitDataTemplate[] replay = new UnitDataTemplate[1];
        // A new uploader for the same lesson and sub course, with its own subscription set, sends
        // the report again.
        CourseProgressUploader again = new CourseProgressUploader(card, "l2", "l2s1", new CompositeSubscription());
        again.setReportCallback(new CourseProgressUploader.ReportCallback() {
            public void reportFail() {
            }

            public void reportSuccess(UnitDataTemplate template) {
                replay[0] = template;
            }
        });
        again.upload();
        for (int i = 0; i < 300 && replay[0] == null; i++) {
            pump(10, 10);
        }
        assertNotNull("the replay is reported", replay[0]);
        // The second report's reply carries no guavatar, so the gift comes only with the first
        // completion.
        assertNull(replay[0].data.guavatar);
    }

    @Test
    @Config(shadows = SilentMicrophone.class)
    public void theGatesRecordCheckLetsGoOfAMicrophoneThatHearsNothing() {
        FragmentActivity card = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PrepareInteractResView gate = new PrepareInteractResView(card);
        final boolean[] denied = new boolean[1];
        // The check runs synchronously: denied is read right after it returns, with no looper
        // idle.
        gate.checkPermisson(new CheckPermissionListener() {
            public void hasRecordPermission() {
            }

            public void hasNotOpenRecordPermission() {
                denied[0] = true;
            }
        });
        AudioRecord microphone = SilentMicrophone.started;
        // Cleared so a later test cannot see this microphone.
        SilentMicrophone.started = null;
        assertTrue("the check fails", denied[0]);
        assertNotNull("the check opened the microphone", microphone);
        // Its uninitialized state after the check shows the gate released the AudioRecord it
        // opened.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());
    }
}
