/*
 * Wraps an Android Dialog that shows the connect-us layout full screen and can be closed by the
 * back key or by a touch outside it. The constructor builds the dialog once. show and dismiss act
 * only when the dialog's showing state allows it. The wrapper registers itself as the dialog's
 * cancel and dismiss listener, so callers can attach or swap their own listeners at any time
 * afterwards.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.alvetro.niuwa.R;

public class ConnectUsDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    public static final String TAG = ConnectUsDialog.class.getSimpleName();

    /**
     * Assigned in the constructor, so it is non-null once the object exists; the null checks below
     * never skip work after construction.
     */
    private Dialog dialog = null;
    private Context context;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public ConnectUsDialog(Context context) {
        this.context = context;
        createDialog(context);
    }

    @SuppressLint("InflateParams")
    private void createDialog(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflator = LayoutInflater.from(context);
        View rootView = inflator.inflate(R.layout.layout_connect_us, null);

        // The fields are read when each event fires, not here, so listeners set after construction
        // still receive the events.
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /**
     * The isShowing guard keeps repeated calls from showing the dialog twice; an exception thrown
     * by Dialog.show is caught and dropped, so the caller sees no error.
     */
    public void show() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                if (context != null) {
                    dialog.show();
                }
            }
        } catch (Exception ignore) {
            // TODO: handle exception
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (Exception ignore) {
            // TODO: handle exception
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

}
