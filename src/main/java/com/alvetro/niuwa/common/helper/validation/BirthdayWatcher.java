/*
 * Form field watcher for field 105 that accepts any non-empty text. Nothing is trimmed, so text
 * made only of spaces passes.
 */
package com.alvetro.niuwa.common.helper.validation;

import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;

public class BirthdayWatcher extends FormFieldWatcher {
    public BirthdayWatcher(FieldChecker checker) {
        super(R.string.form_baby_birthday_illegal, 105, checker);
    }

    @Override
    boolean validate(String content, FieldChecker checker) {
        return !TextUtils.isEmpty(content);
    }
}
