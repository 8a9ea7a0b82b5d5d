/*
 * Holds the path of a chosen picture and its pixel size, with the size kept as decimal strings.
 */
package com.alvetro.niuwa.module.album.camera.modle;

/**
 * A picture picked from the gallery or taken with the camera: its file and its size in pixels.
 */
public class ChosenImage {

    private final String filePathOriginal;
    private final String mediaWidth;
    private final String mediaHeight;

    /**
     * Width and height become strings once, here, so 1080 and 720 read back as "1080" and "720";
     * the getters do no formatting.
     */
    public ChosenImage(String filePathOriginal, int width, int height) {
        this.filePathOriginal = filePathOriginal;
        this.mediaWidth = String.valueOf(width);
        this.mediaHeight = String.valueOf(height);
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getMediaWidth() {
        return mediaWidth;
    }

    public String getMediaHeight() {
        return mediaHeight;
    }
}
