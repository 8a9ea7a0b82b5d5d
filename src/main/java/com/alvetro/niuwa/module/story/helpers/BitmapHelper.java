/*
 * Decodes a stream into a bitmap at reduced resolution and colour depth. The input is buffered,
 * and the caller's sample size is applied to the decoder options.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class BitmapHelper {
    public static final int IO_BUFFER_SIZE = 8 * 1024;

    /**
     * Make BitmapFactory options for artwork decoder.
     *
     * @param inSampleSize Artwork sample size.
     * @return The bitmap factory options.
     */
    private static BitmapFactory.Options makeArtworkOptions(int inSampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 4 divides each dimension by 4, leaving one sixteenth of the pixels.
        opts.inSampleSize = inSampleSize;
        // RGB_565 stores 2 bytes per pixel with no alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inDither = true;
        return opts;
    }

    public static Bitmap decodeArtwork(@NotNull InputStream is, int sampleSize) {
        InputStream in = new BufferedInputStream(is, IO_BUFFER_SIZE);
        // BitmapFactory returns null when the stream cannot be decoded.
        return BitmapFactory.decodeStream(in, null, makeArtworkOptions(sampleSize));
    }
}
