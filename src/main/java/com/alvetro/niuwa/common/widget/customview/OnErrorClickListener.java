/*
 * Callbacks SuperView invokes for the error view's refresh and back buttons.
 */
package com.alvetro.niuwa.common.widget.customview;

public interface OnErrorClickListener {

    void onRefreshButtonClick();

    void onErrorPageBackBtnClick();
}
