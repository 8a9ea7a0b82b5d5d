/*
 * Operations a render controller offers: module setup and exit, starting and stopping the
 * rendering of a URL on a chosen RenderInfo target, playback control and status queries, and
 * registering the two listener types that receive updates.
 */
package com.alvetro.niuwa.module.video.render.listener;

import com.alvetro.niuwa.module.video.render.model.RenderInfo;

public interface IRenderAction {
    void pauseOrStart();

    void performSeek(long progress);

    void initModule();

    void setIGetRenderListener(IGetRenderListener mGetRender);//投屏UI刷新设置

    void performExit();

    void startRender(RenderInfo mRenderInfo, String url);//唤起连接投屏设备

    void stopRender();//主动停止投屏

    void getPlayBackInfo();//主动获取设备动态信息

    boolean isPlaying();

    void setRenderPlayBackListener(IRenderPlayBackListener mRenderPlayBack);
}
