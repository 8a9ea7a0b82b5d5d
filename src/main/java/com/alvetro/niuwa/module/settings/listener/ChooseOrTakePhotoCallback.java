/*
 * Callback for picking a photo, either by camera capture or from the album.
 */
package com.alvetro.niuwa.module.settings.listener;

public interface ChooseOrTakePhotoCallback {

    void takePhoto();
    void chooseFromAlbum();

}
