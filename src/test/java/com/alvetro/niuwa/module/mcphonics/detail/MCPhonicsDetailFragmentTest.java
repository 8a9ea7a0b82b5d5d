/*
 * Walks a phonics lesson detail on the road map, with the main looper paused. Setup opens road map
 * row 1 and waits for a progress title showing 0/2. Each task is then tapped or started in turn.
 * Before a ticket is posted back on RxBus, finishTasks is given the lesson, score and subtask, so
 * the refreshed detail counts it. The first test follows both tasks to the share page, closes it
 * and reopens the lesson to read its report URL. The second test raises an earlier score of 60 to
 * 95 and expects the refresh-score share page.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.TicketEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity;
import com.alvetro.niuwa.module.game.GameLandscapeActivity;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.mcphonics.report.ReportH5Activity;
import com.alvetro.niuwa.module.video.VideoLandscapeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.finishTasks;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.idle;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.nextStarted;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.start;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In PAUSED mode the main looper runs only when the test idles it, which is why every wait goes
 * through idle or waitFor.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MCPhonicsDetailFragmentTest {

    private NewRoadMapActivity mRoadmap;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Before
    public void openTheFirstPhonicsLesson() throws Exception {
        AppTestSupport.signInGuestWithBaby("Mia", System.currentTimeMillis() - 4L * 365 * 86400000L);
        // The extras pick the phonics road map at server level L1PH.
        mRoadmap = start(NewRoadMapActivity.class, new Intent().putExtra("type", "PH").putExtra("server_lv", "L1PH"));
        waitFor(() -> mRoadmap.mRecyclerVeiw.getChildCount() > 1);
        // Adapter position 1 is the first lesson row; clicking its background adds the detail
        // fragment.
        mRoadmap.mRecyclerVeiw.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_bg).performClick();
        waitFor(() -> "完成 0/2".equals(text(R.id.progress_title)));
    }

    private Fragment detail() {
        // Returns null once the detail fragment has been removed, which the tests use to see that
        // it closed.
        return mRoadmap.getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG);
    }

    private String text(int id) {
        // Returns null while the fragment or its view is absent, so waitFor conditions can poll
        // before the detail exists without throwing.
        return detail() == null || detail().getView() == null ? null
                : ((TextView) detail().getView().findViewById(id)).getText().toString();
    }

    private void tapTask(final int position) throws Exception {
        final RecyclerView tasks = (RecyclerView) detail().getView().findViewById(R.id.recycler);
        // Row views are bound only after layout, so the test waits until the holder for this
        // position exists before clicking it.
        waitFor(() -> tasks.findViewHolderForAdapterPosition(position) != null);
        tasks.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.outer_back_ground).performClick();
        idle(1000);
    }

    /** What a task's screen does when the task is done: the ticket it was opened with goes on the bus. */
    private static void taskScreenReturns(Intent task) {
        // The ticket is read back from the started intent's extras and posted with event code
        // 4131, so the detail fragment receives the exact ticket it sent out.
        RxBus.getInstance().post(new TicketEvent(4131, (McPcSubTaskTicket) task.getSerializableExtra("mc_pc_sub_task_ticket")));
    }

    @Test
    public void tasksRunInTurnAndTheFinishedLessonIsSharedAndReported() throws Exception {
        assertEquals("A says a", text(R.id.title));
        tapTask(1);
        // Task 1 opens the landscape video screen for resource v3.
        Intent watch = nextStarted();
        assertEquals(VideoLandscapeActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("v3", watch.getStringExtra("rid"));

        // The completion has to be recorded before the ticket is posted, or the refreshed progress
        // would still read 0/2.
        finishTasks("l5", 90, "l5s1");
        taskScreenReturns(watch);
        waitFor(() -> "完成 1/2".equals(text(R.id.progress_title)));
        idle(300);
        // After the first task returns, the next task's screen is started without a tap: a
        // landscape game for resource f2.
        Intent card = nextStarted();
        assertEquals(GameLandscapeActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("f2", card.getStringExtra("rid"));

        // With this preference stored as 1, finishing the last task is expected to open
        // NewMcPcLessonSharePageActivity.
        PrefsUtils.putIntSync("PREFS_KEY_MC_PC_SHARE_PAGE", 1);
        finishTasks("l5", 90, "l5s2");
        taskScreenReturns(card);
        waitFor(() -> "完成 2/2".equals(text(R.id.progress_title)));
        // The share page is started for a result, so the test starts it itself and later hands its
        // result back to the road map.
        ShadowActivity.IntentForResult share = shadowOf(mRoadmap).getNextStartedActivityForResult();
        assertEquals(NewMcPcLessonSharePageActivity.class.getName(), share.intent.getComponent().getClassName());
        NewMcPcLessonSharePageActivity page = start(NewMcPcLessonSharePageActivity.class, share.intent);
        assertEquals("恭喜你完成了，快分享给朋友吧", ((TextView) page.findViewById(R.id.textView4)).getText().toString());
        page.findViewById(R.id.back_icon).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Delivering RESULT_OK to the road map closes the detail fragment, as the next assertion
        // expects.
        shadowOf(mRoadmap).receiveResult(share.intent, Activity.RESULT_OK, null);
        idle(300);
        assertNull(detail());

        // Reopening the same row must show 2/2 again, read back from the server.
        mRoadmap.mRecyclerVeiw.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_bg).performClick();
        waitFor(() -> "完成 2/2".equals(text(R.id.progress_title)));
        detail().getView().findViewById(R.id.report).performClick();
        Intent report = nextStarted();
        assertEquals(ReportH5Activity.class.getName(), report.getComponent().getClassName());
        // The report URL must end with the lesson id l5 and the chosen baby's id.
        assertTrue(report.getStringExtra("key_url").endsWith("/lesson-report.html?lid=l5&baby_id="
                + UserInfoManager.getInstance().getChosenBabyId()));
    }

    @Test
    public void aTaskScoreRaisedPastGoodOpensTheNewScoreSharePage() throws Exception {
        // Score 60 is recorded first, and the detail is then closed and reopened so it shows 1/2
        // from that score.
        finishTasks("l5", 60, "l5s1");
        detail().getView().findViewById(R.id.back_icon).performClick();
        idle(1000);
        mRoadmap.mRecyclerVeiw.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_bg).performClick();
        waitFor(() -> "完成 1/2".equals(text(R.id.progress_title)));

        tapTask(1);
        Intent again = nextStarted();
        finishTasks("l5", 95, "l5s1");
        // Posting the ticket after recording score 95 for the same subtask counts as a raised
        // score, not a new completion.
        taskScreenReturns(again);
        final Intent[] share = new Intent[1];
        // The one-element array lets the lambda both store and test the started intent, since a
        // captured local must be effectively final.
        waitFor(() -> (share[0] = nextStarted()) != null);
        assertEquals(McPcLessonSharePageActivity.class.getName(), share[0].getComponent().getClassName());
        assertTrue(share[0].getBooleanExtra("isRefreshScore", false));
        idle(300);
        // After the refresh-score share page, nothing else is started, and in particular no next
        // task.
        assertNull(nextStarted());
    }
}
