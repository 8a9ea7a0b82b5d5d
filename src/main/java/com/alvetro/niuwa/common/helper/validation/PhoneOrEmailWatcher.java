/*
 * Field 108 accepts text that passes either the StringUtils phone check or the email check. The
 * email check runs only when the phone check fails.
 */
package com.alvetro.niuwa.common.helper.validation;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.util.StringUtils;

public class PhoneOrEmailWatcher extends FormFieldWatcher {

    public PhoneOrEmailWatcher(FieldChecker checker) {
        super(R.string.phone_number_or_email_error_hint, 108, checker);
    }

    @Override
    boolean validate(String content, FieldChecker checker) {
        return StringUtils.isValidPhone(content) || StringUtils.isValidEmail(content);
    }
}
