/*
 * Arranges children in rows that wrap. onMeasure and onLayout make the same pass over the visible
 * children: each child's width plus its margins moves x along, and a child that would pass the
 * right edge starts a new row below the tallest child of the current one. Margins come from
 * MarginLayoutParams, and the layout-params overrides make every child carry them. Children marked
 * GONE take no space in either pass.
 */
package com.alvetro.niuwa.common.widget.autolinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next one does not fit.
 */
public class AutoLinearLayout extends ViewGroup {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The room left for row contents once the horizontal padding is taken off.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Under UNSPECIFIED the given size means nothing, so no wrapping happens and every child
        // stays on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Nothing is counted as already used, so each child may be measured as wide as the
            // whole layout.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int childWidth = child.getMeasuredWidth() + horizontalMargins(child);
            int childHeight = child.getMeasuredHeight() + verticalMargins(child);
            // The x > 0 test puts a child wider than the row on a row of its own, with no empty
            // row before it. Example: with maxWidth 300 and three children 120 wide, x goes 120,
            // then 240, then 240 + 120 > 300, so the third child starts row two.
            if (bounded && x > 0 && x + childWidth > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += childWidth;
            // Tracks the widest row so far, which becomes the content width.
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // The last row's height is added here, because the loop adds a row's height only when the
        // next row begins.
        height += rowHeight;
        // resolveSize keeps the wanted size within an AT_MOST limit and replaces it under EXACTLY.
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit in the view's own coordinates, because children are placed relative to
        // this view.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = marginsOf(child);
            int childWidth = child.getMeasuredWidth() + horizontalMargins(child);
            // Same wrap rule as onMeasure, but against the final laid-out width, so the rows match
            // the measured ones when that width equals the measured width.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // Margins push the child in from its slot. The slot itself is the measured width plus
            // both margins, as in onMeasure.
            int left = x + (lp != null ? lp.leftMargin : 0);
            int top = y + (lp != null ? lp.topMargin : 0);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + verticalMargins(child));
        }
    }

    /**
     * Returns null for a child with plain LayoutParams, and the margin helpers then count zero.
     */
    private static MarginLayoutParams marginsOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof MarginLayoutParams ? (MarginLayoutParams) lp : null;
    }

    private static int horizontalMargins(View child) {
        MarginLayoutParams lp = marginsOf(child);
        return lp != null ? lp.leftMargin + lp.rightMargin : 0;
    }

    private static int verticalMargins(View child) {
        MarginLayoutParams lp = marginsOf(child);
        return lp != null ? lp.topMargin + lp.bottomMargin : 0;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    /**
     * Returning false for plain params makes the framework convert them through
     * generateLayoutParams(LayoutParams) when a child is added.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
