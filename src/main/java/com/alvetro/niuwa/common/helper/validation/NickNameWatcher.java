/*
 * Accepts text whose trimmed length is 1 to 20 characters, reported as field 102. For example, "
 * ab  " counts as 2 and passes, while 21 letters fail.
 */
package com.alvetro.niuwa.common.helper.validation;

import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;

public class NickNameWatcher extends FormFieldWatcher {
    public static final int MAX_LENGTH = 20;

    public NickNameWatcher(FieldChecker checker) {
        super(R.string.form_nick_name_illegal, 102, checker);
    }

    @Override
    boolean validate(String content, FieldChecker checker) {
        int length = TextUtils.getTrimmedLength(content);
        return length > 0 && length <= MAX_LENGTH;
    }
}
