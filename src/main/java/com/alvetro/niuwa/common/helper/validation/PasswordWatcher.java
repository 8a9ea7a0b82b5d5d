package com.alvetro.niuwa.common.helper.validation;

import android.text.Editable;
import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.util.StringUtils;

/**
 * Field 103; its reported text is what the confirm field compares against, so an edit here checks
 * the confirm field (110) again once it has been filled in.
 */
public class PasswordWatcher extends FormFieldWatcher {

    public PasswordWatcher(FieldChecker checker) {
        super(R.string.form_password_illegal, 103, checker);
    }

    @Override
    boolean validate(String content, FieldChecker checker) {
        return StringUtils.isValidPassword(content);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        Object confirm = checker.getFieldValue(110);
        if (confirm != null) {
            checker.setFieldResult(110, TextUtils.equals(s.toString(), (CharSequence) confirm), confirm);
        }
    }
}
