/*
 * startListening registers one observer on the external images table. Each change, delivered
 * through a main-looper handler, makes checkNewestImage read the newest row by date added. The
 * callback gets that row's path when it is new, recent and names a screenshot. release unregisters
 * the observer and drops the callback, after which startListening can register again.
 */
package com.alvetro.niuwa.logic.screenshot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store for new screenshots. When the newest image was added in the last few
 * seconds and its path names a screenshot, the callback gets its path, once per image.
 */
public class ScreenShotReceiver {

    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot", "截屏"};
    /**
     * DATE_ADDED is in seconds, so the age limit is in seconds too.
     */
    private static final long MAX_AGE_SECONDS = 10;

    private final Context context;
    /**
     * Observer callbacks run on the main looper, so the query and the callback both run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ContentObserver observer;
    private ScreenShotCallback callback;
    /**
     * Path of the last reported image; a repeated change for the same newest image does not call
     * back again.
     */
    private String lastPath;

    public ScreenShotReceiver(Context context) {
        // Only the application context is kept, so the receiver holds no reference to the passed
        // activity or service.
        this.context = context.getApplicationContext();
    }

    public void setCallback(ScreenShotCallback callback) {
        this.callback = callback;
    }

    public void startListening() {
        // A second start while registered is ignored, so at most one observer is registered.
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewestImage();
            }
        };
        try {
            context.getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        } catch (SecurityException e) {
            // A failed registration leaves observer null, so a later startListening tries again.
            observer = null;
        }
    }

    public void release() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        // With callback cleared, a change already queued on the handler still runs the query but
        // calls nobody.
        callback = null;
    }

    private void checkNewestImage() {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long addedSeconds = cursor.getLong(1);
            // For example, an image added at 1000 s and checked at 1007 s has age 7 and passes;
            // checked at 1011 s, its age of 11 is skipped.
            long ageSeconds = System.currentTimeMillis() / 1000 - addedSeconds;
            if (path != null && !path.equals(lastPath) && ageSeconds <= MAX_AGE_SECONDS && isScreenShot(path)) {
                lastPath = path;
                if (callback != null) {
                    callback.onScreenShotTaken(path);
                }
            }
        } catch (SecurityException e) {
            // without storage permission no screenshot is seen
        }
    }

    static boolean isScreenShot(String path) {
        // Lower-casing under Locale.US keeps the result independent of the device locale; a
        // keyword matches anywhere in the path, folder names included.
        String lower = path.toLowerCase(Locale.US);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    public interface ScreenShotCallback {
        void onScreenShotTaken(String imgPath);
    }
}
