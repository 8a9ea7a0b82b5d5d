/*
 * Shows a dialog that offers to open the system settings, with a go-to-settings button and a
 * cancel button. Callers get it through getInstance, may set a PermissionSettingListener, and call
 * showDialog. Either button dismisses the dialog and then calls the listener's onDismissed, and
 * go-to-settings first launches the settings screen. There is no showing flag here, so isAdded
 * alone decides whether showDialog adds the fragment.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.R;

public class PermissionSettingDialog extends DialogFragment implements View.OnClickListener {

    private static final String SIMPLE_NAME = PermissionSettingDialog.class.getSimpleName();

    private static final String CANONICAL_NAME = PermissionSettingDialog.class.getCanonicalName();

    /**
     * Root view inflated in onCreateView. bindViews reads the buttons from it.
     */
    private View view;

    private PermissionSettingDialog.PermissionSettingListener listener;

    public static PermissionSettingDialog getInstance(FragmentManager fm) {
        PermissionSettingDialog fragment = (PermissionSettingDialog) fm.findFragmentByTag(CANONICAL_NAME);
        if (null == fragment) {
            fragment = new PermissionSettingDialog();
        }
        return fragment;
    }

    public void showDialog(FragmentManager fm) {
        if (fm != null) {
            try {
                FragmentTransaction ft = fm.beginTransaction();
                // Does nothing when fm is null or when the fragment is already added.
                if (!isAdded()) {
                    ft.add(this, CANONICAL_NAME);
                    ft.commitAllowingStateLoss();
                }
            } catch (IllegalStateException e) {
                // 有可能出现Can not perform this action after onSaveInstanceState异常
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_setting_permission, container);
        bindViews();
        return view;
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The back key and outside touches both close the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void bindViews() {
        TextView mCancel = (TextView) view.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        View mGoSetting = view.findViewById(R.id.go_setting);
        mGoSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_setting:
                // Opens the general system settings screen, not a page for this app.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                break;
            case R.id.cancel:
                // Cancel does nothing of its own and leaves the switch for the shared dismiss
                // below.
                break;

        }
        // Runs for every click routed here, so both buttons close the dialog before the listener
        // is told.
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Must be set before a button is clicked to be called. A null listener is skipped.
     */
    public void setPermissionListener(PermissionSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            try {
                Fragment fragment = fm.findFragmentByTag(CANONICAL_NAME);
                if (fragment != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    if (ft != null) {
                        ft.remove(fragment);
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * onDismissed fires only after a button click, not when back or an outside touch closes the
     * dialog.
     */
    public interface PermissionSettingListener {
        void onDismissed();
    }

}
