/*
 * Exercises DialogChain's static ordering of dialogs: each test puts dialogs into named slots and
 * checks which one is showing. Because the chain is static, init() resets it before and after
 * every test so one test's slots cannot affect another.
 */
package com.alvetro.niuwa.module.mainentrance.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogChainTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity is enough as the context the dialogs need.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogChain.init();
    }

    @After
    public void tearDown() {
        DialogChain.init();
    }

    @Test
    public void startDialogsWaitForTheWholeChainAndShowByPriority() {
        Dialog update = new Dialog(activity);
        Dialog review = new Dialog(activity);

        // With only the update slot filled, nothing shows; the chain waits for the review slot as
        // well.
        DialogChain.addDialogToChain(update, DialogChain.UPDATE_DIALOG);
        assertFalse(update.isShowing());

        DialogChain.addDialogToChain(review, DialogChain.REVIEW_DIALOG);
        // Once both slots are filled, review shows first and update waits, so review has the
        // higher priority.
        assertTrue(review.isShowing());
        assertFalse(update.isShowing());
    }

    @Test
    public void anEmptySlotIsSkipped() {
        Dialog update = new Dialog(activity);
        // The review check found nothing to show.
        DialogChain.addDialogToChain(null, DialogChain.REVIEW_DIALOG);
        DialogChain.addDialogToChain(update, DialogChain.UPDATE_DIALOG);
        assertTrue(update.isShowing());
    }

    @Test
    public void dismissingTheFirstDialogShowsTheNext() {
        Dialog update = new Dialog(activity);
        Dialog review = new Dialog(activity);
        // As ReviewDialogManager does for its dialog.
        review.setOnDismissListener(dialog -> DialogChain.notifyDialogDismiss(DialogChain.REVIEW_DIALOG));
        DialogChain.addDialogToChain(review, DialogChain.REVIEW_DIALOG);
        DialogChain.addDialogToChain(update, DialogChain.UPDATE_DIALOG);
        assertTrue(review.isShowing());

        review.dismiss();
        // Dialog dismissal and its listener go through the main looper, so it must idle before the
        // update dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.isShowing());
    }
}
