/*
 * Resolves cache directories and storage sizes, and deletes file trees. Each named cache getter
 * passes one sub-directory constant to getDiskCacheDir. That method picks external storage when it
 * is mounted and the app's internal cache directory otherwise, appends the package name and the
 * sub-name, and creates the directory if it is missing. The size helpers read StatFs through the
 * byte-based API on Android 4.3 and later, and as block count times block size before that. delete
 * removes a file or a whole directory tree and reports whether every removal succeeded.
 */
package com.yanzhenjie.andserver.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.alvetro.logging.AppLog;
import com.alvetro.niuwa.common.util.AndroidVersion;
import com.alvetro.niuwa.common.util.FileUtils2;

import java.io.File;

public class StorageUtils {

	private static final String TAG = StorageUtils.class.getSimpleName();

	/**
	 * Sub-directory to cache HTTP responses.
	 */
	public static final String HTTP_CACHE = "http";

	/**
	 * Sub-directory to cache downloaded images.
	 */
	public static final String IMG_CACHE = "img";

	/**
	 * Sub-directory to cache downloaded lrc files.
	 */
	public static final String LRC_CACHE = "lrc";

	/**
	 * Sub-directory to cache downloaded videos.
	 *
	 */
	public static final String VIDEO_CACHE = "video";

	/**
	 * Sub-directory to cache downloaded flash cards.
	 *
	 */
	public static final String FLASH_CARD_CACHE = "flash_card";

	/**
	 * Sub-directory to cache downloaded apks.
	 *
	 */
	public static final String APK_CACHE = "apk";

	/**
	 * Sub-directory to cache downloaded audios.
	 */
	public static final String AUDIO_CACHE = "audio";

	/**
	 * Sub-directory to cache photos.
	 *
	 */
	public static final String PHOTO_CACHE = "photo";

	/**
	 * Sub-directory to cache taken photos.
	 *
	 */
	public static final String CAMERA_TAKEN_CACHE = "cam";

	/**
	 * Sub-directory to cache interact lesson.
	 *
	 */
	public static final String INTERACT = "interact";

	/**
	 * Sub-directory to cache game resource.
	 *
	 */
	public static final String GAME = "game";

    /**
     * Sub-directory for speak records.
     *
     */
    public static final String MSC = "msc";

	/**
	 * QR Code url cache
	 */
	public static final String QRURL = "qrcode_url";

	/**
	 * Sub-directory to cache recordings.
	 *
	 */
	public static final String RECORD_CACHE = "rec";

	/**
	 * True when storage is mounted, and also whenever it is built in (not removable), even if it
	 * is not mounted at that moment.
	 */
	public static boolean isExternalStorageAvailable() {
		return (Environment.MEDIA_MOUNTED.equals(getExternalStorageState())
				|| !isExternalStorageRemovable());
	}

	/**
	 * Yields "" instead of propagating if the state query throws, so callers comparing against
	 * MEDIA_MOUNTED see "not mounted".
	 */
	public static String getExternalStorageState() {
		String state = "";
		try {
			state = Environment.getExternalStorageState();
		}catch (Exception e) {

			AppLog.info(TAG, e.toString());
		}
		return state;
	}

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static long getTotalSize(StatFs statFs) {
		if (AndroidVersion.hasJellyBeanMr2()) {
			return statFs.getTotalBytes();
		} else {
			// Widening to long before multiplying avoids int overflow: 2,000,000 blocks of 4096
			// bytes is 8,192,000,000, which exceeds the int range.
			return (long) statFs.getBlockCount() * statFs.getBlockSize();
		}
	}

