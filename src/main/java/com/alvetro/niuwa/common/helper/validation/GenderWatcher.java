/*
 * Turns a radio group selection into a result for field 106. The male button reports valid with
 * "boy", and the female button reports valid with "girl". Any other checked id reports invalid
 * with a null value.
 */
package com.alvetro.niuwa.common.helper.validation;

import android.widget.RadioGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;

public class GenderWatcher implements RadioGroup.OnCheckedChangeListener {
    FieldChecker checker;
    public static final String GENDER_BOY = "boy";
    public static final String GENDER_GIRL = "girl";
    public static final int GENDER_MALE_ID = R.id.gender_male;
    public static final int GENDER_FEMALE_ID = R.id.gender_female;

    public GenderWatcher(FieldChecker checker) {
        this.checker = checker;
    }

    public GenderWatcher attachTo(RadioGroup radioGroup) {
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(this);
        }
        return this;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Pulls focus to the group, so a text field that currently has focus can run its
        // focus-loss handling.
        group.requestFocus();
        switch (checkedId) {
            case GENDER_MALE_ID:
                checker.setFieldResult(106, true, GENDER_BOY);
                break;
            case GENDER_FEMALE_ID:
                checker.setFieldResult(106, true, GENDER_GIRL);
                break;
            // RadioGroup passes -1 when its selection is cleared, and that case ends up here.
            default:
                checker.setFieldResult(106, false, null);
                break;
        }
    }
}
