/*
 * Draws one dot per adapter page, evenly spaced and centred, and fills the dot at mCurrentPage.
 * setViewPager registers the view on the pager, and onPageSelected updates mCurrentPage. Every
 * pager callback is passed on to an optional listener, so callers can also hear page events
 * through setOnPageChangeListener.
 */
package com.alvetro.niuwa.common.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page of a pager, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius of 3 dp, converted to pixels with the screen density.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // A 1 dp outline for the dots that are not current.
        mStrokePaint.setStrokeWidth(density);
        mStrokePaint.setColor(Color.parseColor("#BBBBBB"));
        mFillPaint.setColor(Color.parseColor("#2FCA89"));
    }

    public void setFillColor(int fillColor) {
        mFillPaint.setColor(fillColor);
        invalidate();
    }

    public void setViewPager(ViewPager viewPager, int initialPosition) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Set here as well, so the right dot is filled even when no onPageSelected follows.
        mCurrentPage = initialPosition;
        mViewPager.setCurrentItem(initialPosition);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        // The page count is read from the adapter on every draw, so a changed count shows at the
        // next redraw.
        int count = mViewPager.getAdapter().getCount();
        float step = mRadius * 4;
        // Starts the row so that it is centred: width 300 px and radius 6 px give a step of 24,
        // and 5 pages put x at 102, with dots at 102, 126, 150, 174 and 198.
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, mRadius, i == mCurrentPage ? mFillPaint : mStrokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a settled page selection moves the filled dot; scroll offsets are forwarded but not
        // drawn.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
