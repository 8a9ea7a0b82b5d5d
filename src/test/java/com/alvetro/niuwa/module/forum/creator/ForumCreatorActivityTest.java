package com.alvetro.niuwa.module.forum.creator;

import android.content.Intent;
import android.widget.EditText;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.module.ShopTestSupport;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumCreatorActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        ShopTestSupport.signOut();
    }

    @Test
    public void aPostNeedsATitleAndTextThenOpensAsANewThread() throws Exception {
        AppTestSupport.signInGuestWithBaby("Lily", 1500000000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumCreatorActivity.class).putExtra(ForumCreatorActivity.KEY_BOID, 1);
        final ForumCreatorActivity activity = Robolectric.buildActivity(ForumCreatorActivity.class, intent).setup().get();
        activity.getActionBar().getCustomView().findViewById(R.id.action_post).performClick();
        assertEquals(activity.getString(R.string.create_forum_title_empty), ShopTestSupport.nextMessage());

        ((EditText) activity.findViewById(R.id.forum_title_et)).setText("Bedtime books");
        activity.getActionBar().getCustomView().findViewById(R.id.action_post).performClick();
        assertEquals(activity.getString(R.string.create_forum_content_empty), ShopTestSupport.nextMessage());

        ((EditText) activity.findViewById(R.id.forum_content_et)).setText("Which ones do you read?");
        activity.getActionBar().getCustomView().findViewById(R.id.action_post).performClick();
        final Intent[] opened = new Intent[1];
        ShopTestSupport.await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ForumDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        assertNotNull(opened[0].getStringExtra("rid"));
        assertTrue(activity.isFinishing());
    }
}
