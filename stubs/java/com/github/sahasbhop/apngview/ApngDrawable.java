/*
 * Stand-in for apng-view (com.github.sahasbhop.apngview, not served by any registry). It holds
 * only the first frame of an animated PNG, which is the PNG's default image: start and stop just
 * mark the animation as running or not.
 */
package com.github.sahasbhop.apngview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ApngDrawable extends BitmapDrawable implements Animatable {

    private final String mImagePath;
    private boolean mRunning;

    public ApngDrawable(Resources res, Bitmap bitmap, String imagePath) {
        super(res, bitmap);
        mImagePath = imagePath;
    }

    /** The APNG shown by the view, or null when it shows something else. */
    public static ApngDrawable getFromView(ImageView view) {
        Drawable drawable = view != null ? view.getDrawable() : null;
        return drawable instanceof ApngDrawable ? (ApngDrawable) drawable : null;
    }

    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public void start() {
        mRunning = true;
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }
}
