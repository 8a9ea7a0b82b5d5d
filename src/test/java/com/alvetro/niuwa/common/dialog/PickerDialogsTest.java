/*
 * Exercises three dialog fragments on the fragment manager of a freshly set-up SuperViewActivity.
 * The wheel confirms the index it opened on, and one back press on the progress dialog pops one
 * back-stack entry. A date picker whose listener refuses stays open until a later confirm is
 * accepted. results records callback calls in order, so each test checks both what was called and
 * how often.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.SuperViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own activity and fragment
     * manager.
     */
    private final FragmentManager fm = Robolectric.buildActivity(SuperViewActivity.class).setup().get()
            .getSupportFragmentManager();
    private final List<String> results = new ArrayList<>();

    @Test
    public void theWheelConfirmsTheItemItOpenedOn() {
        // Opened at index 2 of four items, so confirming without scrolling must report 2, the
        // third item.
        WheelDialogFragment wheel = WheelDialogFragment.getOrCreate(fm, new WheelDialogFragment.WheelDialogConfig()
                .setDataSource(Arrays.asList("15", "30", "45", "60")).setHasButtons(true).setSelectIndex(2).setTitle("time"));
        wheel.setCallback(new WheelDialogFragment.WheelDialogCallback() {
            @Override
            public void onConfirm(int selected) {
                results.add("confirm " + selected);
            }

            @Override
            public void onDismiss2() {
            }

            @Override
            public void onCancel2() {
                results.add("cancel");
            }
        });
        wheel.show(fm);
        // Moves the paused clock 600 ms, so work the dialog posts with a delay when it shows has
        // run before confirm is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one confirm with the opening index, and no cancel along with it.
        assertEquals("[confirm 2]", results.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneBackPressOnTheProgressDialogGoesBackOneStep() {
        // Two entries on the back stack. After one back press exactly one must remain, so down and
        // up together count as a single step back.
        fm.beginTransaction().add(new Fragment(), "first").addToBackStack(null).commit();
        fm.beginTransaction().add(new Fragment(), "second").addToBackStack(null).commit();
        ProgressDialogFragment.getInstance(fm).showDialog(fm);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fm.getBackStackEntryCount());
    }

    @Test
    public void theDatePickerHandsOnTheChosenDateAndStaysOpenWhenItIsRefused() {
        DatePickerFragment picker = DatePickerFragment.getInstance(fm).setDate(2015, 2, 14)
                .setOnDateSetListener(new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public boolean onDateSet(Dialog dialog, int year, int month, int dayOfMonth) {
                        results.add(year + "-" + month + "-" + dayOfMonth);
                        // Returns false on the first call (size 1), refusing the date and keeping
                        // the dialog open, and true on the second (size 2).
                        return results.size() > 1;
                    }
                });
        picker.showDialog(fm);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both calls receive the date set above, with the month passed through exactly as given to
        // setDate.
        assertEquals("[2015-2-14, 2015-2-14]", results.toString());
        assertFalse(dialog.isShowing());
    }
}
