/*
 * Field 107 watcher; the text is validated by StringUtils.isValidPhone.
 */
package com.alvetro.niuwa.common.helper.validation;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.util.StringUtils;

public class PhoneWatcher extends FormFieldWatcher {

    public PhoneWatcher(FieldChecker checker) {
        super(R.string.phone_number_error_hint, 107, checker);
    }

    @Override
    boolean validate(String content, FieldChecker checker) {
        return StringUtils.isValidPhone(content);
    }

    @Override
    protected void resetHint() {
        // Valid input sets the hint to a fixed literal instead of the layout's own hint. Blank
        // text still restores the default through labeledField.resetHint in afterTextChanged.
        labeledField.setHint("手机号");
    }
}
