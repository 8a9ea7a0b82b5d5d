/*
 * Draws one equal-width cell per pager page with its title centred, and a bar under the current
 * cell, reading the adapter on every onDraw. setViewPager registers the view as a page-change
 * listener so onPageSelected can move mCurrentPage and redraw. Scroll offsets are ignored, so the
 * bar jumps between cells rather than sliding. A tap maps its x position to a cell and asks the
 * pager for that page, and the change comes back through onPageSelected.
 */
package com.alvetro.niuwa.common.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The titles of a pager's pages side by side, the current one in the selected colour and
 * underlined by the footer indicator above a footer line across the width. Tapping a title opens
 * its page unless that is turned off.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paints both the full-width footer line and the current page's bar, so the two share
     * setFooterColor.
     */
    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These colours are set on mTextPaint title by title while drawing.
     */
    private int mTextColor = Color.GRAY;
    private int mSelectedColor = Color.BLACK;
    private float mFooterLineHeight;
    private float mFooterIndicatorHeight;
    /**
     * When off, onTouchEvent returns false, so touches are left to other views.
     */
    private boolean mScrollEnable = true;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mFooterLineHeight = density;
        mFooterIndicatorHeight = 2 * density;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    public void setFooterColor(int color) {
        mFooterPaint.setColor(color);
        invalidate();
    }

    public void setFooterLineHeight(float height) {
        mFooterLineHeight = height;
        invalidate();
    }

    public void setFooterIndicatorHeight(float height) {
        mFooterIndicatorHeight = height;
        invalidate();
    }

    public void setScrollEnable(boolean enable) {
        mScrollEnable = enable;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Starts from the pager's current page, because onPageSelected reports only later changes.
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    private CharSequence getTitle(PagerAdapter adapter, int position) {
        // An IndicatorPagerAdapter's getResStr takes priority over the standard getPageTitle.
        if (adapter instanceof IndicatorPagerAdapter) {
            return ((IndicatorPagerAdapter) adapter).getResStr(position);
        }
        CharSequence title = adapter.getPageTitle(position);
        // A null title becomes empty because onDraw calls length() on it.
        return title != null ? title : "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        int height = getHeight();
        // The footer line is drawn even when there is no pager or no pages.
        canvas.drawRect(0, height - mFooterLineHeight, getWidth(), height, mFooterPaint);
        if (count == 0) {
            return;
        }
        float cell = getWidth() / (float) count;
        // Centres the text in the height above the bar: height 48 and bar 4 give a centre of 22,
        // and with ascent -14 and descent 4 the baseline moves down 5 to 27.
        float textY = (height - mFooterIndicatorHeight) / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = 0; i < count; i++) {
            mTextPaint.setColor(i == mCurrentPage ? mSelectedColor : mTextColor);
            CharSequence title = getTitle(adapter, i);
            canvas.drawText(title, 0, title.length(), cell * i + cell / 2, textY, mTextPaint);
        }
        // The bar spans the current cell, so a cell of 100 on page 1 runs from x 100 to 200.
        canvas.drawRect(cell * mCurrentPage, height - mFooterIndicatorHeight, cell * (mCurrentPage + 1), height, mFooterPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mScrollEnable || mViewPager == null || mViewPager.getAdapter() == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int count = mViewPager.getAdapter().getCount();
            if (count > 0 && getWidth() > 0) {
                // Maps x to a cell: width 300, 3 pages and x 250 give 750/300 = 2.5, cast to 2;
                // min keeps an x equal to the width inside the last cell.
                mViewPager.setCurrentItem(Math.min(count - 1, (int) (event.getX() * count / getWidth())));
            }
        }
        // Returning true for the down event is what brings the later up event here.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
