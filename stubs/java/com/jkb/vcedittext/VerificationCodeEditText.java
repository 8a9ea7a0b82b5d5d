/*
 * Stand-in for the vcedittext library's VerificationCodeEditText: a code-entry field that takes up
 * to four digits, reports each change and reports the whole code once all four are entered.
 */
package com.jkb.vcedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Draws as a plain EditText here, without the library's per-digit boxes and underlines.
 */
public class VerificationCodeEditText extends EditText implements VerificationAction, TextWatcher {

    /**
     * Fixed at four here, whereas the library reads the digit count from an XML attribute.
     */
    private static final int FIGURES = 4;

    private OnVerificationCodeChangedListener mListener;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(FIGURES)});
        addTextChangedListener(this);
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mListener == null) {
            return;
        }
        mListener.onVerCodeChanged(s, start, before, count);
        if (s.length() == FIGURES) {
            mListener.onInputCompleted(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
