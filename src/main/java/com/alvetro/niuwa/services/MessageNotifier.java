/*
 * Wraps one FloatingTip: start shows it, show replaces its message, and its dismissal is passed on
 * to the ServiceCallback given through setCallback. If setCallback was never called, the dismissal
 * is silently ignored.
 */
package com.alvetro.niuwa.services;

import android.content.Context;

/**
 * Shows the messages of {@link SystemMsgService} in one floating tip. When the tip goes away the
 * service is told, and its next message starts a new notifier.
 */
public class MessageNotifier implements FloatingTip.DismissListener {

    public interface ServiceCallback {
        void onMessageFinished();
    }

    private final FloatingTip mTip;
    private ServiceCallback mCallback;

    public MessageNotifier(Context context, CharSequence content) {
        mTip = new FloatingTip(context, content);
        mTip.setDismissListener(this);
    }

    /**
     * Must be set before the tip is dismissed, or the service is not told.
     */
    public void setCallback(ServiceCallback callback) {
        mCallback = callback;
    }

    public void start() {
        mTip.showPopup();
    }

    /**
     * Shows another message in the tip that is up.
     */
    public void show(CharSequence content) {
        mTip.showMessage(content);
    }

    @Override
    public void onDismiss() {
        if (mCallback != null) {
            mCallback.onMessageFinished();
        }
    }
}
