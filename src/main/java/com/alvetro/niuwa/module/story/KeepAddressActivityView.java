/*
 * Marker view interface for the address activity, adding nothing to BaseView.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;

public interface KeepAddressActivityView extends BaseView {
}
