package com.alvetro.niuwa.common.helper.validation;

import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;

public class PasswordConfirmWatcher extends FormFieldWatcher {

    public PasswordConfirmWatcher(FieldChecker checker) {
        super(R.string.verify_code_password_confirm_error_hint, 110, checker);
    }

    @Override
    boolean validate(String content, FieldChecker checker) {
        // 103 is the password field
        CharSequence other = (CharSequence) checker.getFieldValue(103);
        // Compares against the untrimmed value last reported for field 103; PasswordWatcher checks
        // again on a later password edit.
        return TextUtils.equals(content, other);
    }

    @Override
    protected void showError() {
        labeledField.setHintColor(R.color.error_hint_color);
    }
}
