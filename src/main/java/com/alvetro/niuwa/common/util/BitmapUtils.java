/*
 * Saves bitmaps as JPEG files and reads image dimensions. Outcomes are reported as RESULT_* codes
 * rather than exceptions. saveScaled may first shrink the bitmap to a square, then passes it to
 * saveBitmap. saveBitmap checks free storage, creates any missing directories and the file, and
 * writes the image at quality 70. Failures are logged through CrashReporter.
 */
package com.alvetro.niuwa.common.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alvetro.niuwa.common.util.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;

@SuppressLint("NewApi")
public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getSimpleName();
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_OUT_OF_MEMORY = 3;
    public static final int RESULT_WRITE_FAILED = 4;
    public static final int RESULT_NOT_ENOUGH_SPACE = 5;

    /**
     * 缩放图片
     * @param newSize 新图片的宽高
     */
    public static int saveScaled(Bitmap srcBitmap, String destPath, int newSize) {
        // Scaling happens only when newSize is not -1 and the source is taller than newSize. Width
        // is never checked, and the output is always newSize by newSize whatever the aspect ratio,
        // so 600x800 with newSize 500 becomes 500x500.
        Bitmap toSave = srcBitmap;
        if (newSize != -1 && srcBitmap.getHeight() > newSize) {
            Bitmap tmp = Bitmap.createScaledBitmap(srcBitmap, newSize, newSize, false);
            // createScaledBitmap can return the same object. The source is recycled only when a
            // new bitmap was made, and in that case the caller's bitmap can no longer be used.
            if (tmp != srcBitmap) {
                recycleBitmap(srcBitmap);
            }
            toSave = tmp;
        }
        return saveBitmap(toSave, destPath);
    }

    public static int saveBitmap(Bitmap bitmap, String path)  {
        FileOutputStream out = null;
        int result;
        try {
            // Free space is checked against the uncompressed in-memory size. For example, a
            // 1000x1000 ARGB_8888 bitmap needs 4,000,000 bytes, usually far more than the JPEG
            // that is written.
            int bs = bitmap.getByteCount();
            if (!StorageUtils.hasEnoughSpace(bs)) {
                throw new NotEnoughSpaceException();
            }
            File file = new File(path);
            File f = file.getParentFile();
            if (!f.exists()) {
                f.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(path);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
            }
            result = RESULT_SUCCESS;
        } catch (NotEnoughSpaceException e) {
            CrashReporter.logException(e);
            result = RESULT_NOT_ENOUGH_SPACE;
        } catch (Exception e) {
            CrashReporter.logException(e);
            result = RESULT_ERROR;
        } catch (OutOfMemoryError e) {
            CrashReporter.logException(e);
            e.printStackTrace();
            result = RESULT_OUT_OF_MEMORY;
        } finally {
            // Runs for every outcome, so the stream is closed even when the write failed partway.
            IoUtils.closeQuietly(out);
        }
        return result;
    }

    public static boolean recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            return true;
        }
        return false;
    }

    public static int[] getImageSize(String path) {
        // Returns {width, height}. It stays {0, 0} for an empty path or when decoding throws. With
        // inJustDecodeBounds set, no pixels are allocated; BitmapFactory fills in only the bounds,
        // and sets them to -1 when the file cannot be decoded.
        int[] imageSize = new int[2];
        try {
            if (!TextUtils.isEmpty(path)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                imageSize[0] = options.outWidth;
                imageSize[1] = options.outHeight;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return imageSize;
    }

    /**
     * Thrown inside saveBitmap so that a low-space condition is reported as
     * RESULT_NOT_ENOUGH_SPACE.
     */
    public static class NotEnoughSpaceException extends Exception {

        private static final long serialVersionUID = 1L;

    }
}
