/*
 * Shows a progress layout in a dialog that by default cannot be closed by the back key or an
 * outside touch, so it stays until dismiss is called. The dialog is created once in the
 * constructor. The wrapper listens to its cancel and dismiss events and forwards them to optional
 * caller listeners.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.alvetro.niuwa.R;

public class LoadingDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    public static final String TAG = LoadingDialog.class.getSimpleName();

    private Dialog dialog = null;
    private Context context;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public LoadingDialog(Context context) {
        this.context = context;
        createDialog(context);
    }

    @SuppressLint("InflateParams")
    private void createDialog(Context context) {
        dialog = new Dialog(context, R.style.loading_dialog);
        LayoutInflater inflator = LayoutInflater.from(context);
        View rootView = inflator.inflate(R.layout.layout_loadingprogress, null);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(rootView);
        // setCancelable(true) can later enable back-key cancel, which fires onCancel and then
        // onDismiss; outside touches stay disabled because this class offers no setter for them.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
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
     * The isShowing guard keeps a single dialog when show is called repeatedly during one load;
     * exceptions from Dialog.show are caught and dropped.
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
            // Does nothing when the dialog is not showing, so every completion path can call it
            // without checking first.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignore) {
            // TODO: handle exception
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires both after dismiss() and after a back-key cancel.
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
