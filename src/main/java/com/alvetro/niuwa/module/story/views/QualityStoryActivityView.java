/*
 * Marker interface for the quality story screen with no members beyond BaseView's.
 */
package com.alvetro.niuwa.module.story.views;

import com.alvetro.niuwa.common.base.BaseView;

public interface QualityStoryActivityView extends BaseView {
}
