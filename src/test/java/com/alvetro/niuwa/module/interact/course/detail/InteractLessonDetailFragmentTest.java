/*
 * Builds the lesson detail activity, takes its detail fragment by tag and feeds fillView a goods
 * detail parsed from a fixed JSON string. It then checks the head title, the buyer count and the
 * dialog and song sections added under the bottom container. AppContext is set to the test
 * application before the activity is built, and no server is started for this class.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.GoodsDetailTemplete;
import com.alvetro.niuwa.module.interact.course.detail.view.DialogView;
import com.alvetro.niuwa.module.interact.course.detail.view.SongView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The goods detail of an interactive lesson shows its head and its sections.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractLessonDetailFragmentTest {

    /**
     * The JSON has code 0, one dialog line and one song line, and empty intro video and image. Its
     * head fields feed the title and buyer-count checks; doneusers "12" should become "12人购买".
     */
    private static final String DETAIL = "{\"code\":0,\"data\":{\"itemid\":\"i1\","
            + "\"head\":{\"ttl\":\"Hello lesson\",\"desc\":\"Greetings\",\"price\":\"9.9\",\"oriprice\":\"19.9\",\"doneusers\":\"12\"},"
            + "\"intro\":{\"video\":\"\",\"image\":\"\"},"
            + "\"target\":{\"dialog\":{\"ttl\":\"dialog\",\"data\":[{\"asken\":\"Are you ready?\",\"askcn\":\"你准备好了吗？\","
            + "\"ansen\":\"I am ready!\",\"anscn\":\"我准备好了\"}]},"
            + "\"song\":{\"ttl\":\"song\",\"data\":[{\"en\":\"Hello song\",\"cn\":\"你好歌\"}]}}}}";

    @Test
    public void detailShowsTheHeadAndEachDialogLineWithItsAnswer() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InteractLessonDetailActivity.class);
        intent.putExtra("ITEM_ID", "i1");
        InteractLessonDetailActivity activity = Robolectric.buildActivity(InteractLessonDetailActivity.class, intent)
                .setup().get();
        InteractLessonDetailFragment fragment = (InteractLessonDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(InteractLessonDetailFragment.FRAGMENT_TAG);
        assertNotNull(fragment);

        // The parsed template is applied directly through fillView, so the checked views come from
        // DETAIL.
        fragment.fillView(JsonHelper.fromJson(DETAIL, GoodsDetailTemplete.class));

        View root = fragment.getView();
        assertEquals("Hello lesson", ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals("12人购买", ((TextView) root.findViewById(R.id.done)).getText().toString());
        ViewGroup sections = (ViewGroup) root.findViewById(R.id.bottom_container);
        DialogView dialog = null;
        SongView song = null;
        // Sections are found by type, not by index, so their order in the container does not
        // matter.
        for (int i = 0; i < sections.getChildCount(); i++) {
            View child = sections.getChildAt(i);
            if (child instanceof DialogView) dialog = (DialogView) child;
            if (child instanceof SongView) song = (SongView) child;
        }
        assertNotNull(dialog);
        assertEquals("Are you ready?", dialog.mAskEngTxt.getText().toString());
        assertEquals("I am ready!", dialog.mAnswerEngTxt.getText().toString());
        // Only the English ask, the English answer and the Chinese answer are checked; askcn is
        // not.
        assertEquals("我准备好了", dialog.mAnserChineseTxt.getText().toString());
        // The song view shows the "en" field of the single song line.
        assertEquals("Hello song", song.mSongText.getText().toString());
    }
}
