/*
 * Wraps a full-screen Android Dialog that shows a payment-result message and an optional icon. The
 * dialog and its views are built once in the constructor and start out not cancelable. The dialog
 * reports cancel and dismiss to this wrapper, which forwards them to the listeners set by the
 * caller. show and dismiss act only when the dialog is not already in that state, and they swallow
 * any exception.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;

public class ConfirmPayResultDialog
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public static final String TAG = ConfirmPayResultDialog.class
            .getSimpleName();
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private Dialog dialog = null;
    private Context mContext;
    private TextView mPayResultDesc;
    private ImageView mIcon;

    public ConfirmPayResultDialog(Context context) {
        super();
        this.mContext = context;
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        View v = LayoutInflater.from(context).inflate(
                R.layout.layout_confirm_pay_result, null);

        mPayResultDesc = (TextView) v.findViewById(R.id.pay_result_desc);
        // The icon id is taken from a different R class than the layout's other ids.
        mIcon = (ImageView) v.findViewById(com.alvetro.sgqbniuwa.R.id.icon);

        // The wrapper itself is registered, not the caller's listeners, so listeners set later
        // through the setters are still reached through onCancel and onDismiss.
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(v);
        // By default neither the back key nor a tap outside the dialog closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Unlike setCancelable, this also changes whether a tap outside the dialog cancels it. It does
     * nothing if the dialog was never built.
     */
    public void enableCancel(boolean cancable) {
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(cancable);
        dialog.setCanceledOnTouchOutside(cancable);
    }

    public void showIcon() {
        if (mIcon != null) {
            mIcon.setVisibility(View.VISIBLE);
        }
    }

    public void hideIcon() {
        if (mIcon != null) {
            mIcon.setVisibility(View.GONE);
        }
    }

    public void setOnCancelListener(
            DialogInterface.OnCancelListener mOnCancelListener) {
        this.mOnCancelListener = mOnCancelListener;
    }

    public void setOnDismisslListener(
            DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    public void setCancelable(boolean flag) {
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(flag);
    }


    /**
     * Icon visibility is decided here from the current text: it is hidden when the trimmed
     * description equals the fixed message below and shown otherwise, which overrides any earlier
     * showIcon or hideIcon. Nothing is shown when mContext is null, and any exception is dropped
     * without telling the caller.
     */
    public void show() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                if (mContext != null) {
                    if (mPayResultDesc.getText().toString().trim().equals("正在确认购买结果,请耐心等待")) {
                        mIcon.setVisibility(View.GONE);
                    } else {
                        mIcon.setVisibility(View.VISIBLE);
                    }

                    dialog.show();
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Dismisses only a dialog that is showing, so repeated calls are harmless; any exception is
     * dropped.
     */
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null listener simply means the event is not forwarded.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    /**
     * Call this before show, because show reads this text to decide whether the icon is visible.
     */
    public void setPayResultDesc(String textStr) {
        if (mPayResultDesc != null) {
            mPayResultDesc.setText(textStr);
        }
    }
}
