/*
 * Opens the parent course detail for pc1 as a signed-in guest and waits for its four list rows. It
 * then opens the second sub-course page, checks the exact URL it is given, and marks all three
 * subtasks finished before going back from that page. The course must then show its report button
 * and an empty status on the row. It must also open the landscape share page, whose back result,
 * delivered to the course, finishes it. Last, the report button must start ReportH5Activity, whose
 * web view loads exactly the URL it was given.
 */
package com.alvetro.niuwa.module.mcphonics.parentcourse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.mcphonics.detail.LandScapeNewMcPcLessonSharePageActivity;
import com.alvetro.niuwa.module.mcphonics.report.ReportH5Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.finishTasks;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.nextStarted;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.start;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.waitFor;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParentCourseDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aSubCourseOpensItsPageAndTheFinishedCourseIsSharedAndReported() throws Exception {
        // 200 × 86,400,000 ms puts the baby's birth about 200 days back; 200L keeps the product a
        // long.
        AppTestSupport.signInGuestWithBaby("Leo", System.currentTimeMillis() - 200L * 86400000L);
        // As the seed road map opens its open unit.
        final ParentCourseDetailActivity course = start(ParentCourseDetailActivity.class, new Intent().putExtra("id", "pc1"));
        final ListView list = (ListView) course.findViewById(R.id.recyclerView);
        // The list is filled asynchronously, so the test waits for its four rows: row 0 carries
        // the course name and row 2 is a sub-course.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("Touch and Sing", text(list.getChildAt(0), R.id.course_name));
        assertEquals("亲子口语", text(list.getChildAt(2), R.id.sub_course_name));
        assertEquals("未完成", text(list.getChildAt(2), R.id.status_tv));
        // The report button stays INVISIBLE until every subtask is finished.
        assertEquals(View.INVISIBLE, course.findViewById(R.id.btn_report).getVisibility());

        list.getChildAt(2).performClick();
        Intent page = nextStarted();
        assertEquals(ParentSubCourseActivity.class.getName(), page.getComponent().getClassName());
        // The sub-course URL carries the lesson id, subtask id, user id and status=locked, taken
        // from the server's response before anything is finished.
        assertEquals(AppTestSupport.startServer().url() + "/parent/pc1s2.html?from=app&lid=pc1&subtaskid=pc1s2&bid="
                + UserInfoManager.getInstance().getUserId() + "&status=locked", page.getStringExtra("key_url"));
        ParentSubCourseActivity subCourse = start(ParentSubCourseActivity.class, page);

        // All three subtasks are recorded as done at score 90 before returning, so the course
        // refresh sees a finished course.
        finishTasks("pc1", 90, "pc1s1", "pc1s2", "pc1s3");
        subCourse.brideGoBack();
        // Both conditions must hold together: the report button is shown and row 2's status text
        // is cleared.
        waitFor(() -> course.findViewById(R.id.btn_report).getVisibility() == View.VISIBLE
                && text(list.getChildAt(2), R.id.status_tv).isEmpty());
        Intent share = nextStarted();
        assertEquals(LandScapeNewMcPcLessonSharePageActivity.class.getName(), share.getComponent().getClassName());
        Activity sharePage = start(LandScapeNewMcPcLessonSharePageActivity.class, share);
        // The landscape share page shows its message with a \r\n line break, unlike the portrait
        // version.
        assertEquals("恭喜你完成了\r\n快分享给朋友吧", text(sharePage.getWindow().getDecorView(), R.id.textView4));
        sharePage.onBackPressed();
        // The share page's own result code from onBackPressed is passed back to the course, which
        // then finishes.
        shadowOf(course).receiveResult(share, shadowOf(sharePage).getResultCode(), null);
        assertTrue(course.isFinishing());

        // The report button is still clicked after finish() was called; the activity object and
        // its views remain usable in the test.
        course.findViewById(R.id.btn_report).performClick();
        Intent report = nextStarted();
        assertEquals(ReportH5Activity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("key_url").endsWith("/lesson-report.html?lid=pc1&baby_id="
                + UserInfoManager.getInstance().getChosenBabyId()));
        String url = report.getStringExtra("key_url");
        // The report screen's web view must load exactly the key_url extra it was started with.
        assertEquals(url, shadowOf(webView(start(ReportH5Activity.class, report).getWindow().getDecorView())).getLastLoadedUrl());
    }
}
