package com.alvetro.niuwa.common.helper.validator;

import android.view.View;

/**
 * Enables a form's button once every field it needs holds a valid value, and disables it again
 * when one of them turns invalid.
 */
public class ButtonFieldHelper extends FieldChecker {

    protected final View mButton;
    private final int[] mFieldIds;

    public ButtonFieldHelper(View button, int... fieldIds) {
        mButton = button;
        mFieldIds = fieldIds;
    }

    public boolean allFieldsValid() {
        for (int fieldId : mFieldIds) {
            if (!isFieldValid(fieldId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onFieldResult(int fieldId, boolean valid) {
        if (mButton != null) {
            setButtonEnabled(allFieldsValid());
        }
    }

    protected void setButtonEnabled(boolean enabled) {
        mButton.setEnabled(enabled);
    }
}
