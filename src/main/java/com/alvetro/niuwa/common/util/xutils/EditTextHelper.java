package com.alvetro.niuwa.common.util.xutils;

import android.widget.EditText;

import com.alvetro.niuwa.common.util.ViewUtils;

/**
 * Opens and closes the soft keyboard for an input field. The keyboard opens a moment after the
 * field takes focus, once its window can take input.
 */
public class EditTextHelper {

    private static final int SHOW_DELAY = 200;

    public static void showKeyboard(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            ViewUtils.showSoftInputDelayed(editText, SHOW_DELAY);
        }
    }

    public static void hideKeyboard(EditText editText) {
        ViewUtils.hideSoftInput(editText);
    }

    public static void hideSoftInput(EditText editText) {
        ViewUtils.hideSoftInput(editText);
    }

    public static void attach(EditText editText) {
        showKeyboard(editText);
    }

    public static void detach(EditText editText) {
        hideKeyboard(editText);
    }

    /**
     * Closes the keyboard and gives up the focus, as the screen goes.
     */
    public static void release(EditText editText) {
        if (editText != null) {
            hideKeyboard(editText);
            editText.clearFocus();
        }
    }
}
