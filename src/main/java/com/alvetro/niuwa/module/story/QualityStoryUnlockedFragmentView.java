/*
 * Marker view interface for the unlock fragment, with no methods beyond BaseView.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;

public interface QualityStoryUnlockedFragmentView extends BaseView {
}
