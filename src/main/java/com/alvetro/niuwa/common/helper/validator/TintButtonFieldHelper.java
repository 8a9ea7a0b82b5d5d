package com.alvetro.niuwa.common.helper.validator;

import android.widget.TextView;

import com.alvetro.niuwa.R;

/**
 * A {@link ButtonFieldHelper} for a text button: its text takes the highlight colour when it is
 * enabled and a grey one when it is not.
 */
public class TintButtonFieldHelper extends ButtonFieldHelper {

    public TintButtonFieldHelper(TextView button, int... fieldIds) {
        super(button, fieldIds);
    }

    @Override
    protected void setButtonEnabled(boolean enabled) {
        super.setButtonEnabled(enabled);
        TextView textButton = (TextView) mButton;
        textButton.setTextColor(textButton.getResources().getColor(
                enabled ? R.color.text_button_enabled : R.color.text_button_disabled));
    }
}
