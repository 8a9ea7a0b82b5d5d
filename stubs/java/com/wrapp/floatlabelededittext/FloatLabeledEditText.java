/*
 * Stand-in for the app's own variant of FloatLabeledEditText (com.wrapp.floatlabelededittext). The
 * library that Maven Central serves (0.0.6) lacks the members the app calls: a hint colour, a hint
 * reset and a focus listener for the inner field. This one replaces it: a field whose hint floats
 * as a small label above it while the field holds text or has the focus.
 */
package com.wrapp.floatlabelededittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FloatLabeledEditText extends FrameLayout {

    private final TextView mHintTextView;
    private EditText mEditText;
    private CharSequence mDefaultHint;
    private int mDefaultHintColor;
    private OnFocusChangeListener mChildFocusChangeListener;

    public FloatLabeledEditText(Context context) {
        this(context, null);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHintTextView = new TextView(context);
        mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHintTextView.setVisibility(INVISIBLE);
        mDefaultHintColor = mHintTextView.getCurrentTextColor();
        super.addView(mHintTextView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText && mEditText == null) {
            LayoutParams lp = new LayoutParams(params);
            lp.topMargin = (int) (mHintTextView.getTextSize() + mHintTextView.getPaddingTop());
            super.addView(child, index, lp);
            setEditText((EditText) child);
        } else {
            super.addView(child, index, params);
        }
    }

    private void setEditText(EditText editText) {
        mEditText = editText;
        mDefaultHint = editText.getHint();
        mHintTextView.setText(mDefaultHint);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateHintVisibility();
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateHintVisibility();
                if (mChildFocusChangeListener != null) {
                    mChildFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    private void updateHintVisibility() {
        boolean show = mEditText.hasFocus() || !TextUtils.isEmpty(mEditText.getText());
        mHintTextView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public EditText getEditText() {
        return mEditText;
    }

    /** Told when the inner field gains or loses the focus. */
    public void setChildFocusChangeListener(OnFocusChangeListener listener) {
        mChildFocusChangeListener = listener;
    }

    public void setHint(String hint) {
        mHintTextView.setText(hint);
        if (mEditText != null) {
            mEditText.setHint(hint);
        }
    }

    public void setHint(int resId) {
        setHint(getResources().getString(resId));
    }

    public CharSequence getHint() {
        return mHintTextView.getText();
    }

    /** Puts back the hint the field was laid out with. */
    public void resetHint() {
        setHint(mDefaultHint != null ? mDefaultHint.toString() : null);
    }

    /** Shows the label in the colour of this resource. */
    public void setHintColor(int colorResId) {
        mHintTextView.setTextColor(getResources().getColor(colorResId));
    }

    public void resetHintColor() {
        mHintTextView.setTextColor(mDefaultHintColor);
    }
}
