/*
 * Starts IndependentDialogActivity under Robolectric and checks two things: a dialog is showing
 * once setup ends, and the dialog's cancel button finishes the activity that hosts it.
 */
package com.alvetro.niuwa.module.transition;

import android.app.Dialog;
import android.os.Looper;

import com.alvetro.niuwa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndependentDialogActivityTest {

    @Test
    public void showsTheBabySyncDialogAndItsCancelClosesTheScreen() {
        IndependentDialogActivity activity = Robolectric.buildActivity(IndependentDialogActivity.class).setup().get();
        // Idles the main looper so that a dialog shown through a posted message is also up before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
