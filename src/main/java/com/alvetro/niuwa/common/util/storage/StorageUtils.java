package com.alvetro.niuwa.common.util.storage;

import android.content.Context;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.FileUtils2;

import java.io.File;

/**
 * The app's folders on storage. The folder logic lives in the local server's
 * {@link com.yanzhenjie.andserver.util.StorageUtils}; these are the names the app calls it by.
 */
public class StorageUtils extends com.yanzhenjie.andserver.util.StorageUtils {

    public static final String LOG_CACHE = "log";

    /**
     * Removes what an earlier install left in the app's folder, since external storage outlives
     * the app.
     */
    public static void onFirstLaunch() {
        File root = getDiskCacheDir(AppContext.getContext(), "");
        if (root != null && root.exists()) {
            delete(root);
        }
    }

    /**
     * Creates the folders the app downloads into.
     */
    public static void init() {
        Context context = AppContext.getContext();
        getImageCacheDir(context);
        getAudioDownloadDir(context);
        getLyricDir(context);
        getVideoDownloadDir(context);
        getFlashCardCacheDir(context);
        getRecordCacheDir(context);
        getInteractResDir(context);
        getGameCacheDir(context);
    }

    public static File getCacheDir(Context context, String uniqueName) {
        return getDiskCacheDir(context, uniqueName);
    }

    public static File getCacheDirectory(Context context, String uniqueName) {
        return getDiskCacheDir(context, uniqueName);
    }

    /**
     * The image loader's disk cache.
     */
    public static File getCacheDirectory(Context context) {
        return getImageDiskCacheDir(context);
    }

    public static File getImageCacheDir(Context context) {
        return getImageDiskCacheDir(context);
    }

    public static File getImageDir(Context context) {
        return getPhotoCacheDir(context);
    }

    public static File getLyricDir(Context context) {
        return getLrcDownloadCacheDir(context);
    }

    public static File getAudioDownloadDir(Context context) {
        return getAudioDownloadCacheDir(context);
    }

    public static File getMusicDir(Context context) {
        return getAudioDownloadCacheDir(context);
    }

    public static File getDownloadDir(Context context) {
        return getAudioDownloadCacheDir(context);
    }

    public static File getVideoDownloadDir(Context context) {
        return getVideoDownloadCacheDir(context);
    }

    public static File getVideoCacheDir(Context context) {
        return getVideoDownloadCacheDir(context);
    }

    public static File getFlashCardCacheDir(Context context) {
        return getFlashCardDownloadCacheDir(context);
    }

    public static File getRecordCacheDir(Context context) {
        return getRecCacheDir(context);
    }

    /**
     * Where the recorders write.
     */
    public static File getStorageDir(Context context) {
        return getRecCacheDir(context);
    }

    public static File getInteractResDir(Context context) {
        return getInteractLessonRootDir(context);
    }

    public static File getResourceDir(Context context) {
        return getInteractLessonRootDir(context);
    }

    public static File getGameCacheDir(Context context) {
        return getGameRootDir(context);
    }

    public static File getLogDir(Context context) {
        return getDiskCacheDir(context, LOG_CACHE);
    }

    /**
     * The local web server serves the app's whole folder, so lessons and games are reachable.
     */
    public static File getWebRootDir(Context context) {
        return getDiskCacheDir(context, "");
    }

    public static boolean hasEnoughSpace(long neededSize) {
        return isExternalStorageSpaceEnough(neededSize);
    }

    public static long getAvailableSize() {
        return getAvailableStorage();
    }

    public static long getFolderSize(File dir) {
        return FileUtils2.getDirSize(dir);
    }
}
