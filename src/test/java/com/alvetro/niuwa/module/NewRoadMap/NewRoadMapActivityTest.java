/*
 * Drives NewRoadMapActivity for the L1MC level against the local test server with the main looper
 * paused, signed in as a guest whose baby is four years old. It covers the title and rows, an open
 * lesson's detail fragment, the toast for a locked lesson, the level picker reopening the screen,
 * the buy button's URL, and the share offer after a purchase broadcast. open, tapLesson and text
 * are package-private helpers that BabyRoadmapActivityTest reuses.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.SkuBridge;
import com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailFragment;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.idle;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.nextStarted;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.start;
import static com.alvetro.niuwa.module.NewRoadMap.RoadmapScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewRoadMapActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Before
    public void signIn() {
        // 4L × 365 × 86,400,000 = 126,144,000,000 ms, four 365-day years. The leading long literal
        // keeps the product from overflowing an int.
        AppTestSupport.signInGuestWithBaby("Mia", System.currentTimeMillis() - 4L * 365 * 86400000L);
    }

    /** The road map as the home screen and the deep links open it. */
    static NewRoadMapActivity open(String type, String level) throws Exception {
        final NewRoadMapActivity activity = start(NewRoadMapActivity.class,
                new Intent().putExtra("type", type).putExtra("server_lv", level));
        waitFor(() -> activity.mRecyclerVeiw.getChildCount() > 1);
        return activity;
    }

    /**
     * The row at position must already be bound, or findViewHolderForAdapterPosition returns null
     * and this throws NullPointerException. After the click on item_bg, 300 ms of looper time let
     * the posted work run.
     */
    static void tapLesson(RecyclerView list, int position) throws Exception {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_bg).performClick();
        idle(300);
    }

    /**
     * The view with that id must be a TextView, otherwise the cast throws ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLevelsLessonsAndOpensALesson() throws Exception {
        final NewRoadMapActivity activity = open("MC", "L1MC");
        assertEquals("主线课程 Level 1", activity.mTitle.getText().toString());
        assertEquals("/3课", activity.mTotalCourse.getText().toString());
        assertEquals("Say Hi", text(activity.mRecyclerVeiw.findViewHolderForAdapterPosition(2).itemView, R.id.txt));

        // Row 1 is the first lesson and is open, so the detail fragment is added. The wait then
        // lasts until its progress line shows 0 of 3 finished.
        tapLesson(activity.mRecyclerVeiw, 1);
        final Fragment detail = activity.getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG);
        waitFor(() -> "完成 0/3".equals(text(detail.getView(), R.id.progress_title)));
        assertEquals("Hello Song", text(detail.getView(), R.id.title));
    }

    @Test
    public void aLockedLessonOnlyTellsToFinishTheOnesBefore() throws Exception {
        NewRoadMapActivity activity = open("MC", "L1MC");
        // Row 3 is locked, so no detail fragment is added and the lock_click_toast text is sent to
        // the toast service instead.
        tapLesson(activity.mRecyclerVeiw, 3);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG));
        assertEquals(activity.getString(R.string.lock_click_toast),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("content"));
    }

    @Test
    public void switchingTheLevelReopensTheRoadMapOnTheChosenLevel() throws Exception {
        final NewRoadMapActivity activity = open("MC", "L1MC");
        activity.findViewById(R.id.level).performClick();
        idle(300);
        Fragment choice = activity.getSupportFragmentManager().findFragmentByTag(LevelChoiceFragment.FRAGMENT_TAG);
        RecyclerView levels = (RecyclerView) choice.getView().findViewById(R.id.recyclerView);
        // Row 3 of the picker is the Level 2 entry, as the started intent's server_lv shows.
        // Choosing it finishes this activity.
        levels.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.icon).performClick();
        waitFor(activity::isFinishing);

        // Robolectric records a started activity without launching it, so the test checks the
        // intent and then opens Level 2 itself.
        Intent next = nextStarted();
        assertEquals(NewRoadMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("L2MC", next.getStringExtra("server_lv"));
        NewRoadMapActivity level2 = open("MC", "L2MC");
        assertEquals("主线课程 Level 2", level2.mTitle.getText().toString());
        assertEquals("Colors", text(level2.mRecyclerVeiw.findViewHolderForAdapterPosition(1).itemView, R.id.txt));
    }

    @Test
    public void buyingOpensThePurchasePageAndTheLessonsStayUnpaid() throws Exception {
        NewRoadMapActivity activity = open("MC", "L1MC");
        assertEquals(View.VISIBLE, activity.mBuyAll.getVisibility());
        activity.mBuyAll.performClick();
        Intent purchase = nextStarted();
        assertEquals(InterwebLandscapeActivity.class.getName(), purchase.getComponent().getClassName());
        // The URL must end with the chosen baby's id, type=L1MC, an empty lid and plan=A.
        assertTrue(purchase.getStringExtra("key_url").endsWith("/lesson-purchase.html?baby_id="
                + UserInfoManager.getInstance().getChosenBabyId() + "&type=L1MC&lid=&plan=A"));
        // Opening the purchase page and finishing it without any purchase broadcast stands for a
        // user who leaves without paying.
        start(InterwebLandscapeActivity.class, purchase).finish();

        NewRoadMapActivity again = open("MC", "L1MC");
        assertEquals(View.VISIBLE, again.mBuyAll.getVisibility());
        // After reopening, row 3 still offers payment, so leaving the purchase page changed
        // nothing.
        assertTrue(again.mcTemplete.getRoadMapData().get(3).enablePay());
    }

    @Test
    public void aPaidLessonWithAReferralOffersToShareIt() throws Exception {
        final NewRoadMapActivity activity = open("MC", "L1MC");
        // A new SkuBridge leaves canShareLessonReferral false, and the assert below shows that
        // such a purchase adds no share fragment.
        SkuBridge sku = new SkuBridge();
        activity.sendBroadcast(new Intent(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED)
                .putExtra(CompletePurchasedReceiver.EXTRA_KEY_PURCHASED, sku).putExtra(CompletePurchasedReceiver.EXTRA_KEY_OID, "o1"));
        idle(300);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PurchaseShareFragment.FRAGMENT_TAG));

        // The same broadcast with the referral flag set does add the fragment. The wait also
        // requires its view to exist before the back icon is clicked.
        sku.canShareLessonReferral = true;
        activity.sendBroadcast(new Intent(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED)
                .putExtra(CompletePurchasedReceiver.EXTRA_KEY_PURCHASED, sku).putExtra(CompletePurchasedReceiver.EXTRA_KEY_OID, "o1"));
        // A one-element array lets the lambda keep the fragment it found, because locals captured
        // by a lambda must be effectively final.
        final Fragment[] share = new Fragment[1];
        waitFor(() -> (share[0] = activity.getSupportFragmentManager().findFragmentByTag(PurchaseShareFragment.FRAGMENT_TAG)) != null
                && share[0].getView() != null);
        share[0].getView().findViewById(R.id.back_icon).performClick();
        // The back icon removes the share fragment, which the wait confirms once the tag lookup
        // returns null.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PurchaseShareFragment.FRAGMENT_TAG) == null);
    }
}
