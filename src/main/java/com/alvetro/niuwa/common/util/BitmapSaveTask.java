/*
 * Writes a Bitmap to a JPEG file on AsyncTask's background thread, optionally adds it to the
 * MediaStore image table, and reports the path, a content Uri and a result code to a caller
 * callback on the main thread. The config picks the target: replaceUri overwrites that file under
 * its own name; otherwise the title, or a timestamp name, goes into preferDir or the shared image
 * directory. saveDir is static and reset by every constructor, so path helpers use the directory
 * the latest task resolved. formatFileName keeps static state to keep names distinct within one
 * second.
 */
package com.alvetro.niuwa.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import com.alvetro.niuwa.common.util.storage.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapSaveTask extends AsyncTask<Bitmap, Void, String> {

    /**
     * onPreExecute runs before the background save; onPostExecute gets a null path when the write
     * failed, plus the Uri and result code set by saveBitmap.
     */
    public static interface BitmapSaveCallback {

        void onPreExecute();

        void onPostExecute(String savedPath, Uri uri, int result);
    }

    public static class BitmapSaveConfig {
        public Uri referenceUri; // source of date taken and location
        public Uri replaceUri; // if not null, mean replace origin image
        public String preferDir; // prefer path
        public String title; // title
        public BitmapSaveCallback callback;
        public boolean insertToGallery = true; // insert into media store
        public boolean recycleBitmap = true; // recycle bitmap
        public boolean scaled = false; // scale to special size
    }

    private static final String TAG = BitmapSaveTask.class.getSimpleName();
    private static String saveDir;
    private static final String[] PROJECTION = new String[]{
            ImageColumns.DATE_TAKEN,
            ImageColumns.LATITUDE, ImageColumns.LONGITUDE,
    };
    /**
     * Shared by every task and touched only inside the synchronized formatFileName.
     */
    private static long lastTakenTime = 0L;
    private static int sameSecondCounter = 0;
    private Context context;
    private BitmapSaveConfig config;
    /**
     * saveResult and savedUri are written in saveBitmap on the worker thread and read in
     * notifyResult after the work completes.
     */
    private int saveResult;
    private Uri savedUri;

    @Override
    protected String doInBackground(Bitmap... params) {
        return saveBitmap(params);
    }

    @Override
    protected void onPostExecute(String s) {
        notifyResult(s);
    }

    /**
     * A null config is rejected before the directory lookup; the context is kept for the later
     * MediaStore insert.
     */
    public BitmapSaveTask(Context context, BitmapSaveConfig config) {
        this.context = context;
        if (config == null) {
            throw new RuntimeException("BitmapSaveTask need config!");
        }
        saveDir = StorageUtils.getImageDir(this.context).getAbsolutePath();
        this.config = config;
    }

    /**
     * For title "photo" this gives saveDir + "/photo.jpg".
     */
    private static String defaultPath(String title) {
        return saveDir + "/" + title + ".jpg";
    }

    /**
     * A null or empty dir falls back to saveDir; dir "/a" with title "b" gives "/a/b.jpg".
     */
    private static String resolvePath(String dir, String title) {
        return TextUtils.isEmpty(dir) ? (saveDir + "/" + title + ".jpg") : (dir + "/" + title + ".jpg");
    }

    private static Uri insertImage(Context ctx, Uri reference, File bitmapFile, String title, int orientation, int width, int height) throws Exception {
        // DATE_TAKEN is stored in milliseconds, while DATE_ADDED and DATE_MODIFIED get seconds.
        long dateTaken = System.currentTimeMillis();
        long dateSeconds = System.currentTimeMillis() / 1000;
        double latitude = 0;
        double longtitude = 0;
        ContentResolver cr = ctx.getContentResolver();
        // we want the same creation time to the original file, so make use of it
        if (reference != null) {
            Cursor c = null;
            try {
                c = cr.query(reference, PROJECTION, null, null, null);
                // Only the first row is read, and a failed query leaves the current time and a
                // zero location in place.
                if (c != null && c.moveToNext()) {
                    dateTaken = c.getLong(c.getColumnIndex(ImageColumns.DATE_TAKEN));
                    latitude = c.getDouble(c.getColumnIndex(ImageColumns.LATITUDE));
                    longtitude = c.getDouble(c.getColumnIndex(ImageColumns.LONGITUDE));
                }
            } catch (Exception ignored) {

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // Save the image
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateSeconds);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateSeconds);
        // An orientation of -1 leaves the column unset; saveBitmap passes -1.
        if (orientation != -1)
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, bitmapFile.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, bitmapFile.length());
        // A location of exactly 0,0 is treated as absent and not written.
        if (latitude != 0 || longtitude != 0) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, latitude);
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, longtitude);
        }
        Uri uri;
        try {
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Broadcast that a new picture has been taken
            ctx.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
        } catch (Exception e) {
            throw e;
        }
        return uri;
    }

    /**
     * Synchronized because the same-second counter is static. A call at 12:00:05.100 after a
     * different second stores its time and resets the counter, giving a name with no suffix. A
     * later call at 12:00:05.900 raises the counter to 1 and appends "_1". lastTakenTime is not
     * moved in the same-second branch.
     */
    public static synchronized String formatFileName(long time) {
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss");
        Date now = new Date(time);
        String fileName = mFormat.format(now);

        if ((time / 1000) == (lastTakenTime / 1000)) {
            sameSecondCounter++;
            fileName = fileName + "_" + sameSecondCounter;
        } else {
            lastTakenTime = time;
            sameSecondCounter = 0;
        }

        return fileName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (config.callback != null) {
            config.callback.onPreExecute();
        }
    }

    /**
     * Only the first bitmap is used. A null bitmap returns null with saveResult still at its
     * initial 0.
     */
    protected String saveBitmap(Bitmap... params) {
        Bitmap bitmap = params[0];
        if (bitmap == null) {
            return null;
        }
        long time = System.currentTimeMillis();
        if (TextUtils.isEmpty(config.title)) {
            // The name is generated before the replaceUri check, which then replaces it.
            config.title = formatFileName(time);
        }
        String savePath;
        // The Uri path is used directly as the file path. A last segment of "IMG_1.jpg" becomes
        // title "IMG_1", and idx > 0 keeps a name that begins with a dot whole.
        if (config.replaceUri != null) {
            savePath = config.replaceUri.getPath();
            String fake = config.replaceUri.getLastPathSegment();
            int idx = fake.lastIndexOf(".");
            if (idx > 0) {
                fake = fake.substring(0, idx);
            }
            config.title = fake;
        } else {
            savePath = defaultPath(config.title);
            if (!TextUtils.isEmpty(config.preferDir)) {
                savePath = resolvePath(config.preferDir, config.title);
            }
        }

        // Passes 500 when scaled is set and -1 otherwise. Width and height are read before the
        // optional recycle, so the bitmap is not used after it.
        saveResult = BitmapUtils.saveScaled(bitmap, savePath, config.scaled ? 500 : -1);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (config.recycleBitmap) {
            BitmapUtils.recycleBitmap(bitmap);
        }
        // 1: saved successfully, 2: insert into gallery failed
        if (saveResult == BitmapUtils.RESULT_SUCCESS) {
            File file = new File(savePath);
            try {
                if (config.insertToGallery) {
                    savedUri = insertImage(context, config.referenceUri, file, config.title, -1, width, height);
                }
            } catch (Exception e) {
                e.printStackTrace();
                saveResult = 2;
            }
            // When no gallery Uri was produced, the replaced file's Uri is reported instead.
            if (savedUri == null && config.replaceUri != null) {
                savedUri = config.replaceUri;
            }
        } else {
            // A failed write makes the callback receive a null path.
            savePath = null;
        }
        return savePath;
    }

    /**
     * Reached from onPostExecute, so the callback runs on the main thread.
     */
    protected void notifyResult(String path) {
        super.onPostExecute(path);
        if (config.callback != null) {
            config.callback.onPostExecute(path, savedUri, saveResult);
        }
    }
}
