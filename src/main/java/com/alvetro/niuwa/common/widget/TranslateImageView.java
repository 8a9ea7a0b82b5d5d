/*
 * Pans the picture with an outside scroll position. setCalculateX gives the full scroll range,
 * setTranslate gives the current position, and each of them redraws. onDraw turns the position
 * into a horizontal shift and draws the picture a second time to fill the gap that the shift
 * opens.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A background that pans as a long horizontal list scrolls over it: across the list's whole
 * scroll width (setCalculateX) the picture moves by its own width, drawn twice side by side so
 * that it wraps round.
 */
public class TranslateImageView extends ImageView {

    private int mCalculateX;
    private int mTranslate;

    public TranslateImageView(Context context) {
        super(context);
    }

    public TranslateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCalculateX(int calculateX) {
        mCalculateX = calculateX;
        invalidate();
    }

    public void setTranslate(int scrollX) {
        mTranslate = scrollX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // Without a scroll range, or before layout, there is nothing to scale by. The picture
        // draws once, unmoved, which also avoids a division by zero.
        if (mCalculateX <= 0 || width == 0) {
            super.onDraw(canvas);
            return;
        }
        // Turns the scroll position into picture widths and wraps it. With width 400 and range
        // 1200, a scroll of 900 gives 300, and a scroll of 1500 gives 500 % 400 = 100. The long
        // cast keeps the product from overflowing.
        float offset = ((long) mTranslate * width / mCalculateX) % width;
        canvas.save();
        canvas.translate(-offset, 0);
        super.onDraw(canvas);
        // The second copy sits one width further right and covers the strip that the shift left
        // empty.
        canvas.translate(width, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
