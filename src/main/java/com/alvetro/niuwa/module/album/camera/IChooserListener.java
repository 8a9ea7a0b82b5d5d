/*
 * Callback that receives either a chosen image or an error reason string.
 */
package com.alvetro.niuwa.module.album.camera;

import com.alvetro.niuwa.module.album.camera.modle.ChosenImage;

/**
 * 选择的监听
 */
public interface IChooserListener {
    void onImageChosen(final ChosenImage image);
    void onError(String reason);
}
