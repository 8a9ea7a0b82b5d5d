/*
 * A CircleImageView whose height is set to its measured width times a ratio, read from the
 * RatioImageView styleable or given through setRatio; a ratio of zero or less keeps the parent's
 * measurement.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alvetro.niuwa.R;

public class RadioCircleImageView extends CircleImageView {
    private float ratio;

    public RadioCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = ta.getFloat(R.styleable.RatioImageView_ratio, 0);
    }

    public RadioCircleImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            // E.g. width 300 at ratio 0.5 gives height 150; the cast drops any fraction.
            int height = (int) (width * ratio);
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Takes effect on the next measure pass; nothing here requests a new layout.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
