/*
 * Adds single-row highlighting to the support CursorAdapter. getView records the position being
 * drawn in mCurrentPos before delegating. Subclasses call this bindView first, so the row whose
 * position equals mSelectPos, set through setSelectionPos, gets the highlight colour and every
 * other tagged row goes transparent.
 */
package com.alvetro.niuwa.module.audio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;

public class BaseSelectionAdapter extends CursorAdapter {

    /**
     * Set through setSelectionPos; as an int field it starts at 0, which highlights the first row
     * until a position is set.
     */
    protected int mSelectPos;
    /**
     * Valid only because getView writes it just before CursorAdapter calls bindView for the same
     * row.
     */
    protected int mCurrentPos;

    public BaseSelectionAdapter(Context context, Cursor c) {
        super(context, c);
    }

    public BaseSelectionAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public BaseSelectionAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Returns no view; subclasses override this to supply the row layout and its holder tag.
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Views without a holder tag keep their background.
        if (view.getTag() != null) {
            if (mSelectPos == mCurrentPos) {
                view.setBackgroundColor(
                        mContext.getResources().getColor(R.color.row_highlight_color));
            } else {
                view.setBackgroundColor(
                        mContext.getResources().getColor(R.color.transparent));
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Must be set before super.getView, which moves the cursor and calls bindView, where the
        // comparison reads this value.
        mCurrentPos = position;
        View view = super.getView(position, convertView, parent);
        return view;
    }

    public void setSelectionPos(int pos) {
        mSelectPos = pos;
    }
}
