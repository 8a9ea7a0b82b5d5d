/*
 * Form field watcher for field 101. Whether the text is valid is decided entirely by
 * StringUtils.isValidEmail, and hint handling and reporting come from FormFieldWatcher.
 */
package com.alvetro.niuwa.common.helper.validation;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.util.StringUtils;

public class EmailWatcher extends FormFieldWatcher {

    public EmailWatcher(FieldChecker checker) {
        super(R.string.form_email_illegal, 101, checker);
    }

    @Override
    boolean validate(String content, FieldChecker checker) {
        return StringUtils.isValidEmail(content);
    }
}
