/*
 * Marker view interface for the mobile login screen, adding nothing to BaseView.
 */
package com.alvetro.niuwa.module.settings.login.view;

import com.alvetro.niuwa.common.base.BaseView;

public interface MobileLoginView extends BaseView {
}
