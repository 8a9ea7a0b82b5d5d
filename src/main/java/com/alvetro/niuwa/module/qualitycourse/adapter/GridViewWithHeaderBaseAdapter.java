/*
 * Maps the ListView's rows onto a subclass's flat item list. getCount rounds the item count up to
 * whole rows. getView builds or reuses a horizontal LinearLayout of mNumColumns equal-weight
 * FrameLayouts and asks getItemView for the item at row * columns + column. Each cell hands its
 * current child back as convertView, so item views are recycled per cell. Changing the column
 * count or the row padding calls notifyDataSetChanged so the rows are bound again.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Shows the items of a subclass as a grid inside a ListView (so the list keeps its headers): each
 * list row holds getNumColumns() cells, and the last row leaves its unused cells empty. A tap on
 * a cell reaches the GridItemClickListener with the item's index.
 */
public abstract class GridViewWithHeaderBaseAdapter extends BaseAdapter {

    public interface GridItemClickListener {
        void onGridItemClicked(View v, int position, long itemId);
    }

    protected Context mContext;
    /**
     * This is never below 1, as setNumColumns enforces, because getCount and relayoutItemView
     * divide by it.
     */
    private int mNumColumns = 1;
    private int mRowPadding;
    private GridItemClickListener mGridItemClickListener;

    public GridViewWithHeaderBaseAdapter(Context context) {
        mContext = context;
    }

    /** The number of items, which the rows are made from. */
    public abstract int getItemCount();

    /** The view of one item, as getView of a plain adapter. */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    public void setNumColumns(int numColumns) {
        mNumColumns = Math.max(1, numColumns);
        notifyDataSetChanged();
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    /** Space below each row, in pixels. */
    public void setRowPadding(int rowPadding) {
        mRowPadding = rowPadding;
        notifyDataSetChanged();
    }

    public void setOnGridClickListener(GridItemClickListener listener) {
        mGridItemClickListener = listener;
    }

    /**
     * Called for every row with the cell of its first column and, when there is more than one
     * column, the cell of its last column. Subclasses pad the cells here.
     */
    protected void setPaddingAndMargin(View leftView, View rightView, int culumn) {
    }

    /**
     * Sizes an item's image to its column: the height is three quarters of the column width.
     */
    public void relayoutItemView(View view) {
        // The width comes from the screen, not the list, so any padding around the list is not
        // subtracted. On a screen 1080 pixels wide with 2 columns, a column is 540 pixels and the
        // height is 405.
        int columnWidth = mContext.getResources().getDisplayMetrics().widthPixels / mNumColumns;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view without layout params gets new ones with a MATCH_PARENT width; only the height is
        // computed.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = columnWidth * 3 / 4;
        view.setLayoutParams(lp);
    }

    @Override
    public int getCount() {
        // This is ceiling division: 7 items in 3 columns make (7 + 2) / 3 = 3 rows, and 0 items
        // make 0 rows.
        return (getItemCount() + mNumColumns - 1) / mNumColumns;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView;
        // A recycled row is reused only if its cell count matches the current column count. Rows
        // from before a setNumColumns change fail this check and are rebuilt.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == mNumColumns) {
            rowView = (LinearLayout) convertView;
        } else {
            rowView = new LinearLayout(mContext);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < mNumColumns; i++) {
                // A width of 0 with weight 1 splits the row's width evenly between the cells.
                rowView.addView(new FrameLayout(mContext),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        rowView.setPadding(0, 0, 0, mRowPadding);
        int count = getItemCount();
        for (int column = 0; column < mNumColumns; column++) {
            final FrameLayout cell = (FrameLayout) rowView.getChildAt(column);
            final int index = row * mNumColumns + column;
            // Cells past the last item stay in the row as INVISIBLE, which keeps the other cells
            // at their width. They also lose their listener, so a tap on the gap reports nothing.
            // With 7 items in 3 columns, the third row shows index 6 and hides two cells.
            if (index >= count) {
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
            final View item = getItemView(index, old, cell);
            // A new view from getItemView replaces the old child. A returned convertView is left
            // in place and keeps its layout params.
            if (item != old) {
                cell.removeAllViews();
                cell.addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The listener is set again on every bind, so a recycled cell reports the index it
            // shows now.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGridItemClickListener != null) {
                        // getItemId receives the item index, not the row position that the
                        // ListView uses.
                        mGridItemClickListener.onGridItemClicked(item, index, getItemId(index));
                    }
                }
            });
        }
        // Only the first and last cells are passed. With a single column, the right-hand cell is
        // null.
        setPaddingAndMargin(rowView.getChildAt(0), mNumColumns > 1 ? rowView.getChildAt(mNumColumns - 1) : null, mNumColumns);
        return rowView;
    }
}
