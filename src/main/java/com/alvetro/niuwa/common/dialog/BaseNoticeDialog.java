/*
 * Base for the notice dialogs: a no-title dialog fragment with one message line and a confirm and
 * a cancel button. Subclasses supply the message resource through getMessageText and their own
 * showDialog, and the button labels default to shared strings. Subclasses set the showing flag
 * when they add the fragment, and onDismiss clears it. Set the listeners before the dialog is
 * built, because onCreateView reads the click listener and onStart reads the cancel listener only
 * at those points.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;

public abstract class BaseNoticeDialog extends DialogFragment {

    /**
     * True from the moment a subclass adds the fragment until onDismiss. Subclasses check it to
     * avoid adding a second copy.
     */
    protected boolean showing = false;
    /**
     * Read only in onStart, so a change made after the dialog has started applies on the next
     * start.
     */
    protected boolean canceledOnTouchOutside = true;
    protected TextView alertText;
    protected TextView confirmButton;
    protected TextView cancelButton;

    public void setCanceledOnTouchOutside(boolean canceled) {
        this.canceledOnTouchOutside = canceled;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        int width;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Portrait uses 90% of the screen width and landscape uses 80% of the screen height. For
        // example, a portrait screen 1080 px wide gives 1080 * 9 / 10 = 972 px, and the integer
        // division drops any fraction.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = SystemUtils.getScreenWidth() * 9 / 10;
        } else {
            width = SystemUtils.getScreenHeight() * 4 / 5;
        }

        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        getDialog().setOnCancelListener(cancelListener);

    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.FullScreenDialog;
        return dialog;
    }

    public abstract void showDialog(FragmentManager fm);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_none_wifi_notify, container);
        alertText = (TextView) view.findViewById(R.id.alert_text);
        alertText.setText(getMessageText());
        confirmButton = (TextView) view.findViewById(R.id.confirm);
        confirmButton.setText(getConfirmText());
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        cancelButton.setText(getCancelText());
        // Both buttons share one listener, which must tell them apart by view id. With no listener
        // set, the buttons get no click handler.
        if (clickListener != null) {
            view.findViewById(R.id.confirm).setOnClickListener(clickListener);
            view.findViewById(R.id.cancel).setOnClickListener(clickListener);
        }
        return view;
    }


    private View.OnClickListener clickListener;

    public void setButtonClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private DialogInterface.OnCancelListener cancelListener;

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Returns a string resource id, which onCreateView puts into the message view.
     */
    abstract protected int getMessageText();

    protected int getConfirmText() {
        return R.string.confirm;
    }

    protected int getCancelText() {
        return R.string.cancel;
    }
}
