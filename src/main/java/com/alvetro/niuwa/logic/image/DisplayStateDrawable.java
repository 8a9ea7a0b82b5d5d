/*
 * Keeps a display count under the drawable's own lock. setDisplayed changes the count and then
 * calls checkState, which takes the same lock. The bitmap is recycled once the count is zero or
 * below and the drawable has been shown at least once.
 */
package com.alvetro.niuwa.logic.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that counts the views showing it. Image views call setDisplayed(true) when
 * they take it and setDisplayed(false) when they drop it; once no view shows it any more, its
 * bitmap is recycled.
 */
public class DisplayStateDrawable extends BitmapDrawable {

    private int mDisplayCount = 0;
    /**
     * Keeps a drawable that was never shown from being recycled, since its count is also 0.
     */
    private boolean mHasBeenDisplayed;

    public DisplayStateDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                mDisplayCount++;
                mHasBeenDisplayed = true;
            } else {
                mDisplayCount--;
            }
        }
        // Called after the first lock is released; checkState locks again on its own.
        checkState();
    }

    private synchronized void checkState() {
        // Example: shown in two views the count is 2, and once both drop it the count reaches 0
        // and the bitmap is recycled.
        if (mDisplayCount <= 0 && mHasBeenDisplayed) {
            Bitmap bitmap = getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
