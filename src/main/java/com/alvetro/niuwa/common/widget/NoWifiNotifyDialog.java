/*
 * Wraps a plain Dialog built from the no-wifi notice layout, with confirm and cancel buttons,
 * rather than being a dialog itself. The constructor builds the whole view at once, so the setters
 * work before or after show. A button click dismisses the dialog and then reports the choice
 * through ActionCallback. Cancel and dismiss events from the inner Dialog are forwarded to the
 * optional listeners the caller sets.
 */
package com.alvetro.niuwa.common.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.alvetro.niuwa.R;

public class NoWifiNotifyDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {
    public static final String TAG = NoWifiNotifyDialog.class.getSimpleName();
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private Dialog dialog = null;
    private Button confirmButton;
    private Button cancelButton;
    private ActionCallback actionCallback;
    private Context context;

    public NoWifiNotifyDialog(Context mContext) {
        this.context = mContext;
        initViews(mContext);
    }

    @SuppressLint("InflateParams")
    private void initViews(Context mContext) {
        dialog = new Dialog(mContext, R.style.loading_dialog);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_none_wifi_notify, null);
        confirmButton = (Button) rootView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(rootView);
        // The back key and outside touches start out unable to cancel, so by default only the two
        // buttons close the dialog. onCancel is not reached unless setCancelable(true) is called
        // later.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setCancelListener(DialogInterface.OnCancelListener mCancelListener) {
        this.cancelListener = mCancelListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener mDismissListener) {
        this.dismissListener = mDismissListener;
    }

    /**
     * Affects only the back key. Outside touches stay blocked because the
     * setCanceledOnTouchOutside(false) from initViews is never undone.
     */
    public void setCancelable(boolean flag) {
        if (dialog != null) {
            dialog.setCancelable(flag);
        }
    }

    public void show() {
        // Any exception thrown while attaching the window is swallowed, for example when the host
        // activity is already finishing, so a failed show leaves no trace.
        try {
            // Skipping a dialog that is already visible makes repeated show calls harmless.
            if (dialog != null && !dialog.isShowing()) {
                if (context != null) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            // DO NOTHING
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // DO NOTHING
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

    @Override
    public void onClick(View v) {
        // Both buttons dismiss before notifying, so the callback runs with the dialog already
        // closing. Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.confirm:
                dismiss();
                if (actionCallback != null) {
                    actionCallback.onConfirm();
                }
                break;
            case R.id.cancel:
                dismiss();
                if (actionCallback != null) {
                    actionCallback.onCancel();
                }
                break;

            default:
                break;
        }
    }

    public void setActionCallback(ActionCallback actionCallBack) {
        this.actionCallback = actionCallBack;
    }

    public interface ActionCallback {
        void onConfirm();

        void onCancel();
    }
}
