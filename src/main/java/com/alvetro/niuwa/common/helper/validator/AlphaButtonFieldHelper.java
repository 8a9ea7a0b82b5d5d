package com.alvetro.niuwa.common.helper.validator;

import android.view.View;

import com.alvetro.niuwa.common.util.xutils.ViewEnableUtil;

/**
 * A {@link ButtonFieldHelper} whose disabled button is also shown faded.
 */
public class AlphaButtonFieldHelper extends ButtonFieldHelper {

    public AlphaButtonFieldHelper(View button, int... fieldIds) {
        super(button, fieldIds);
    }

    @Override
    protected void setButtonEnabled(boolean enabled) {
        ViewEnableUtil.setButtonEnabled(mButton, enabled);
    }
}
