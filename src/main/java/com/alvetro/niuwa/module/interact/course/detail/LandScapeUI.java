/*
 * Marker view contract with no methods, beyond what BaseView declares.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import com.alvetro.niuwa.common.base.BaseView;

public interface LandScapeUI extends BaseView {

}
