/*
 * Shows a date picker in a custom dialog with a confirm and a cancel button and passes the chosen
 * date to an OnDateSetListener. Callers chain getInstance, setDate and setOnDateSetListener, then
 * call showDialog, and onCreateDialog builds the dialog and applies the stored date. Confirm asks
 * the listener first and dismisses only when it returns true or no listener is set. Cancel always
 * dismisses.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;

import net.simonvt.datepicker.DatePicker;

public class DatePickerFragment extends DialogFragment {

    public static final String SIMPLE_NAME = DatePickerFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = DatePickerFragment.class.getCanonicalName();
    DatePicker datePicker;
    View confirmButton;
    View cancelButton;
    DatePickerFragment.OnDateSetListener onDateSetListener;
    Dialog dialog;
    /**
     * A year of zero means no preset date, so the picker keeps its own starting date.
     */
    int year;
    int month;
    int dayOfMonth;

    public static DatePickerFragment getInstance(FragmentManager fm) {
        DatePickerFragment f;
        f = (DatePickerFragment) fm.findFragmentByTag(CANONICAL_NAME);
        if (f == null) {
            f = new DatePickerFragment();
        }
        return f;
    }

    private boolean showing = false;

    /**
     * Does nothing when fm is null. showing is set before the add, so a repeated call before the
     * commit runs is ignored.
     */
    public void showDialog(FragmentManager fm) {
        if (fm != null) {
            try {
                FragmentTransaction ft = fm.beginTransaction();
                if (!isAdded() && !showing) {
                    showing = true;
                    ft.add(this, CANONICAL_NAME);
                    ft.commitAllowingStateLoss();
                }
            } catch (IllegalStateException e) {
                // 有可能出现Can not perform this action after onSaveInstanceState异常
            }
        }
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds its own Dialog rather than using the superclass one, so the content layout is set
        // here and not in onCreateView.
        Dialog dialog = new Dialog(getContext(), R.style.FullScreenLightDialog);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.holo_datepicker_dialog);
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        confirmButton = dialog.findViewById(R.id.confirm_btn);
        cancelButton = dialog.findViewById(R.id.cancel_btn);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // Applies the date from setDate, so setDate must run before the dialog is created for the
        // date to appear.
        if (year != 0) {
            datePicker.updateDate(year, month, dayOfMonth);
        }
        this.dialog = dialog;
        return dialog;
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Falls through to the cancel case so that it dismisses once the listener accepts.
                // A false return from onDateSet returns early and keeps the dialog open, for
                // example to reject a date.
                case R.id.confirm_btn:
                    if (onDateSetListener != null) {
                        if (!onDateSetListener.onDateSet(dialog, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth())) {
                            return;
                        }
                    }
                case R.id.cancel_btn:
                    dismissAllowingStateLoss();
                    break;
            }
        }
    };

    public DatePickerFragment setOnDateSetListener(DatePickerFragment.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
        return this;
    }


    /**
     * Stores the date for the next onCreateDialog and returns this so calls can be chained.
     */
    public DatePickerFragment setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = day;
        return this;
    }


    /**
     * Return true to let the dialog close, or false to keep it open.
     */
    public interface OnDateSetListener {
        boolean onDateSet(Dialog dialog, int year, int month, int dayOfMonth);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
    }
}
