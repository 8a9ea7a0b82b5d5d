/*
 * Reuses the nickname length rule for a second form field, replacing the error hint and reporting
 * under field id 104.
 */
package com.alvetro.niuwa.common.helper.validation;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;

public class BabyNameWatcher extends NickNameWatcher {

    public BabyNameWatcher(FieldChecker checker) {
        super(checker);
        errorHintRes = R.string.form_baby_name_illegal;
        fieldId = 104;
    }
}
