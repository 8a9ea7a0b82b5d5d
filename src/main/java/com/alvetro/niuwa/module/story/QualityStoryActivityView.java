/*
 * View contract extending BaseView with no methods of its own.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;

public interface QualityStoryActivityView extends BaseView {}
