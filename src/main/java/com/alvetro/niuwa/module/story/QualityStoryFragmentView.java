/*
 * The single callback through which the story order presenter hands order data to its screen.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.StoryOrderTemplete;

public interface QualityStoryFragmentView extends BaseView{
    public void updateUI(StoryOrderTemplete.Data data);
}
