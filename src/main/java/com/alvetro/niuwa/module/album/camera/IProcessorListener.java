/*
 * Callback that receives either a processed image or an error reason string.
 */
package com.alvetro.niuwa.module.album.camera;

import com.alvetro.niuwa.module.album.camera.modle.ChosenImage;

/**
 * 处理的监听
 */
public interface IProcessorListener {
    void onProcessedImage(ChosenImage image);
    void onError(String reason);
}
