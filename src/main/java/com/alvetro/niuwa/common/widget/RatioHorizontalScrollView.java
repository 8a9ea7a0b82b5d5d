/*
 * A HorizontalScrollView that, when a ratio is set, builds its height spec from the width spec
 * before the parent measures, so children are measured against the derived height. The ratio comes
 * from the RatioImageView styleable or setRatio, and -1 means none.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.alvetro.niuwa.R;

public class RatioHorizontalScrollView extends HorizontalScrollView {

    /**
     * -1 marks "no ratio"; any other value, including 0, is applied.
     */
    private float ratio = -1;

    public RatioHorizontalScrollView(Context context) {
        super(context);
    }

    public RatioHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = ta.getFloat(R.styleable.RatioImageView_ratio, -1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio != -1) {
            // Height uses the spec size, not a measured width, and copies the width spec's mode;
            // e.g. EXACTLY 400 at ratio 0.25 yields EXACTLY 100.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int height = (int) (width * ratio);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, widthMode));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
