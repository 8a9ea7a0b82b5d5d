/*
 * Shows a dialog with a numeric progress bar running from 0 to 100 while a download runs. Callers
 * get the instance with getInstance, show it with showDialog, then push updates with setProgress.
 * The back key and outside touches are blocked, so the dialog closes when code dismisses it. The
 * showing flag links showDialog and onDismiss, so a dismissed dialog can be shown again.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.numberprogress.NumberProgressBar;

public class DownloadProgressDialog extends DialogFragment {

    private static final String SIMPLE_NAME = DownloadProgressDialog.class.getSimpleName();
    private static final String CANONICAL_NAME = DownloadProgressDialog.class.getCanonicalName();

    private NumberProgressBar progressBar;


    public static DownloadProgressDialog getInstance(FragmentManager fm) {
        DownloadProgressDialog fragment = (DownloadProgressDialog) fm.findFragmentByTag(CANONICAL_NAME);
        if (null == fragment) {
            fragment = new DownloadProgressDialog();
        }
        return fragment;
    }

    /**
     * Cleared in onDismiss, which lets showDialog add the fragment again after a dismiss.
     */
    private boolean showing = false;

    public void showDialog(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            if (!showing && !isAdded()) {
                ft.add(this, CANONICAL_NAME);
                ft.commitAllowingStateLoss();
            }
            showing = true;
        } catch (IllegalStateException e) {

        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        final Dialog dlg = getDialog();
        // The dialog is sized to wrap its content in both directions, and sizing is skipped when
        // there is no dialog or window.
        if (dlg != null && dlg.getWindow() != null) {
            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dlg.getWindow().setLayout(width, height);
            // Consumes every back-key event, both down and up, so back never reaches the dialog.
            // Other keys pass through.
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_progress_dialog_fragment_layout, container);
        progressBar = (NumberProgressBar) view.findViewById(R.id.download_progress);
        // With a maximum of 100, callers pass a percentage: 90 of 200 bytes downloaded is passed
        // as 45.
        progressBar.setMax(100);
        return view;
    }

    public void setProgress(int progress) {
        // Updates only while the fragment is added and not hidden. Calls made before it is added
        // or after it is removed are dropped.
        if (isAdded() && !isHidden()) {
            progressBar.setProgress(progress);
        }
    }

}
