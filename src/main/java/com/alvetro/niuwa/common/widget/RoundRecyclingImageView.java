/*
 * Shows a bitmap image cut by a mask and overlaid with a border, both decoded from drawable
 * resources each time a bitmap drawable is set. setImageDrawable remembers the caller's drawable
 * and passes it to applyMask. For a bitmap drawable, applyMask composes a new bitmap; anything
 * else goes to the base ImageView unchanged. Display marks go to the caller's drawables through
 * DisplayStateDrawable, including nested LayerDrawable layers, and detaching from the window
 * clears the image so the last one is marked as no longer shown.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class RoundRecyclingImageView extends ImageView {
    private static final String TAG = RoundRecyclingImageView.class.getSimpleName();
    private Paint paint;
    private Bitmap maskBitmap;
    private Bitmap borderBitmap;
    private WeakReference<Bitmap> cachedBitmapRef;
    /**
     * Drawable last passed by the caller, kept so the next call can mark it as no longer
     * displayed.
     */
    private Drawable sourceDrawable;

    public RoundRecyclingImageView(Context context) {
        super(context);
        initialize();
    }

    public RoundRecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RoundRecyclingImageView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * When a drawable is attached or removed, mark it as displayed to allow
     * recycling.
     */
    private static void setDisplayed(Drawable drawable, boolean isDisplayed) {

        // Layer drawables are walked recursively so every nested DisplayStateDrawable gets the
        // flag; other types and null are ignored.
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

    private void initialize() {
    }

    // 移除当前图片，使之前的图片标记为不再显示
    @Override
    protected void onDetachedFromWindow() {

        // Clearing through this class's setImageDrawable, not the base method, is what gives the
        // previous source drawable its not-displayed mark.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        // The caller's drawable is kept separately, since getDrawable() returns the masked
        // result, not the caller's drawable.
        Drawable previousDrawable = sourceDrawable;
        sourceDrawable = drawable;
        applyMask(drawable);
        // Both marks go to caller drawables; the composed bitmap is never marked.
        setDisplayed(drawable, true);
        setDisplayed(previousDrawable, false);
    }

    private void applyMask(Drawable drawable) {
        // Non-bitmap drawables, null, and bitmap drawables with no bitmap go to the base view
        // without masking.
        if (drawable instanceof BitmapDrawable && (((BitmapDrawable) drawable).getBitmap() != null)) {
            Bitmap original = ((BitmapDrawable) drawable)
                    .getBitmap().copy(Bitmap.Config.ARGB_8888, true);

            if (original == null) {
                super.setImageDrawable(drawable);
            } else {
                // Mask and border are decoded and copied again on every call and recycled once
                // drawn, so these fields hold them only during composition; the output takes the
                // mask resource's size.
                maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cd_mask).copy(Bitmap.Config.ARGB_8888, true);
                borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cd_border).copy(Bitmap.Config.ARGB_8888, true);
                int width = maskBitmap.getWidth();
                int height = maskBitmap.getHeight();
                int original_w = original.getWidth();
                int original_h = original.getHeight();
                // The picture is stretched to the mask's size; e.g. a 512x512 picture with a
                // 300x300 mask becomes 300x300.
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
                // The mask can be recycled right after drawing because the canvas already holds
                // its pixels for the SRC_OUT step.
                if(maskBitmap != null && !maskBitmap.isRecycled()){
                    maskBitmap.recycle();
                    maskBitmap = null;
                }
                // SRC_OUT keeps picture pixels only where the canvas, now holding the mask, is
                // transparent.
                canvas.drawBitmap(original, 0, 0, paint);
                paint.setXfermode(null);

                // The xfermode was cleared just before, so the border is drawn normally over the
                // masked picture.
                canvas.drawBitmap(borderBitmap,0 , 0, paint);
                if(borderBitmap != null && !borderBitmap.isRecycled()){
                    borderBitmap.recycle();
                    borderBitmap = null;
                }
                canvas.restore();
                Drawable resultDrawable = new BitmapDrawable(getResources(), result);
                super.setImageDrawable(resultDrawable);
            }
        } else {
            super.setImageDrawable(drawable);
        }
    }
}
