/*
 * Tracks one selected row index for a plain BaseAdapter and paints row backgrounds from it.
 */
package com.alvetro.niuwa.module.audio.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alvetro.niuwa.R;

/**
 * BaseAdapter counterpart of BaseSelectionAdapter for lists that are not backed by a cursor. It
 * keeps the selected position; until setSelectionPos is called it is INVALID_POSITION, so
 * subclasses fall back to matching the current channel by name.
 */
public abstract class BaseSelectionNormalAdapter extends BaseAdapter {

    /**
     * INVALID_POSITION never equals a real row index, so until a position is set changeItemBgColor
     * highlights no row.
     */
    protected int mSelectedPos = AdapterView.INVALID_POSITION;

    /**
     * Takes effect on rows bound after this call.
     */
    public void setSelectionPos(int pos) {
        mSelectedPos = pos;
    }

    /**
     * Highlights the row at the selected position and clears the others.
     */
    protected void changeItemBgColor(View view, int position) {
        // Both branches set a colour because rows are recycled: a view that was highlighted at its
        // old position must be cleared when it is bound elsewhere.
        view.setBackgroundColor(view.getResources().getColor(
                position == mSelectedPos ? R.color.row_highlight_color : R.color.transparent));
    }
}
