/*
 * Builds three DisplayImageOptions sets and hands them out through many getters, each of which
 * returns one of the three shared objects. getInstance creates the single instance lazily under a
 * lock, and the constructor calls init, so the sets exist before any getter can run. imageOptions
 * serves remote pictures, avatarOptions serves avatars, and localOptions serves files and
 * drawables.
 */
package com.alvetro.niuwa.logic.display;

import android.graphics.Bitmap;

import com.alvetro.niuwa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for Universal-Image-Loader, shared by every screen. Remote pictures are cached
 * in memory and on disk and show a grey placeholder while loading or on failure; avatars show the
 * default baby picture; local files and drawables are cached in memory only.
 */
public class ImageOptionsProvider {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ImageOptionsProvider instance;

    private DisplayImageOptions imageOptions;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions localOptions;

    private ImageOptionsProvider() {
        init();
    }

    /**
     * synchronized so that two threads asking at the same time still share one instance.
     */
    public static synchronized ImageOptionsProvider getInstance() {
        if (instance == null) {
            instance = new ImageOptionsProvider();
        }
        return instance;
    }

    /**
     * Builds the option sets. Called once from the application; calling it again rebuilds them.
     */
    public void init() {
        // Remote pictures use the shared placeholder, with the disk cache on.
        imageOptions = build(R.drawable.img_placeholder, true);
        // Avatars differ from remote pictures only in their placeholder.
        avatarOptions = build(R.drawable.default_baby, true);
        // Local sources skip the disk cache, since the file is already on the device.
        localOptions = build(R.drawable.img_placeholder, false);
    }

    private static DisplayImageOptions build(int placeholder, boolean onDisk) {
        // One placeholder covers loading, an empty URI and a failed load. considerExifParams turns
        // pictures by their EXIF orientation. RGB_565 stores each pixel in 2 bytes instead of the
        // 4 used by ARGB_8888, with no alpha channel.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(onDisk)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    // pictures fetched from the image host

    public DisplayImageOptions getDisplayOptions() {
        // Every getter in this group returns the same imageOptions object, so they differ only in
        // name.
        return imageOptions;
    }

    public DisplayImageOptions getDefaultOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getThumbnailOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getThumbOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getAudioCoverOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getVideoCoverOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getRecentCoverOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getRecentVideoCoverOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getCourseCoverOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getCourseThumbOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getCourseOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getChannelThumbOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getShelfThumbOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getUnitIconOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getBgOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getBackgroundImageOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getShareImageOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getForumThumbOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getBoardThumbOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getTopicThumbOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getTopicImageOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getTagOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getTagImageOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getRightImageOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getWordOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getAlphabetOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getChannelCoverOptions() {
        return imageOptions;
    }

    // avatars

    public DisplayImageOptions getAvatarOptions() {
        // All avatar getters, including getLocalAvatarOptions, share avatarOptions, which has disk
        // caching on.
        return avatarOptions;
    }

    public DisplayImageOptions getAvatarImageOptions() {
        return avatarOptions;
    }

    public DisplayImageOptions getUserAvatarOptions() {
        return avatarOptions;
    }

    public DisplayImageOptions getChildAvatarOptions() {
        return avatarOptions;
    }

    public DisplayImageOptions getGroupAvatarOptions() {
        return avatarOptions;
    }

    public DisplayImageOptions getLocalAvatarOptions() {
        return avatarOptions;
    }

    // local files ("file://")

    public DisplayImageOptions getLocalImageOptions() {
        // Both getters return localOptions, which caches in memory only.
        return localOptions;
    }

    public DisplayImageOptions getFileImageOptions() {
        return localOptions;
    }

}
