/*
 * Builds Android dialogs from plain strings, HTML, custom views or string resource ids. The
 * resource-id and mixed variants resolve ids through the Context and then delegate to the
 * string-based methods. The builder methods return an AlertDialog.Builder that the caller can
 * still configure. createDismissDialog shows a one-button dialog immediately. showConfirmDialog
 * inflates a custom full-screen-styled layout and reports which button was pressed through
 * ConfirmListener.
 */
package com.alvetro.niuwa.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvetro.niuwa.R;

/**
 * Dialog工具类,简化创建Dialog
 */
public class DialogUtils {
    /**
     * A null title or message is left unset, so the built dialog simply has no title or no message
     * area.
     */
    public static AlertDialog.Builder createMessageDialogBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (message != null)
            builder.setMessage(message);

        if (title != null)
            builder.setTitle(title);
        return builder;
    }

    public static AlertDialog.Builder createHtmlDialogBuilder(Context context, String title, String message, int flags) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The message is parsed as HTML before being set, so markup such as bold tags is rendered
        // rather than shown literally.
        if (message != null)
            builder.setMessage(Html.fromHtml(message));

        if (title != null)
            builder.setTitle(title);
        return builder;
    }


    public static AlertDialog.Builder createViewDialogBuilder(Context context, int title, View contentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (contentView != null)
            builder.setView(contentView);

        // Only positive ids are treated as resources; 0 or a negative value leaves the dialog
        // without a title.
        if (title > 0)
            builder.setTitle(title);
        return builder;
    }

    public static AlertDialog.Builder createResDialogBuilder(Context context, int title, int message) {
        // Non-positive ids become null, which createMessageDialogBuilder then skips, so passing 0
        // for the message yields a title-only dialog.
        String titleStr = title > 0 ? (context.getResources().getString(title)) : null;
        String messageStr = message > 0 ? (context.getResources().getString(message)) : null;
        return createMessageDialogBuilder(context, titleStr, messageStr);
    }


    public static Dialog createSimpleDialog(Context context, String title, String des) {
        // Passes no button text and no dismiss listener, so the dialog is closed by back press or
        // an outside touch.
        return createDismissDialog(context, title, des, null, null);
    }


    public static Dialog createSimpleDialogRes(Context context, int title, int des) {
        // Unlike createResDialogBuilder, there is no positive-id guard here, so both ids must
        // resolve to strings.
        return createSimpleDialog(context, context.getString(title), context.getString(des));
    }


    public static Dialog createDismissDialogRes(Context context, int title, int des, int btn,
                                                DialogInterface.OnDismissListener dismissListener) {
        return createDismissDialog(context, context.getString(title), context.getString(des),
                context.getString(btn), dismissListener);
    }


    public static Dialog createDismissDialog(Context context, String title, String des, String btn,
                                             DialogInterface.OnDismissListener dismissListener) {
        // The dialog is already showing when this method returns, because builder.show() both
        // creates and displays it. The dismiss listener is attached afterwards on the live dialog,
        // and the positive button is given no click listener, so tapping it only closes the
        // dialog.
        AlertDialog.Builder builder = createMessageDialogBuilder(context, title, des);
        builder.setCancelable(true);
        builder.setPositiveButton(btn, null);
        Dialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }


    /**
     * Callback for showConfirmDialog; exactly one of the two methods runs per button press, after
     * the dialog has been dismissed.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();

    }


    public static Dialog showConfirmDialogRes(Context context, @StringRes int contentId, int posBtnresid,
                                              int negBtnresid, final ConfirmListener confirmListener) {
        return showConfirmDialog(context, context.getString(contentId), context.getString(posBtnresid),
                context.getString(negBtnresid), confirmListener);
    }


    public static Dialog showConfirmDialogMixed(Context context, String content, int posBtnresid, int negBtnresid,
                                                final ConfirmListener confirmListener) {
        return showConfirmDialog(context, content, context.getString(posBtnresid),
                context.getString(negBtnresid), confirmListener);
    }


    public static Dialog showConfirmDialog(Context context, String content, final String posBtn, final String negBtn,
                                           final ConfirmListener confirmListener) {
        // The dialog is returned without show() being called, so the caller must show it.
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.update_dialog);
        // Multiplying before dividing keeps integer precision: for a 1080-pixel-wide screen this
        // gives 1080 * 9 / 10 = 972 pixels.
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);// 调整dialog背景大小
        // Back press and outside touches are both disabled, so the dialog can only close through
        // the cancel or confirm buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        ((TextView) dialog.findViewById(R.id.alert_text)).setText(content);

        // An empty or null label hides that button entirely, which lets a caller show a
        // single-button dialog.
        if (TextUtils.isEmpty(negBtn)) {
            dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
        } else {
            ((Button) dialog.findViewById(R.id.cancel)).setText(negBtn);
        }

        if (TextUtils.isEmpty(posBtn)) {
            dialog.findViewById(R.id.confirm).setVisibility(View.GONE);
        } else {
            ((Button) dialog.findViewById(R.id.confirm)).setText(posBtn);
        }

        // One shared listener distinguishes the buttons by view id. It dismisses first and then
        // notifies, so a callback that opens another dialog does not stack it under this one.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        dialog.dismiss();
                        if (confirmListener != null)
                            confirmListener.onCancel();
                        break;
                    case R.id.confirm:
                        dialog.dismiss();
                        if (confirmListener != null)
                            confirmListener.onConfirm();
                        break;
                }
            }
        };

        dialog.findViewById(R.id.cancel).setOnClickListener(listener);
        dialog.findViewById(R.id.confirm).setOnClickListener(listener);
        return dialog;
    }

}
