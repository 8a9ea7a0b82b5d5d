/*
 * Keeps each cache drawable's display state in step with this view. setImageDrawable marks the new
 * drawable as shown and the old one as no longer shown. Detaching from the window clears the
 * image, so the last drawable is also marked as not shown.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvetro.niuwa.logic.image.DisplayStateDrawable;

/**
 * An image view that tells the cache's drawables when they are shown and when they leave the
 * view, so that a bitmap nothing shows any more can be recycled.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing goes through setImageDrawable, so the drawable shown last gets marked as not
        // displayed before the view leaves.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The old drawable has to be read before super replaces it, or it could no longer be told
        // it is gone.
        final Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        setDisplayed(drawable, true);
        setDisplayed(previous, false);
    }

    private static void setDisplayed(Drawable drawable, boolean isDisplayed) {
        // Layer drawables are walked recursively, so a cache drawable nested at any depth inside
        // layers is still told. Drawables of any other type are ignored.
        if (drawable instanceof DisplayStateDrawable) {
            ((DisplayStateDrawable) drawable).setDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                setDisplayed(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }
}
