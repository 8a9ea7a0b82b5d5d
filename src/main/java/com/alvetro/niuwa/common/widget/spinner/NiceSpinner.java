/*
 * Keeps its own copy of the choices and, on each tap, builds a modal ListPopupWindow anchored to
 * itself from that copy. The view is its own click, row-click and dismiss listener. A tap opens
 * the popup, a picked row sets the text and closes the popup, and the dismiss callback clears
 * mPopup. Each step is reported to an optional NiceSpinnerListener.
 */
package com.alvetro.niuwa.common.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text that opens a drop-down list of choices when tapped; a picked choice becomes the text and
 * goes to the listener.
 */
public class NiceSpinner extends TextView implements View.OnClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    /**
     * Filled from the list passed to setItems, so later changes to the caller's list do not reach
     * the popup.
     */
    private final List<String> mItems = new ArrayList<>();
    private NiceSpinnerListener mListener;
    /**
     * Set while a popup is open and cleared when it is dismissed.
     */
    private ListPopupWindow mPopup;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setListener(NiceSpinnerListener listener) {
        mListener = listener;
    }

    public void setItems(List<String> items, int selectedIndex) {
        mItems.clear();
        mItems.addAll(items);
        // An index outside the list leaves the current text as it is, but the listener still gets
        // onReset.
        if (selectedIndex >= 0 && selectedIndex < mItems.size()) {
            setText(mItems.get(selectedIndex));
        }
        if (mListener != null) {
            mListener.onReset();
        }
    }

    public void setDataSource(List<String> items, int selectedIndex) {
        setItems(items, selectedIndex);
    }

    @Override
    public void onClick(View v) {
        // With no choices, a tap opens nothing and the listener hears nothing.
        if (mItems.isEmpty()) {
            return;
        }
        // A fresh popup on every tap picks up the current mItems.
        mPopup = new ListPopupWindow(getContext());
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        mPopup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mItems));
        mPopup.setOnItemClickListener(this);
        mPopup.setOnDismissListener(this);
        mPopup.show();
        if (mListener != null) {
            // All three open callbacks fire together, right after show.
            mListener.onOpen();
            mListener.onOpened();
            mListener.onShow();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mItems directly because the adapter shows mItems in order with no
        // header rows.
        setText(mItems.get(position));
        if (mPopup != null) {
            mPopup.dismiss();
        }
        if (mListener != null) {
            mListener.onItemSelected(position);
            mListener.onClose();
            mListener.onClosed();
        }
    }

    @Override
    public void onDismiss() {
        // Runs for every way the popup closes, so a user who closes it without choosing causes
        // onDismiss and onDismissed but no onItemSelected.
        mPopup = null;
        if (mListener != null) {
            mListener.onDismiss();
            mListener.onDismissed();
        }
    }
}
