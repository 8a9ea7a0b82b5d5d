/*
 * Shows a prompt about recording permission in a full-screen dialog that, by default, the back key
 * and outside touches cannot close. Its confirm button is reported through ClickListener, and the
 * caller decides when to call dismiss. The dialog is built once in the constructor. Cancel and
 * dismiss events are forwarded to caller listeners, and isShowing lets callers check the state
 * before showing it again.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.alvetro.niuwa.R;

/**
 * 录音权限提示弹框
 */

public class RecordPermissionDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, View.OnClickListener {
    private Dialog dialog = null;
    private Context context;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public ClickListener clickListener;

    public RecordPermissionDialog(Context context) {
        this.context = context;
        createDialog(context);
    }

    @SuppressLint("InflateParams")
    private void createDialog(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_record_permission, null);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);

        // The layout must contain confirm_btn, because the click listener is attached without a
        // null check.
        rootView.findViewById(R.id.confirm_btn).setOnClickListener(this);

        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        // Not cancelable by default; setCancelable or setDismissible can turn cancelling on.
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
            // Does nothing when the dialog is not showing; exceptions from Dialog.dismiss are
            // caught and dropped.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignore) {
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
        final int id = v.getId();
        switch (id) {
            case R.id.confirm_btn:
                // A click does not close the dialog; the listener has to call dismiss if the
                // prompt should go away.
                if (clickListener != null) {
                    clickListener.onBtnClick();
                }
                break;
        }
    }

    public boolean isShowing() {
        // Reports false rather than failing when no dialog exists.
        return dialog != null ? dialog.isShowing() : false;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Switches back-key cancel and outside-touch cancel together; setCancelable changes only the
     * back key.
     */
    public void setDismissible(boolean canDismiss) {
        if (dialog != null) {
            dialog.setCancelable(canDismiss);
            dialog.setCanceledOnTouchOutside(canDismiss);
        }
    }

    // 按钮点击处理
    public interface ClickListener {
        void onBtnClick();
    }
}
