/*
 * Turns an age in years into a level of one drawable and applies both to an ImageView.
 */
package com.alvetro.niuwa.module.onboading;

import android.widget.ImageView;

import com.alvetro.niuwa.R;

/**
 * Picks the onboarding picture that fits the baby's age: expecting, up to 2, 3 to 5, or older.
 */
public class BabyInfoUtil {

    public static void showBabyIcon(int age, ImageView imageView) {
        int level;
        // A negative age gives level 0, 0 to 2 gives 1, 3 to 5 gives 2, and 6 or more gives 3; age
        // 4, for example, gives level 2.
        if (age < 0) {
            level = 0;
        } else if (age <= 2) {
            level = 1;
        } else if (age <= 5) {
            level = 2;
        } else {
            level = 3;
        }
        imageView.setImageResource(R.drawable.baby_age_icon);
        // The level is set after the resource, so it applies to the new drawable.
        imageView.setImageLevel(level);
    }
}
