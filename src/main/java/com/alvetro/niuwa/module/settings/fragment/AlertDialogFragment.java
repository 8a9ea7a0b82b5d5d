/*
 * Shows a cancelable alert whose message is a string resource, with an optional alternate icon.
 * findOrCreateFragment stores the message and icon choice in static fields and returns any
 * instance already registered under FRAGMENT_TAG. show then adds that instance through a
 * transaction that tolerates state loss. onCreateDialog reads the static fields later, so the most
 * recent findOrCreateFragment call before the dialog is created decides what any instance
 * displays.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;

public class AlertDialogFragment extends DialogFragment {
    private static final String TAG = AlertDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = AlertDialogFragment.class.getCanonicalName();

    /**
     * True from show until onDismiss. It stops repeated show calls from adding the same instance
     * twice before the first commit attaches it.
     */
    private boolean isShowing = false;

    private TextView mAlterText;

    /**
     * Static, so it is shared by every instance and overwritten by each findOrCreateFragment call.
     */
    private static boolean changeAlertIcon;

    private static int alertResId;

    /**
     * Call this before the dialog is created, because onCreateDialog reads the statics written
     * here. They are written even when an existing fragment is returned.
     */
    public static AlertDialogFragment findOrCreateFragment(final FragmentManager fm, final int resId, boolean changeAlertIcon) {
        AlertDialogFragment.alertResId = resId;
        AlertDialogFragment.changeAlertIcon = changeAlertIcon;
        AlertDialogFragment dlg = (AlertDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (dlg == null) {
            dlg = new AlertDialogFragment();
        }

        return dlg;
    }


    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;

    }

    public void show(final FragmentManager fm) {
        try {
            final FragmentTransaction ft = fm.beginTransaction();
            // The add is skipped when the fragment is already added, but isShowing is still set,
            // so later calls also skip it. An IllegalStateException from the transaction is
            // swallowed, and isShowing then keeps its old value.
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException ex) {

        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Multiplying before dividing keeps precision: a 1080-pixel screen gives 1080 * 8 / 9 =
        // 960 pixels.
        int width = SystemUtils.getScreenWidth() * 8 / 9;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_layout, null);
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        mAlterText = (TextView) dialog.findViewById(R.id.alert_text);
        // alertResId must be a string resource id, because the int overload of setText resolves it
        // as a resource.
        mAlterText.setText(alertResId);
        // When the flag is false, the icon keeps whatever the layout defines.
        if (changeAlertIcon) {
            ImageView alertIcon = (ImageView) dialog.findViewById(R.id.alert_icon);
            alertIcon.setImageResource(R.drawable.icon_alert);
        }
        return dialog;
    }
}
