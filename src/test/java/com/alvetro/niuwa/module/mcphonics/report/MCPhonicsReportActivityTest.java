/*
 * Tests the phonics report screen after lesson l1's three subtasks have been recorded at score 90.
 * Setup opens MCPhonicsReportActivity and waits for word progress 3/12. The first test follows the
 * report to the level detail, the check-in dialog with its share sheet, and the study record. The
 * second test opens the level chooser, cancels it, reopens it and picks the first line, whose
 * report counts songs, hides word progress and changes the large title. The looper is paused, so
 * every step waits through idle or waitFor.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.progress.ProgressActivity;
import com.alvetro.niuwa.module.registercard.RegisterFragment;
import com.alvetro.niuwa.module.share.ShareDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.finishTasks;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.idle;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.nextStarted;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.start;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MCPhonicsReportActivityTest {

    private MCPhonicsReportActivity mReport;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Before
    public void openTheReportAfterOneLesson() throws Exception {
        AppTestSupport.signInGuestWithBaby("Mia", System.currentTimeMillis() - 4L * 365 * 86400000L);
        // The three subtasks are recorded before the report opens, so its first load already
        // counts them.
        finishTasks("l1", 90, "l1s1", "l1s2", "l1s3");
        // As the home screen opens it.
        mReport = start(MCPhonicsReportActivity.class, new Intent());
        // The report loads asynchronously; 3/12 is three words learned out of twelve in this
        // level.
        waitFor(() -> "3/12".equals(mReport.wordProgressText.getText().toString()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void reportLeadsToTheLevelsDetailTheCheckInAndTheRecord() throws Exception {
        assertEquals("3", mReport.wordCount.getText().toString());
        assertEquals("Level 1", mReport.largeLv.getText().toString());
        assertEquals("打卡学习", mReport.checkInTxt.getText().toString());

        mReport.mcReportContainer.performClick();
        // The detail screen is started with the chosen baby's id under "bid".
        Intent detailIntent = nextStarted();
        assertEquals(UserInfoManager.getInstance().getChosenBabyId(), detailIntent.getStringExtra("bid"));
        final MCPhonicsReportDetailActivity detail = start(MCPhonicsReportDetailActivity.class, detailIntent);
        final RecyclerView rows = (RecyclerView) detail.findViewById(R.id.report_recycler_view);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals("Hello Song", text(rows.getChildAt(0), R.id.lesson_title));
        assertEquals("主修课程 1 学习报告", text(detail.getWindow().getDecorView(), R.id.top_bar_title));

        // Checking in shows RegisterFragment, and the test waits until its view holds the subtitle
        // before reading it.
        mReport.actionCheckIn.performClick();
        final Fragment[] checkIn = new Fragment[1];
        waitFor(() -> (checkIn[0] = mReport.getSupportFragmentManager().findFragmentByTag(RegisterFragment.FRAGMENT_TAG)) != null
                && checkIn[0].getView().findViewById(R.id.subTitle) != null);
        assertEquals("已连续打卡1天", text(checkIn[0].getView(), R.id.subTitle));
        // The check-in label on the report changes only after the check-in completes, and the
        // total day count becomes 1.
        waitFor(() -> "今日已打卡".equals(mReport.checkInTxt.getText().toString()));
        assertEquals("1", mReport.totalDays.getText().toString());
        checkIn[0].getView().findViewById(R.id.share_btn).performClick();
        // The share button adds a ShareDialogFragment, which is found by type among the manager's
        // fragments because it is looked up without a tag.
        waitFor(() -> mReport.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareDialogFragment));

        mReport.studyRecord.performClick();
        assertEquals(ProgressActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theSeedLineReportsSongsInsteadOfWordsAndSentences() throws Exception {
        mReport.largeLv.performClick();
        idle(100);
        // findOrCreateFragment returns the chooser already added by the click, so its views can be
        // used here.
        ChooseLvFragment choose = ChooseLvFragment.findOrCreateFragment(mReport.getSupportFragmentManager());
        // 取消 closes the chooser without a choice; it opens again.
        choose.shareCancel.performClick();
        idle(100);
        // Cancel removes the chooser without a choice, so the report must stay on Level 1.
        assertFalse(choose.isAdded());
        mReport.largeLv.performClick();
        idle(100);
        choose = ChooseLvFragment.findOrCreateFragment(mReport.getSupportFragmentManager());
        // Clicking position 0 in the chooser's list selects the first line, with no view or row id
        // needed.
        choose.listView.performItemClick(null, 0, 0);
        // The report reloads for that line; its sentence progress becomes 0/2 and takes a new
        // heading.
        waitFor(() -> "0/2".equals(mReport.sentenceProgressText.getText().toString()));
        assertEquals("儿歌", mReport.sentenceProgressTitle.getText().toString());
        // The word progress block is INVISIBLE for this line, so only the sentence block shows.
        assertEquals(View.INVISIBLE, mReport.wordProgressContainer.getVisibility());
        assertEquals("宝宝课程", mReport.largeTitle.getText().toString());
    }
}
