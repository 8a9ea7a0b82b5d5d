/*
 * A ScrollView holding one TextView per padded item, each mItemHeight high, and measured to show
 * exactly 2*offset+1 rows. ScrollView does the scrolling itself. After the finger lifts, mSettle
 * waits briefly, rounds the scroll to a whole row and snaps there, and select recolours the rows
 * and tells the listener. Both the padding and the height read mOffset, so setOffset must be
 * called before setItems.
 */
package com.alvetro.niuwa.common.widget.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items with the chosen one in the middle row. It shows offset rows
 * above and below the middle, and the item list is padded with offset blank rows at each end so
 * that the first and last items can reach the middle. The listener gets the chosen row's index in
 * the padded list (the item's index plus offset) and its text.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int SELECTED_COLOR = Color.parseColor("#333333");
    private static final int NORMAL_COLOR = Color.parseColor("#BBBBBB");

    private final LinearLayout mContainer;
    private final List<String> mItems = new ArrayList<>();
    /**
     * Rows of padding at each end, which is also the number of rows shown on each side of the
     * middle.
     */
    private int mOffset = 1;
    private int mItemHeight;
    /**
     * An index into the padded mItems; the start value 1 matches the default offset.
     */
    private int mSelectedIndex = 1;
    private OnWheelViewListener mListener;

    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            // Guards the division below.
            if (mItemHeight == 0) {
                return;
            }
            // Row r at the top of the view puts padded index r + offset in the middle: with an
            // item height of 80 px, a scroll of 130 gives 1.625, rounded to 2, so the view snaps
            // to 160 and selects index 3 with offset 1.
            int row = Math.round(getScrollY() / (float) mItemHeight);
            smoothScrollTo(0, row * mItemHeight);
            select(row + mOffset);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
        // A fixed row height of 40 dp in pixels, shared by the rows, the snapping and the
        // measuring.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        mItems.addAll(items);
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        mContainer.removeAllViews();
        for (String item : mItems) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mContainer.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        }
        // Selects the first real item and reports it to the listener straight away.
        select(mOffset);
        requestLayout();
    }

    /**
     * Brings the item at this index of the list given to setItems to the middle row.
     */
    public void setSelection(int position) {
        // Clamps to the real items: 5 items with offset 1 make 7 entries, so the top row is at
        // most 7 - 2 - 1 = 4; an empty list clamps to 0, which select then rejects.
        final int row = Math.max(0, Math.min(position, mItems.size() - 2 * mOffset - 1));
        select(row + mOffset);
        // Posted rather than run now, so the scroll happens after the current work on the main
        // thread, such as laying out rows just added.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, row * mItemHeight);
            }
        });
    }

    private void select(int index) {
        // Padding rows can never be selected; such an index is ignored and the listener is not
        // called.
        if (index < mOffset || index >= mItems.size() - mOffset) {
            return;
        }
        mSelectedIndex = index;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            ((TextView) mContainer.getChildAt(i)).setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
        }
        if (mListener != null) {
            mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always rows times row height, whatever the parent offers: 40 dp with
        // offset 1 gives 120 dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only one settle is pending at a time; a new lift restarts the 150 ms wait.
            removeCallbacks(mSettle);
            postDelayed(mSettle, 150);
        }
        return handled;
    }
}
