/*
 * Displays any bitmap drawable clipped by a small mask image and framed by a small border image.
 * It also tells display-state drawables whether they are on screen. setImageDrawable remembers the
 * caller's drawable, hands a composited copy to the ImageView, and flips the displayed flag on the
 * new and the previous drawable. Drawables that are not backed by a bitmap pass through unchanged.
 * Detaching from the window sets a null drawable, which clears the image and marks the last
 * drawable as no longer displayed.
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

/**
 * ImageView that draws a bitmap through a small round mask with a border, and tells
 * display-state drawables whether they are currently displayed.
 */
public class SmallRoundRecyclingImageView extends ImageView {
    @SuppressWarnings("unused")
    private static final String TAG = RoundRecyclingImageView.class.getSimpleName();

    private Paint paint;
    private WeakReference<Bitmap> cachedBitmap;
    private Bitmap maskBitmap;
    private Bitmap borderBitmap;
    private Drawable sourceDrawable;

    public SmallRoundRecyclingImageView(Context context) {
        super(context);
        init();
    }

    public SmallRoundRecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmallRoundRecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);

        super.onDetachedFromWindow();
    }

    /**
     * @see ImageView#setImageDrawable(Drawable)
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = sourceDrawable;
        // The caller's drawable is kept, not the composited copy, because only it can carry the
        // display state that applyDisplayedState updates.
        sourceDrawable = drawable;

        // Set the masked version of the new Drawable
        applyMaskAndBorder(drawable);

        // Notify new Drawable that it is being displayed
        applyDisplayedState(drawable, true);

        // Notify old Drawable so it is no longer being displayed
        applyDisplayedState(previousDrawable, false);
    }

    /**
     * The source bitmap is never changed. It is first copied to a mutable ARGB_8888 bitmap, so
     * recycling that copy later leaves the drawable's own bitmap intact.
     */
    private void applyMaskAndBorder(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.setImageDrawable(drawable);
            return;
        }
        // step1, 转化为RGBA_8888格式
        Bitmap original = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        // copy returns null when the conversion or the allocation fails. In that case the drawable
        // is shown unmasked.
        if (original == null) {
            super.setImageDrawable(drawable);
            return;
        }

        // step2, 解析对应资源
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cd_mask_small).copy(Bitmap.Config.ARGB_8888, true);
        borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cd_border_small).copy(Bitmap.Config.ARGB_8888, true);
        // step3, 统一所有资源的大小
        int width = maskBitmap.getWidth();
        int height = maskBitmap.getHeight();
        int original_w = original.getWidth();
        int original_h = original.getHeight();
        // The mask sets the output size. For example, a 300 by 200 thumbnail with a 96 by 96 mask
        // is stretched to 96 by 96, ignoring aspect ratio. The intermediate copy is recycled only
        // when a new bitmap was actually made.
        if (width != original_w || original_h != height) {
            Bitmap origin_New = Bitmap.createScaledBitmap(original, width, height, false);
            if (origin_New != original && original != null && !original.isRecycled()) {
                original.recycle();
            }
            original = origin_New;
        }
        // step 4, 蒙板、缩略图、边框 合成一个新图
        Bitmap newBtimap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBtimap);
        canvas.save();
        canvas.drawColor(Color.parseColor("#00fff000"));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        // With SRC_OUT, a drawn pixel keeps only the part of the source that falls where the
        // canvas is still transparent. The mask is drawn first onto the empty canvas. The picture
        // then survives only where the mask left the canvas transparent, and it clears the pixels
        // the mask covered.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // step5, 在画布上画出蒙板
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        // 释放蒙版
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        // step6, 在画布上画出原始图
        canvas.drawBitmap(original, 0, 0, paint);
        // Resetting the xfermode lets the border draw normally over the result, so it stays
        // visible on top of the clipped picture.
        paint.setXfermode(null);
        // step7, 在画布上画出边框
        canvas.drawBitmap(borderBitmap, 0, 0, paint);
        // 关闭
        if (borderBitmap != null && !borderBitmap.isRecycled()) {
            borderBitmap.recycle();
            borderBitmap = null;
        }
        canvas.restore();
        Drawable result = new BitmapDrawable(getResources(), newBtimap);
        super.setImageDrawable(result);
    }

    /**
     * Recurses into each layer of a LayerDrawable, so display-state drawables nested at any depth
     * are reached. Any other drawable, null included, is ignored.
     */
    private static void applyDisplayedState(Drawable drawable, boolean displayed) {
        if (drawable instanceof DisplayStateDrawable) {
            ((DisplayStateDrawable) drawable).setDisplayed(displayed);
        } else if (drawable instanceof LayerDrawable) {
            final LayerDrawable layerDrawable = (LayerDrawable) drawable;

            for (int i = 0, count = layerDrawable.getNumberOfLayers(); i < count; i++) {
                applyDisplayedState(layerDrawable.getDrawable(i), displayed);
            }
        }
    }
}
