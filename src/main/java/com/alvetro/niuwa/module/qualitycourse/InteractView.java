package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.niuwa.common.base.BaseView;

/**
 * 互动课View
 */
public interface InteractView extends BaseView {
}
