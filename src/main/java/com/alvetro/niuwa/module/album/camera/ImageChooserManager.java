/*
 * Starts a gallery pick or a camera capture and turns the result into a ChosenImage for an
 * IChooserListener. choose() and submit() must run on the same instance: choose() records the
 * camera's target file in mCaptureFile and submit() reads it back. Gallery results are first
 * copied into the photo cache directory. Every file is checked by decoding only its bounds before
 * the listener hears of it.
 */
package com.alvetro.niuwa.module.album.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.module.album.camera.modle.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture for the screen: from the gallery ({@link IChooserType#REQUEST_PICK_SINGLE_PICTURE})
 * or from the camera ({@link IChooserType#REQUEST_CAPTURE_PICTURE}). choose() starts the picker
 * with the type as request code, and the screen hands its result to submit(); the picture is
 * then kept as a file of the app and given to the listener.
 */
public class ImageChooserManager implements IChooserType {

    private final Activity mActivity;
    private final int mType;
    private IChooserListener mListener;
    /**
     * Set only by choose() for a capture; it lives only in this object, so a new manager has no
     * file to report.
     */
    private File mCaptureFile;

    public ImageChooserManager(Activity activity, int type) {
        mActivity = activity;
        mType = type;
    }

    public void setImageChooserListener(IChooserListener listener) {
        mListener = listener;
    }

    /**
     * The chooser type doubles as the request code, so the screen can pass the requestCode it gets
     * back straight to submit().
     */
    public void choose() throws Exception {
        Intent intent;
        if (mType == REQUEST_CAPTURE_PICTURE) {
            // A millisecond timestamp names the file; the camera app writes the photo there
            // through EXTRA_OUTPUT.
            mCaptureFile = new File(StorageUtils.getCameraTakenDir(mActivity), System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
        } else if (mType == REQUEST_PICK_SINGLE_PICTURE) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
        } else {
            // Any type other than the two constants is rejected before any activity is started.
            throw new IllegalArgumentException("Unknown chooser type " + mType);
        }
        mActivity.startActivityForResult(intent, mType);
    }

    /**
     * No result code is passed in, so a cancelled capture still reaches the bounds check. A file
     * that was never written yields no width and ends in onError.
     */
    public void submit(int requestCode, Intent data) {
        // Without a listener there is nowhere to report, so the result is dropped.
        if (mListener == null) {
            return;
        }
        try {
            File file;
            if (requestCode == REQUEST_CAPTURE_PICTURE) {
                file = mCaptureFile;
                if (file == null) {
                    mListener.onError("No picture was taken");
                    return;
                }
            } else if (data != null && data.getData() != null) {
                file = copyToAppFile(data.getData());
            } else {
                mListener.onError("No picture was chosen");
                return;
            }
            // inJustDecodeBounds reads only the image header, filling outWidth and outHeight
            // without allocating a bitmap. A width of zero or less means the file is not a
            // readable image.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth <= 0) {
                mListener.onError("Not a picture: " + file.getName());
                return;
            }
            mListener.onImageChosen(new ChosenImage(file.getAbsolutePath(), options.outWidth, options.outHeight));
        } catch (IOException e) {
            mListener.onError(e.getMessage());
        }
    }

    /**
     * Copies the content behind uri into a new timestamp-named file in the photo cache directory
     * and returns that file, so later steps work on a plain path.
     */
    private File copyToAppFile(Uri uri) throws IOException {
        File file = new File(StorageUtils.getPhotoCacheDir(mActivity), System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mActivity.getContentResolver().openInputStream(uri);
            // openInputStream can return null; that becomes an IOException, so submit() reports it
            // through onError.
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both streams go through closeQuietly whether the copy finished or threw.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        return file;
    }
}