	/**
	 * The comparison is strict, so asking for exactly the available byte count returns false.
	 */
	public static boolean isExternalStorageSpaceEnough(long neededSize) {
		File sd = Environment.getExternalStorageDirectory();
		StatFs sdFs = new StatFs(sd.getAbsolutePath());
		return StorageUtils.getAvailableSize(sdFs) > neededSize;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static long getAvailableSize(StatFs statFs) {
		if (AndroidVersion.hasJellyBeanMr2()) {
			return statFs.getAvailableBytes();
		} else {
			return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
		}
	}

	/**
	 * Returns the external storage root itself, with no app sub-directory, creating it first if it
	 * is absent.
	 */
	public static final String getAppRootCacheDir() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!FileUtils2.pathExists(path)) {
			FileUtils2.createPath(path, true);
		}
		return path;
	}

	public static final File getImageDiskCacheDir(Context context) {
		return getDiskCacheDir(context, IMG_CACHE);
	}

	public static File getLrcDownloadCacheDir(Context context) {
		return getDiskCacheDir(context, LRC_CACHE);
	}

	public static File getVideoDownloadCacheDir(Context context) {
		return getDiskCacheDir(context, VIDEO_CACHE);
	}

	public static File getFlashCardDownloadCacheDir(Context context) {
		return getDiskCacheDir(context, FLASH_CARD_CACHE);
	}

	public static File getApkDownloadCacheDir(Context context) {
		return getDiskCacheDir(context, APK_CACHE);
	}

	public static File getAudioDownloadCacheDir(Context context) {
		return getDiskCacheDir(context, AUDIO_CACHE);
	}

	public static File getPhotoCacheDir(Context context) {
		return getDiskCacheDir(context, PHOTO_CACHE);
	}

	public static File getRecCacheDir(Context context) {
		return getDiskCacheDir(context, RECORD_CACHE);
	}

	public static File getCameraTakenDir(Context context) { return getDiskCacheDir(context, CAMERA_TAKEN_CACHE); }

	public static File getInteractLessonRootDir(Context context) { return getDiskCacheDir(context, INTERACT); }

	public static File getGameRootDir(Context context) { return getDiskCacheDir(context, GAME); }

	public static File getQrCodeUrl(Context context) { return getDiskCacheDir(context, QRURL); }

    /**
     * Like getDiskCacheDir but without the package-name level. cachePath already ends in a
     * separator and another is added below; File collapses the duplicate, giving <external>/msc or
     * <cacheDir>/msc.
     */
    public static File getSpeakRecordDir(Context context) {
        if(null == context) {
            return null;
        }

        File outer_cache = Environment.getExternalStorageDirectory();
        File inner_cache = context.getCacheDir();
        AppLog.verbose(TAG, "getDiskCacheDir, outer_cache = %s, inner_cache = %s",
                outer_cache, inner_cache);
        AppLog.verbose(TAG, " Environment.isExternalStorageRemovable() = %b",
                isExternalStorageRemovable());

        String cachePath ;
        if (Environment.MEDIA_MOUNTED.equals(StorageUtils.getExternalStorageState())) {
            cachePath = Environment.getExternalStorageDirectory().getPath() + File.separator;
            AppLog.verbose(TAG, " if cachePath = %s", cachePath);

        } else {
            cachePath = inner_cache.getPath() + File.separator;
            AppLog.verbose(TAG, " else cachePath = %s", cachePath);

        }

        AppLog.info(TAG, "cachePath=%s, uniqueName = %s", cachePath, MSC);
        File cacheDir = new File(cachePath + File.separator + MSC);
        if (!FileUtils2.pathExists(cacheDir.getAbsolutePath())) {
            FileUtils2.createPath(cacheDir.getAbsolutePath(), true);
        }

        return cacheDir;
    }

	/**
	 * Get a cache directory: under external storage if it is mounted,
	 * under the internal cache dir otherwise. The directory is created
	 * if it does not exist.
	 *
	 * @param context
	 *            The context to use
	 * @param uniqueName
	 *            A unique directory name to append to the cache dir
	 * @return The cache dir, or null if context is null
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		if(null == context) {
			return null;
		}

		File outer_cache = Environment.getExternalStorageDirectory();
		File inner_cache = context.getCacheDir();
		AppLog.verbose(TAG, "getDiskCacheDir, outer_cache = %s, inner_cache = %s",
				outer_cache, inner_cache);
		AppLog.verbose(TAG, " Environment.isExternalStorageRemovable() = %b",
				isExternalStorageRemovable());

		String cachePath ;
		if (Environment.MEDIA_MOUNTED.equals(StorageUtils.getExternalStorageState())) {
			// With storage mounted, uniqueName "img" resolves to <external>/<package>/img;
			// otherwise it resolves to <cacheDir>/<package>/img.
			cachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName();
			AppLog.verbose(TAG, " if cachePath = %s", cachePath);

		} else {
			cachePath = inner_cache.getPath() + File.separator + context.getPackageName();
			AppLog.verbose(TAG, " else cachePath = %s", cachePath);

		}

		AppLog.info(TAG, "cachePath=%s, uniqueName = %s", cachePath, uniqueName);
		File cacheDir = new File(cachePath + File.separator + uniqueName);
		// Creation is only attempted when the path is missing, and the result of createPath is not
		// checked before the File is returned.
		if (!FileUtils2.pathExists(cacheDir.getAbsolutePath())) {
			FileUtils2.createPath(cacheDir.getAbsolutePath(), true);
		}

		return cacheDir;
	}

	/**
	 * Uses the int block API on every version, unlike getAvailableSize, and returns 0 if StatFs
	 * throws a RuntimeException.
	 */
	public static long getAvailableStorage() {

		String storageDirectory = null;
		storageDirectory = Environment.getExternalStorageDirectory().toString();
		long availableSize = 0;
		try {
			StatFs stat = new StatFs(storageDirectory);
			availableSize = (long) stat.getAvailableBlocks()
					* (long) stat.getBlockSize();
		} catch (RuntimeException ex) {
		}

		return availableSize;
	}


	/**
	 * Works post-order: children go before their parent, since File.delete cannot remove a
	 * non-empty directory. success is combined with &=, so one failure makes the result false
	 * while the remaining items are still tried. A missing file returns false.
	 */
	public static boolean delete(File file) {
		boolean success = true;
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				// A null from listFiles, returned on an I/O error, is treated as empty, so
				// deleting the directory itself is still attempted.
				for (File item : files != null ? files : new File[0]) {
					success &= delete(item);
				}
				success &= file.delete();
			}
			// A directory deleted above no longer reports isFile, so it is not deleted twice; a
			// plain file skips the directory branch and is handled here.
			if (file.isFile()) {
				success &= file.delete();
			}

			if (!success) {
				AppLog.error(TAG, "Delete failed;");
			}
		} else {
			AppLog.error(TAG, "File does not exist.");
			success = false;
		}
		return success;
	}
}
