/*
 * A RelativeLayout whose height spec is built from the width spec times a ratio before measuring,
 * so children are laid out against the derived height; with the default -1 it measures normally.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;

public class RatioRelativeLayout extends RelativeLayout {

    private float ratio = -1;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = ta.getFloat(R.styleable.RatioImageView_ratio, -1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio != -1) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // The mode is copied from the width spec, so an AT_MOST width gives an AT_MOST height
            // bound; e.g. AT_MOST 500 at ratio 1.2 becomes AT_MOST 600.
            int height = (int) (width * ratio);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, widthMode));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Only stored; the new ratio applies the next time the view is measured.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
