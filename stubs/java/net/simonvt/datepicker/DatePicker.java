/*
 * Stand-in for the simonvt DatePicker backport (net.simonvt.datepicker, not served by any
 * registry). On the Android versions this build targets the platform's own date picker does the
 * same job, so this one is that picker, with the backport's listener type.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the date (month from 0) and the listener told of each change.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
        super.init(year, monthOfYear, dayOfMonth, listener == null ? null : new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                listener.onDateChanged(DatePicker.this, year, monthOfYear, dayOfMonth);
            }
        });
    }
}
