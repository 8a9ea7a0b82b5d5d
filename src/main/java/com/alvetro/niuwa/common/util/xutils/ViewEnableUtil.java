package com.alvetro.niuwa.common.util.xutils;

import android.view.View;

/**
 * Enables or disables a control; a disabled one is shown faded.
 */
public class ViewEnableUtil {

    public static final float DISABLED_ALPHA = 0.4f;

    public static void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        }
    }

    public static void setEnabled(View view, boolean enabled) {
        setViewEnabled(view, enabled);
    }

    public static void setButtonEnabled(View button, boolean enabled) {
        setViewEnabled(button, enabled);
    }

    public static void setTextButtonEnabled(View textButton, boolean enabled) {
        setViewEnabled(textButton, enabled);
    }
}
