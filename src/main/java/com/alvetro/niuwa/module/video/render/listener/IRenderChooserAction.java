/*
 * Single callback that receives the RenderInfo that was selected.
 */
package com.alvetro.niuwa.module.video.render.listener;

import com.alvetro.niuwa.module.video.render.model.RenderInfo;

public interface IRenderChooserAction {
    void onRenderSelected(RenderInfo renderInfo);
}
