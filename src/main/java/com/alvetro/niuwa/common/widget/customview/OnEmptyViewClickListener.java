/*
 * Callback SuperView invokes when the empty-state view's button is clicked.
 */
package com.alvetro.niuwa.common.widget.customview;

public interface OnEmptyViewClickListener {
    public void onEmptyButtonClick();
}
