package com.alvetro.niuwa.module.story;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.alvetro.niuwa.module.story.StoryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Story lessons: the list comes from the server, and a lesson not paid for opens its sales page.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityStoryLessonActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void listsTheLessonsAndAnUnpaidOneOpensItsSalesPage() throws Exception {
        AppTestSupport.signInGuestWithBaby("Mia", 1400000000000L);
        QualityStoryLessonActivity activity = Robolectric.buildActivity(QualityStoryLessonActivity.class).setup().get();
        TextView bar = (TextView) activity.findViewById(R.id.top_bar_title);
        assertTrue(waitFor(() -> "绘本故事课".equals(bar.getText().toString())));

        // A later refresh is answered with a data section that holds no lessons; the presenter
        // passes any answer it gets on, and the list keeps the lessons it shows.
        QualityStoryCourseFragment fragment = (QualityStoryCourseFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(QualityStoryCourseFragment.FRAGMENT_TAG);
        fragment.onRefreshNewSuccess(JsonHelper.fromJson("{\"code\":0,\"data\":{}}", QualityStoryLessonTemplete.class));

        ListView list = (ListView) activity.findViewById(android.R.id.list);

        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        TextView first = (TextView) list.findViewById(R.id.eng_txt);
        assertEquals("The Little Red Hen", first.getText().toString());
        // The lesson's cell: the item's title sits in a row of the item's layout.
        ((View) first.getParent().getParent().getParent()).performClick();

        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InternalWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("key_url").endsWith("/media/img/storylesson-sl1-big.png"));
    }
}
