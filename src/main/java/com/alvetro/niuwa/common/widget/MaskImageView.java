/*
 * Shows an image cut by a mask bitmap taken from the miv_mask attribute. setImageDrawable
 * remembers the caller's drawable and passes it to applyMask. For a bitmap drawable, applyMask
 * scales a copy of the bitmap to the mask's size and composes the two into a new bitmap, which the
 * base ImageView displays. Other drawables, and every drawable when no mask is set, go to the base
 * view unchanged. Display marks go to the caller's drawables, never the composed copy, and
 * detaching from the window clears the image so the last one is marked as no longer shown.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.image.DisplayStateDrawable;

import java.lang.ref.WeakReference;

public class MaskImageView extends ImageView {
    private static final String TAG = RoundRecyclingImageView.class.getSimpleName();
    private Paint maskPaint;
    /**
     * Mask read from the layout attribute; it stays null when the view is built in code or the
     * attribute is absent, and then no masking happens.
     */
    private Bitmap maskBitmap;
    private WeakReference<Bitmap> cachedBitmapRef;
    /**
     * Drawable last passed by the caller, kept so the next call can mark it as no longer
     * displayed.
     */
    private Drawable sourceDrawable;

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaskImageVIew);
        Drawable maskDr = array.getDrawable(R.styleable.MaskImageVIew_miv_mask);
        if (maskDr != null) {
            // The cast requires the mask attribute to name a bitmap drawable; any other drawable
            // type throws ClassCastException here.
            maskBitmap = ((BitmapDrawable) maskDr).getBitmap();
        }
        array.recycle();
    }

    /**
     * When a drawable is attached or removed, mark it as displayed to allow
     * recycling.
     */
    private static void setDisplayed(Drawable drawable, boolean isDisplayed) {

        // Layer drawables are walked recursively so nested DisplayStateDrawables get the flag;
        // drawables of other types, and null, are ignored.
        if (drawable instanceof DisplayStateDrawable) {

            ((DisplayStateDrawable) drawable).setDisplayed(isDisplayed);

        } else if (drawable instanceof LayerDrawable) {

            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int layerCount = layerDrawable.getNumberOfLayers();

            for (int i = 0; i < layerCount; i++) {
                setDisplayed(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }

    // 移除当前图片，使之前的图片标记为不再显示
    @Override
    protected void onDetachedFromWindow() {

        // Passing null goes through the normal swap logic, which marks the current source drawable
        // as not displayed.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        // The caller's drawable is kept separately, since getDrawable() returns the masked
        // result. The caller's drawable is the one marked displayed, not the masked copy.
        Drawable previousDrawable = sourceDrawable;
        sourceDrawable = drawable;
        applyMask(drawable);
        setDisplayed(drawable, true);
        setDisplayed(previousDrawable, false);
    }

    private void applyMask(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && maskBitmap != null && (((BitmapDrawable) drawable).getBitmap() != null)) {
            // Works on a mutable ARGB_8888 copy so the caller's bitmap is not drawn into; copy()
            // may return null, and that case shows the drawable as given.
            Bitmap original = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);

            if (original == null) {
                super.setImageDrawable(drawable);
            } else {
                int width = maskBitmap.getWidth();
                int height = maskBitmap.getHeight();
                int original_w = original.getWidth();
                int original_h = original.getHeight();
                // The picture is stretched to exactly the mask's size, ignoring aspect ratio; e.g.
                // a 200x100 picture with a 150x150 mask becomes 150x150, and the unscaled copy is
                // recycled once a distinct scaled bitmap exists.
                if (width != original_w || original_h != height) {
                    Bitmap origin_New = Bitmap.createScaledBitmap(original, width, height, false);
                    if (origin_New != original && original != null && !original.isRecycled()) {
                        original.recycle();
                    }
                    original = origin_New;
                }
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.save();
                canvas.drawColor(Color.parseColor("#00fff000"));
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                canvas.drawBitmap(maskBitmap, 0, 0, paint);

                // With the same SRC_OUT paint, a picture pixel survives only where the canvas, now
                // holding the mask, is transparent, so the mask's opaque areas cut the picture
                // away.
                canvas.drawBitmap(original, 0, 0, paint);
                paint.setXfermode(null);

                canvas.restore();
                // The composed bitmap becomes what getDrawable() returns, while sourceDrawable
                // still holds the caller's drawable.
                Drawable resultDrawable = new BitmapDrawable(getResources(), result);
                super.setImageDrawable(resultDrawable);
            }
        } else {
            super.setImageDrawable(drawable);
        }
    }
}
