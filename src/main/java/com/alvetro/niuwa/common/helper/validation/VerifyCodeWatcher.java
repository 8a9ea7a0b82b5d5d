/*
 * Field 109 watcher that checks the text with StringUtils.isValidVerifyCode. Hint handling and
 * checker reporting are inherited from FormFieldWatcher unchanged.
 */
package com.alvetro.niuwa.common.helper.validation;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.util.StringUtils;

public class VerifyCodeWatcher extends FormFieldWatcher {

    public VerifyCodeWatcher(FieldChecker checker) {
        super(R.string.verify_code_error_hint, 109, checker);
    }

    @Override
    boolean validate(String content, FieldChecker checker) {
        return StringUtils.isValidVerifyCode(content);
    }
}
