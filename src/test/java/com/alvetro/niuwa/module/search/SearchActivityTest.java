/*
 * Runs a forum search against the server that AppTestSupport starts. The intent from
 * makeForumSearchIntent opens SearchActivity; typing a keyword fills the result list, clicking a
 * row opens that post's detail, and going back returns the keyword. The order matters: the list
 * must have rows before the click, and the result intent is only read after onBackPressed.
 */
package com.alvetro.niuwa.module.search;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.module.ShopTestSupport;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Starts the server once for the whole class, before any activity sends a request.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void aForumSearchListsMatchingPostsOpensOneAndHandsTheKeywordBack() throws Exception {
        Intent intent = SearchActivity.makeForumSearchIntent(RuntimeEnvironment.getApplication());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        // Punctuation is filtered out of the keyword before the search runs.
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("绘本!");
        final ListView list = (ListView) activity.findViewById(R.id.search_result_list);
        // The results arrive on another thread, so the test polls until the adapter has at least
        // one row rather than asserting at once.
        ShopTestSupport.await(() -> list.getAdapter().getCount() > 0);

        // Clicks the first row; the view argument is null, and only position 0 and id 0 are passed
        // to the listener.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("p2", opened.getStringExtra("rid"));

        activity.onBackPressed();
        // The result code stays RESULT_CANCELED even though a result intent is set. The keyword
        // handed back is the filtered one, "绘本" without the "!".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("绘本", shadowOf(activity).getResultIntent().getStringExtra(SearchActivity.KEY_KEY_WORD));
    }
}
