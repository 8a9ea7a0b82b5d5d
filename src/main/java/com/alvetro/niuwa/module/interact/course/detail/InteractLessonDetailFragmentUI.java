package com.alvetro.niuwa.module.interact.course.detail;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.GoodsDetailTemplete;

/**
 * View contract the fragment presenter drives with goods detail, loading state and video playback
 * events.
 */
public interface InteractLessonDetailFragmentUI extends BaseView{
    void fillView(GoodsDetailTemplete data);
    void pauseVideo();
    void onPrepared();
    void dismissLoadingProgres();
    void showLoadingProgress();
    void hideVideoBg();
    void onVideoPlayComplete();
}
