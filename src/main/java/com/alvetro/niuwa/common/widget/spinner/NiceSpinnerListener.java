/*
 * Callback base whose only required method is onItemSelected; every other hook has an empty body,
 * so a subclass overrides just the ones it needs.
 */
package com.alvetro.niuwa.common.widget.spinner;

/**
 * What a {@link NiceSpinner} tells about its drop-down. A picked row always comes through
 * onItemSelected; the others are there to be overridden as needed, under either spelling.
 */
public abstract class NiceSpinnerListener {

    /**
     * Receives the index in the list last given to setItems.
     */
    public abstract void onItemSelected(int position);

    public void onOpen() {
    }

    public void onOpened() {
    }

    public void onShow() {
    }

    public void onClose() {
    }

    public void onClosed() {
    }

    public void onDismiss() {
    }

    public void onDismissed() {
    }

    public void onReset() {
    }
}
