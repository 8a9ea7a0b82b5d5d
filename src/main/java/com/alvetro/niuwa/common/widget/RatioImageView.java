/*
 * A RoundedImageView that, after normal measurement, replaces its height with the measured width
 * times a ratio from the ratio attribute or setRatio; a ratio of zero or less leaves the parent's
 * size.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alvetro.niuwa.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class RatioImageView extends RoundedImageView {

    private float ratio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = ta.getFloat(R.styleable.RatioImageView_ratio, 0);
    }

    public RatioImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so the width is final; e.g. 360 wide at ratio 0.75 becomes
        // 270 tall.
        if (ratio > 0) {
            int width = getMeasuredWidth();
            int height = (int) (width * ratio);
            setMeasuredDimension(width, height);
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
