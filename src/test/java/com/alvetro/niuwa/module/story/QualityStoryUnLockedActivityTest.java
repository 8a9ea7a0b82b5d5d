/*
 * Covers the unlock page of a lesson. One test opens it with the extras the lesson list passes and
 * clicks action_next. It then checks that the scanner CaptureActivity is started for result and
 * returns a scanned code. Finally it waits for the page to finish and for the internal web page to
 * open on the given lesson URL. The other test recreates the activity and counts the unlock form
 * fragments, which must stay at one.
 */
package com.alvetro.niuwa.module.story;

import android.app.Activity;
import android.content.Intent;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.alvetro.niuwa.module.story.StoryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unlock page of a bought story lesson: the book's scanned code goes to the server, then the
 * lesson opens and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityStoryUnLockedActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void aScannedBookOpensTheLesson() throws Exception {
        AppTestSupport.signInGuestWithBaby("Mia", 1400000000000L);
        // As the lesson list opens a locked lesson.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityStoryUnLockedActivity.class)
                .putExtra("COURSE_ID", "sl1").putExtra("title", "The Little Red Hen")
                .putExtra("STORY_LESSON_URL", "http://127.0.0.1/lesson.html").putExtra("STORY_LESSON_TARGET", "jlgl://story?rid=s1");
        // setup takes the activity through create, start and resume, so its views and click
        // handlers are ready.
        QualityStoryUnLockedActivity page = Robolectric.buildActivity(QualityStoryUnLockedActivity.class, intent).setup().get();

        page.findViewById(R.id.action_next).performClick();
        ShadowActivity shadow = shadowOf(page);
        // This runs without waiting, because the click is expected to start the scanner right
        // away, with no server round trip first.
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanned text travels in the "result" extra, just as the scanner would send it.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "9787000000011"));

        // Polls here because the page finishes only after the server has accepted the code.
        assertTrue(waitFor(page::isFinishing));
        Intent lesson = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InternalWebActivity.class.getName(), lesson.getComponent().getClassName());
        // The lesson opens on exactly the STORY_LESSON_URL extra that was passed in.
        assertEquals("http://127.0.0.1/lesson.html", lesson.getStringExtra("key_url"));
    }

    @Test
    public void aRecreatedPageKeepsOneUnlockForm() {
        AppTestSupport.signInGuestWithBaby("Mia", 1400000000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityStoryUnLockedActivity.class)
                .putExtra("COURSE_ID", "sl1").putExtra("title", "The Little Red Hen");
        // Only the course id and the title are passed, because this test looks at fragments alone.
        ActivityController<QualityStoryUnLockedActivity> controller =
                Robolectric.buildActivity(QualityStoryUnLockedActivity.class, intent).setup();

        // As after a rotation: the restored form is found again, not covered by a second one.
        QualityStoryUnLockedActivity page = controller.recreate().get();
        // Only QualityStoryUnLockedFragment instances are counted; a form added a second time on
        // recreate would make the count 2.
        assertEquals(1, page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QualityStoryUnLockedFragment).count());
    }
}
