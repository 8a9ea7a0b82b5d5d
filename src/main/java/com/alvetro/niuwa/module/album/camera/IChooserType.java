/*
 * Integer request codes for picking one picture, picking several, or capturing one; multi-pick is
 * 291 + 1 = 292.
 */
package com.alvetro.niuwa.module.album.camera;

/**
 * 选择的类型
 */
public interface IChooserType {

    int REQUEST_PICK_SINGLE_PICTURE = 291;
    int REQUEST_PICK_MULTI_PICTURE = REQUEST_PICK_SINGLE_PICTURE + 1;
    int REQUEST_CAPTURE_PICTURE = 294;

}
