/*
 * Opens a forum post screen for post id "p2" on the test server. The first test checks the thread
 * and its reply as rendered, opens a picture full screen, and switches the sort dialog to the
 * owner-only view. The second test recreates the screen with the full-screen picture open and
 * checks that its image view asks the image loader for the same URL. ShopTestSupport.await polls
 * until the list is filled, and each test signs in first and is signed out afterwards.
 */
package com.alvetro.niuwa.module.forum.detail;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.module.ShopTestSupport;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.signOut();
    }

    @Test
    public void aPostOpensWithItsThreadAndTheSortMenuSwitchesToTheOwnersFloors() throws Exception {
        // Signed in, as links (the picture's) open only for a signed-in user.
        AppTestSupport.signInGuestWithBaby("Mia", 1400000000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class).putExtra("rid", "p2");
        final ForumDetailActivity activity = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The pull-to-refresh list's first row is its (empty) header.
        ShopTestSupport.await(() -> list.getChildCount() > 1 && list.getAdapter().getCount() > 2);
        // Row 1 is the thread's first floor, right below the header.
        View root = list.getChildAt(1);
        assertEquals("每天读一本绘本", ((TextView) root.findViewById(R.id.container_root_title)).getText().toString());
        // The content's first child is the post body: its first child is a group holding the text,
        // and its second child is the picture clicked later.
        ViewGroup body = (ViewGroup) ((ViewGroup) root.findViewById(R.id.content)).getChildAt(0);
        TextView text = (TextView) ((ViewGroup) body.getChildAt(0)).getChildAt(0);
        assertEquals("Reading every night helps a lot.", text.getText().toString());
        assertTrue(text.getTextSize() > 0);
        assertNotNull(body.findViewById(R.id.forum_share));
        // Its reply comes below it, and its picture opens full screen.
        ViewGroup reply = (ViewGroup) ((ViewGroup) list.getAdapter().getView(2, null, list).findViewById(R.id.content)).getChildAt(0);
        assertEquals("Tonight we read Brown Bear.", ((TextView) ((ViewGroup) reply.getChildAt(0)).getChildAt(0)).getText().toString());
        // The reply came after its thread.
        assertEquals("2小时前", ((TextView) root.findViewById(R.id.floor_count)).getText().toString());
        // Row 2 is built from the adapter with getView rather than taken from the list's children,
        // so it is checked whether or not it is attached.
        assertEquals("沙发 1小时前", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.floor_count)).getText().toString());
        // The picture's click adds a FullScreenPicDialogFragment tagged with its class's canonical
        // name; idling the looper lets that transaction commit.
        body.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FullScreenPicDialogFragment.class.getCanonicalName()));

        TextView title = (TextView) activity.findViewById(R.id.title_name_tv);
        // Clicking the title opens the sort dialog; findOrCreateFragment then returns the added
        // instance, which isAdded confirms.
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ForumSortingDlg sorting = ForumSortingDlg.findOrCreateFragment(activity.getSupportFragmentManager());
        assertTrue(sorting.isAdded());
        // Choosing owner-only renames the title and dismisses the dialog, so no fragment is left
        // under its tag.
        sorting.getDialog().findViewById(R.id.sort_type_root_only_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("只看楼主", title.getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ForumSortingDlg.class.getCanonicalName()));
        // The owner's floors: the thread and its owner's reply.
        ShopTestSupport.await(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 3);
    }

    @Test
    public void aPictureOpenFullScreenAsksForTheSameUrlWhenTheScreenIsRecreated() throws Exception {
        AppTestSupport.signInGuestWithBaby("Mia", 1400000000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class).putExtra("rid", "p2");
        ActivityController<ForumDetailActivity> controller = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup();
        final ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        ShopTestSupport.await(() -> list.getChildCount() > 1 && list.getAdapter().getCount() > 2);
        // The first thread row's body, laid out as in the first test; its second child is the
        // picture.
        ViewGroup body = (ViewGroup) ((ViewGroup) list.getChildAt(1).findViewById(R.id.content)).getChildAt(0);
        // No picture is fetched meanwhile, so each image view stays under the URL it asked for.
        ImageLoader.getInstance().denyNetworkDownloads(true);
        // The finally turns network downloads back on for the image loader singleton, which
        // outlives this test.
        try {
            body.getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Read before recreation, so the URL the first dialog asked for can be compared with
            // the one the restored dialog asks for.
            String asked = pictureUrl(controller.get());
            assertNotNull(asked);
            // As after a change of the system's language or theme, with the picture still open.
            controller.recreate();
            // The restored dialog is found under the same tag, and its image view must be bound to
            // the same URL.
            assertEquals(asked, pictureUrl(controller.get()));
        } finally {
            ImageLoader.getInstance().denyNetworkDownloads(false);
        }
    }

    /** The URL that the full-screen picture's image view asked the image loader for. */
    private static String pictureUrl(ForumDetailActivity activity) {
        // Finds the dialog by its canonical class name tag; if the dialog or its view is absent,
        // the calls below throw and fail the test.
        FullScreenPicDialogFragment dialog = (FullScreenPicDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FullScreenPicDialogFragment.class.getCanonicalName());
        // getLoadingUriForView gives the URI the loader holds for this view.
        return ImageLoader.getInstance().getLoadingUriForView((ImageView) dialog.getView().findViewById(R.id.image_big_iv));
    }
}
