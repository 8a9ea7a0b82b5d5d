/*
 * Drives the phonics review flow end to end against the stub server. A signed-in guest who has
 * finished lesson l1 opens the roadmap, taps review and starts the review game. After the review
 * task is finished and a ticket event is posted, the fragment shows completed progress and a share
 * option. The share tap, with a WeChat package installed, must start no service that carries a
 * content string. The main looper runs in PAUSED mode, so all screen state is reached through
 * waitFor polling.
 */
package com.alvetro.niuwa.module.mcphonics.review;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.webkit.WebView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.TicketEvent;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity;
import com.alvetro.niuwa.module.game.GameLandscapeActivity;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.finishTasks;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.idle;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.nextStarted;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.start;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReviewFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void aFinishedLessonIsReviewedAndTheDoneReviewIsSharedToWechat() throws Exception {
        // The birth time is now minus four 365-day years (4 × 365 × 86,400,000 ms), so the baby's
        // age follows the clock rather than a fixed instant.
        AppTestSupport.signInGuestWithBaby("Mia", System.currentTimeMillis() - 4L * 365 * 86400000L);
        // Finishing l1's three subtasks before the roadmap opens gives it one finished lesson,
        // which is why the review later reads 1/1.
        finishTasks("l1", 90, "l1s1", "l1s2", "l1s3");
        final NewRoadMapActivity roadmap = start(NewRoadMapActivity.class, new Intent().putExtra("type", "MC").putExtra("server_lv", "L1MC"));
        // The review button is tapped only once mcTemplete is set, that is, after the MC roadmap
        // data has arrived.
        waitFor(() -> roadmap.mcTemplete != null);
        roadmap.reviewTv.performClick();
        // A one-slot array lets the polling lambda store the fragment it finds, because a lambda
        // can't assign a local variable.
        final ReviewFragment[] review = new ReviewFragment[1];
        // The fragment is looked up by tag on every poll, and the wait also needs its start
        // container to be visible, since the fragment can exist before its view is filled.
        waitFor(() -> (review[0] = (ReviewFragment) roadmap.getSupportFragmentManager().findFragmentByTag(ReviewFragment.FRAGMENT_TAG)) != null
                && review[0].startReviewContainer != null && review[0].startReviewContainer.getVisibility() == View.VISIBLE);
        assertEquals("Hello Song", review[0].courseTitle.getText().toString());
        assertEquals("1/1", review[0].mProgressTxt.getText().toString());

        review[0].getView().findViewById(R.id.action_start_review).performClick();
        // nextStarted returns the intent the start tap launched. The game screen is then started
        // from a copy of it, so the recorded intent stays as it was.
        Intent game = nextStarted();
        assertEquals(GameLandscapeActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("l1-review", game.getStringExtra("rid"));
        GameLandscapeActivity gameScreen = start(GameLandscapeActivity.class, new Intent(game));
        // The web view loads its page asynchronously, so its URL is polled until it is set before
        // its ending is checked.
        waitFor(() -> shadowOf((WebView) gameScreen.findViewById(R.id.game_web)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((WebView) gameScreen.findViewById(R.id.game_web)).getLastLoadedUrl().endsWith("/game/l1-review.html"));
        // The review task is marked finished on the server before the event is posted, so whatever
        // the fragment reloads on that event already shows it done.
        finishTasks("l1", 90, "l1-review");
        // The ticket posted is the same one the start tap put on the game intent.
        RxBus.getInstance().post(new TicketEvent(4131, (McPcSubTaskTicket) game.getSerializableExtra("mc_pc_sub_task_ticket")));
        waitFor(() -> "已完成1/1课".equals(review[0].mReviewProgressTxt.getText().toString()));
        assertEquals(View.VISIBLE, review[0].mShareContainer.getVisibility());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Signed, as an installed app is (not with WeChat's key): the sign-out's WeChat check reads it.
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Drains the queue of services started so far, so the next read sees only what the share
        // tap starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // messages shown so far
        }
        review[0].weixinContainer.performClick();
        // Lets the work posted by the tap run before the started service is read.
        idle(300);
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Passes when the tap starts no service, or starts one without a content extra.
        assertNull(message == null ? null : message.getStringExtra("content"));
    }
}
