package com.alvetro.niuwa.common.helper.validation;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.util.StringUtils;

/**
 * Field 103; its reported text is what the confirm field compares against.
 */
public class PasswordWatcher extends FormFieldWatcher {

    public PasswordWatcher(FieldChecker checker) {
        super(R.string.form_password_illegal, 103, checker);
    }

    @Override
    boolean validate(String content, FieldChecker checker) {
        return StringUtils.isValidPassword(content);
    }
}
