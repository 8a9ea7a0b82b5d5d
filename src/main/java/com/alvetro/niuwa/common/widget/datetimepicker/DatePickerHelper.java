package com.alvetro.niuwa.common.widget.datetimepicker;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.Calendar;

public class DatePickerHelper {

    /**
     * Duration of the pulse animation.
     */
    public static final int PULSE_DURATION = 544;

    /**
     * Utility method to calculate days in a month (max 31).
     */
    public static int daysInMonth(int month, int year) {
        // month is a zero-based Calendar constant (JANUARY is 0). Any other value throws
        // IllegalArgumentException.
        int mDaysInMonth;
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.MARCH:
            case Calendar.MAY:
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.OCTOBER:
            case Calendar.DECEMBER:
                mDaysInMonth = 31;
                break;
            case Calendar.FEBRUARY:
                mDaysInMonth = (year % 4 == 0 ? 29 : 28);
                break;
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                mDaysInMonth = 30;
                break;
            default:
                throw new IllegalArgumentException("Invalid Month");
        }
        return mDaysInMonth;
    }

    /**
     * Return an {@link ObjectAnimator} that can be used to pulse
     * scale
     *
     * @param labelToAnimate The view on which we will apply the animator
     * @param decreaseRatio  Scale reached at 27.5% of the animation
     * @param increaseRatio  Scale reached at 69% of the animation
     * @return ObjectAnimator that will pulse from start to end.
     */
    public static ObjectAnimator createPulseAnimator(View labelToAnimate, float decreaseRatio, float increaseRatio) {

        // The first and last keyframes are scale 1, so the view ends at its normal size. For
        // example, ratios 0.9 and 1.1 shrink the view, then overshoot, then settle.
        Keyframe kf0 = Keyframe.ofFloat(0, 1f);
        Keyframe kf1 = Keyframe.ofFloat(.275f, decreaseRatio);
        Keyframe kf2 = Keyframe.ofFloat(.69f, increaseRatio);
        Keyframe kf3 = Keyframe.ofFloat(1, 1f);

        // Both axes share the same keyframes, so the scaling stays uniform.
        PropertyValuesHolder pulseScaleX =
                PropertyValuesHolder.ofKeyframe("scaleX", kf0, kf1, kf2, kf3);
        PropertyValuesHolder pulseScaleY =
                PropertyValuesHolder.ofKeyframe("scaleY", kf0, kf1, kf2, kf3);

        ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(labelToAnimate, pulseScaleX, pulseScaleY);
        animator.setDuration(PULSE_DURATION);

        return animator;
    }

    /**
     * announceForAccessibility exists from API 16 (Jelly Bean) on.
     */
    public static boolean supportsAnnouncements() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Lint cannot see the supportsAnnouncements guard, hence the suppression. A null view or null
     * text makes this a no-op.
     */
    @SuppressLint("NewApi")
    public static void announceText(View view, CharSequence announcement) {
        if (supportsAnnouncements() && view != null && announcement != null) {
            view.announceForAccessibility(announcement);
        }
    }

    public static boolean isTouchExplorationOn(AccessibilityManager accessibilityManager) {
        // The manager is dereferenced only on API 14 and up, where it must be non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return accessibilityManager.isTouchExplorationEnabled();
        } else {
            return false;
        }
    }
}
