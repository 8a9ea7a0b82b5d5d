/*
 * Base class for form field validators. On every text change, the subclass's validate decides
 * whether the text is valid. The watcher then recolours or rewrites the floating-label hint and
 * sends the result and the raw text to the shared FieldChecker under the field's numeric id. Focus
 * events capture the EditText and its FloatLabeledEditText parent, which afterTextChanged needs in
 * order to change the hint. While the field has no focus those references are null, so only the
 * checker is updated. attachTo always registers the text listener, but registers the focus
 * listener only when the parent is a FloatLabeledEditText.
 */
package com.alvetro.niuwa.common.helper.validation;

import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

public abstract class FormFieldWatcher implements TextWatcher, View.OnFocusChangeListener {
    @StringRes
    protected int errorHintRes;
    FieldChecker checker;
    int fieldId;
    /**
     * Holds the result of the latest validate call. It is read when the field loses focus, to
     * decide whether the hint should be coloured as an error.
     */
    boolean valid;
    boolean hasFocus;
    protected FloatLabeledEditText labeledField;
    EditText editText;

    FormFieldWatcher(@StringRes int errorHint, int fieldId, FieldChecker checker) {
        this.errorHintRes = errorHint;
        this.checker = checker;
        this.fieldId = fieldId;
    }

    public FormFieldWatcher attachTo(EditText editText) {
        if (editText != null && editText.getParent() instanceof FloatLabeledEditText) {
            FloatLabeledEditText labeledEditText = (FloatLabeledEditText) editText.getParent();
            labeledEditText.setChildFocusChangeListener(this);
        }

        if (editText != null) {
            editText.addTextChangedListener(this);
        }
        return this;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            if (editText == null) {
                editText = ((EditText) v);
            }
            // The label is looked up once per focus session and is cleared again when the field
            // loses focus.
            if (labeledField == null && editText.getParent() instanceof FloatLabeledEditText) {
                labeledField = (FloatLabeledEditText) editText.getParent();
            }
            if (labeledField != null)
                labeledField.resetHintColor();
        } else {
            // On losing focus, only invalid text that is not blank gets the error colour. A field
            // left blank stays neutral, whatever valid holds.
            if (!valid && editText != null) {
                int length = TextUtils.getTrimmedLength(editText.getText().toString());
                if (length > 0) {
                    if (labeledField != null) {
                        labeledField.setHintColor(R.color.error_hint_color);
                    }
                }
            }
            // Because these references are dropped, a text change made while the field has no
            // focus (for example a setText call) still updates the checker but leaves the hint
            // unchanged.
            editText = null;
            labeledField = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = TextUtils.getTrimmedLength(s.toString());
        boolean rst = validate(s.toString(), checker);
        if (rst) {
            valid = true;
            if (labeledField != null) {
                resetHint();
                labeledField.resetHintColor();
            }
        } else {
            valid = false;
            if (labeledField != null) {
                showError();
                labeledField.setHint(errorHintRes);
            }
        }
        // Blank text overrides both branches above: the hint and its colour go back to their
        // defaults. The checker still receives the valid flag computed above.
        if (length == 0) {
            if (labeledField != null) {
                labeledField.resetHint();
                labeledField.resetHintColor();
            }
        }
        // The untrimmed text is reported, so "  abc" is stored with its leading spaces.
        checker.setFieldResult(fieldId, valid, s.toString());
    }

    abstract boolean validate(String content, FieldChecker checker);

    protected void showError() {

    }

    /**
     * Relies on labeledField being non-null; afterTextChanged calls this only after checking that.
     */
    protected void resetHint() {
        labeledField.resetHint();
    }
}
