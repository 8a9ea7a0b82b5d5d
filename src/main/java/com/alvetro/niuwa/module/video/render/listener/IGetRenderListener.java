/*
 * Callback for render entries being reported as found, with a RenderInfo, or as removed, by a
 * string.
 */
package com.alvetro.niuwa.module.video.render.listener;

import com.alvetro.niuwa.module.video.render.model.RenderInfo;

public interface IGetRenderListener {
    void onGetRender(RenderInfo item); //接收投屏端回调

    void onRemoveRender(String renderInfo);
}
