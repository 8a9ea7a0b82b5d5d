/*
 * Drives the new-post screen end to end against the test server. Posting with both fields empty
 * shows the title message, and posting with only a title shows the text message. A picture chosen
 * from the album only counts once it has passed through the crop screen. A complete post finishes
 * the screen and opens the new thread, whose detail screen is then built and checked for the
 * title, the text and the picture. tearDown signs out after each test.
 */
package com.alvetro.niuwa.module.forum.creator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.module.ShopTestSupport;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.settings.PicCropActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        AppTestSupport.signOut();
    }

    @Test
    public void aPostNeedsATitleAndTextThenOpensAsANewThread() throws Exception {
        AppTestSupport.signInGuestWithBaby("Lily", 1500000000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumCreatorActivity.class).putExtra(ForumCreatorActivity.KEY_BOID, 1);
        final ForumCreatorActivity activity = Robolectric.buildActivity(ForumCreatorActivity.class, intent).setup().get();
        // The post button sits in the action bar's custom view, not in the content layout, so it
        // is looked up there.
        activity.getActionBar().getCustomView().findViewById(R.id.action_post).performClick();
        // With both fields empty, the title is reported first and only its message is expected.
        assertEquals(activity.getString(R.string.create_forum_title_empty), ShopTestSupport.nextMessage());

        ((EditText) activity.findViewById(R.id.forum_title_et)).setText("Bedtime books");
        activity.getActionBar().getCustomView().findViewById(R.id.action_post).performClick();
        assertEquals(activity.getString(R.string.create_forum_content_empty), ShopTestSupport.nextMessage());

        ((EditText) activity.findViewById(R.id.forum_content_et)).setText("Which ones do you read?");
        // A picture from the album, cropped and uploaded.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // A real 300 by 200 PNG is written to the cache directory so the album result points at a
        // file that can be decoded and cropped. The StatFs stats registered just above give
        // external storage a non-zero size.
        File picture = new File(activity.getCacheDir(), "books.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // chooseFromAlbum starts an activity for a result. The next line answers that recorded
        // intent with RESULT_OK and the picture's file URI.
        activity.chooseFromAlbum();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Not the post's picture until it is cropped.
        assertNull(activity.mPicturePath);
        // The crop screen is built from the intent the creator started after it received the album
        // result. This consumes that intent from the shadow's queue.
        PicCropActivity crop = Robolectric.buildActivity(PicCropActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        crop.findViewById(R.id.confirm).performClick();
        // The picture path is set only after confirm and not synchronously, so the test waits for
        // it instead of asserting at once.
        ShopTestSupport.await(() -> activity.mPicturePath != null);
        activity.getActionBar().getCustomView().findViewById(R.id.action_post).performClick();
        final Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent it returns. Assigning it inside the condition
        // keeps the one that was found, and the one-element array lets the lambda write to it.
        ShopTestSupport.await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ForumDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        // The new thread comes back as a "rid" extra, the same extra the detail screen is opened
        // with in its own test.
        assertNotNull(opened[0].getStringExtra("rid"));
        assertTrue(activity.isFinishing());

        // The new thread opens with its own title and text.
        ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, opened[0]).setup().get();
        final ListView list = (ListView) detail.findViewById(android.R.id.list);
        ShopTestSupport.await(() -> list.getChildCount() > 1);
        // Row 0 is the pull-to-refresh list's header, so the thread's own post is row 1.
        View root = list.getChildAt(1);
        assertEquals("Bedtime books", ((TextView) root.findViewById(R.id.container_root_title)).getText().toString());
        ViewGroup body = (ViewGroup) ((ViewGroup) root.findViewById(R.id.content)).getChildAt(0);
        // The content's first child holds the text rows; its second child is the uploaded picture.
        assertEquals("Which ones do you read?", ((TextView) ((ViewGroup) body.getChildAt(0)).getChildAt(0)).getText().toString());
        assertTrue(body.getChildAt(1) instanceof ImageView);
    }
}
