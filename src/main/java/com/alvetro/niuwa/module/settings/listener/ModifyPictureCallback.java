/*
 * Callback invoked to delete the current picture or replace it.
 */
package com.alvetro.niuwa.module.settings.listener;

public interface ModifyPictureCallback {
    void deletePicture();
    void changePicture();
}
