/*
 * Eager singleton that forwards to ImageOptionsProvider, so its thumb and course options are the
 * shared remote-picture set and its avatar options are the avatar set.
 */
package com.alvetro.niuwa.logic.display;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options of the hot-subject and lesson-bundle lists, taken from ImageOptionsProvider.
 */
public class DisplayOptionsManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final DisplayOptionsManager INSTANCE = new DisplayOptionsManager();

    public static DisplayOptionsManager getInstance() {
        return INSTANCE;
    }

    public DisplayImageOptions getThumbOptions() {
        return ImageOptionsProvider.getInstance().getThumbOptions();
    }

    public DisplayImageOptions getAvatarOptions() {
        return ImageOptionsProvider.getInstance().getAvatarOptions();
    }

    public DisplayImageOptions getCourseOptions() {
        return ImageOptionsProvider.getInstance().getCourseOptions();
    }
}
