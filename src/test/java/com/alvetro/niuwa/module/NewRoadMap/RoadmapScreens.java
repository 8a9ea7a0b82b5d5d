/*
 * Test helpers for the roadmap screens. start builds an activity with Choreographer frames paused
 * and ButterKnife's click switch forced on, then idles briefly. idle and waitFor drive the paused
 * main looper in small steps, with short real sleeps between them so replies from background
 * threads can be posted. finishTasks reports progress through SendLessonProgressManager one
 * subtask at a time and blocks on each success. webView and nextStarted read back what the screens
 * produced. The class keeps no state of its own; what it changes is static Robolectric and
 * ButterKnife state shared by every test in the process.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.DetailBeanTemplete;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the roadmap part's screen tests: starts a screen as its callers do and waits, idling
 * the main looper, for what the server stand-in's answers bring. Frames wait for the clock to
 * move, so the screens' endless pulse animations don't keep the looper busy.
 */
public final class RoadmapScreens {

    private RoadmapScreens() {
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        // Set before buildActivity so that the setup pass itself already runs with frames paused.
        ShadowChoreographer.setPaused(true);
        // ButterKnife ignores clicks until a click's re-enabling post has run; a test that ended
        // before it ran must not leave the next test's clicks ignored.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is private and static, so it is reached by reflection and set with a null
        // receiver; forcing it to true clears whatever state an earlier test left behind.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // setClass changes and returns the caller's own intent, so the caller's Intent afterwards
        // points at cls. setup() takes the activity through create, start, resume and visible
        // before get() returns it.
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        // 300 ms of looper time, in six 50 ms steps, lets the first server replies land before the
        // caller inspects the screen.
        idle(300);
        return activity;
    }

    /**
     * Advances looper time by millis rounded up to a multiple of 50. For example, 120 runs at t =
     * 0, 50 and 100, which is 150 ms in all; zero or negative millis does nothing.
     */
    public static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The 5 ms real sleep per step gives background threads time to post their results to
            // the looper.
            Thread.sleep(5);
        }
    }

    /**
     * The condition is checked before each step, so a condition that already holds returns without
     * idling. A null result counts as false. The limit is 1500 steps of 20 ms looper time plus 10
     * ms sleep: 30 s of looper time and at least 15 s of real time before the test fails.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The web view a page shows. */
    public static WebView webView(View view) {
        // Depth-first search in child order that returns the first WebView found, the view itself
        // included; a null view or a tree without a WebView gives null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next activity started, skipping none. */
    public static Intent nextStarted() {
        // Each call takes one entry off the shadow application's queue of started activities, so
        // successive calls walk that queue in order; null once it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Finishes the given tasks of a lesson with a score, the way the task screens report them. */
    public static void finishTasks(String lessonId, int score, String... subIds) throws Exception {
        // Each subtask gets its own request and manager, and the loop waits for its success before
        // sending the next, so reports reach the server one at a time in the given order.
        for (String sub : subIds) {
            // A one-slot array, because the anonymous callback can only capture effectively final
            // locals; a failure callback leaves it false, so waitFor ends in a timeout.
            final boolean[] sent = new boolean[1];
            ProgressTemplete progress = new ProgressTemplete();
            progress.lid = lessonId;
            // The report carries whichever baby is chosen at call time, so a user must be signed
            // in before this is called.
            progress.bid = UserInfoManager.getInstance().getChosenBabyId();
            progress.subtaskid = sub;
            DetailBeanTemplete detail = new DetailBeanTemplete();
            detail.score = score;
            progress.detail.add(detail);
            SendLessonProgressManager manager = new SendLessonProgressManager();
            manager.setCallBack(new SendLessonProgressManager.CallBack() {
                @Override
                public void onSendProgressSuccess(com.alvetro.niuwa.logic.network.json.LessonProgressTemplate template) {
                    sent[0] = true;
                }

                @Override
                public void onSendProgressFail() {
                }
            });
            manager.sendProgress(progress);
            waitFor(() -> sent[0]);
        }
    }
}
