/*
 * Builds one equal-width text tab per page of a ViewPager inside a horizontal scroll view and
 * keeps the tab highlight in step with the pager. setViewPager must run first. It stores the
 * pager, registers one listener that restyles tabs when a page is selected and forwards every
 * event to mDelegateListener, then builds the tabs. notifyDataSetChanged rebuilds the tabs from
 * the adapter, and changeTabStyles is the only place colour and selected state are set.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager. A tab tap shows its page, and the tab of the
 * page shown is highlighted. Page changes are passed on to the listener given through
 * setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Text colour of the selected tab; NORMAL_COLOR is used for all the others.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#FF7043");
    private static final int NORMAL_COLOR = Color.parseColor("#757575");

    private final LinearLayout mTabsContainer;
    private ViewPager mPager;
    /**
     * Read on each event, so it may be set or replaced before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener mDelegateListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the container to the strip's width, so the weighted tabs share
        // that width instead of shrinking to their text.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Must be called before notifyDataSetChanged, which reads mPager.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDelegateListener != null) {
                    mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Tabs are restyled before the delegate hears of the change, so the delegate
                // already sees the new highlight.
                changeTabStyles(position);
                if (mDelegateListener != null) {
                    mDelegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegateListener != null) {
                    mDelegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegateListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so calling this again replaces the tabs instead of appending
        // to them.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // A pager with no adapter gives a count of zero, so the loop never touches the null
        // adapter.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab the same share; with four pages each takes
            // a quarter.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Highlights the pager's current page once the new tabs exist.
        changeTabStyles(mPager.getCurrentItem());
    }

    /**
     * Highlights the tab at position and resets the others.
     */
    public void changeTabStyles(int position) {
        // A position outside 0 to count-1 leaves every tab unselected; setSelected mirrors the
        // colour in the view's selected state.
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setSelected(selected);
        }
    }
}
