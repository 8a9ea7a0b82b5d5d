/*
 * Shows a blocking dialog with a fixed progress layout while work runs. It offers no way to update
 * its content. Callers use getInstance and showDialog and dismiss it from code. Outside touches
 * are ignored, and the back key is passed to the hosting activity's onBackPressed rather than
 * closing the dialog, so the activity decides what back does. The showing flag is set in
 * showDialog and cleared in onDismiss.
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

public class ProgressDialogFragment extends DialogFragment {

    private static final String SIMPLE_NAME = ProgressDialogFragment.class.getSimpleName();
    private static final String CANONICAL_NAME = ProgressDialogFragment.class.getCanonicalName();

    public static ProgressDialogFragment getInstance(FragmentManager fm) {
        ProgressDialogFragment fragment = (ProgressDialogFragment) fm.findFragmentByTag(CANONICAL_NAME);
        if (null == fragment) {
            fragment = new ProgressDialogFragment();
        }
        return fragment;
    }

    private boolean showing = false;

    public void showDialog(FragmentManager fm) {
        // A null fm is ignored. While showing is true, a second add is skipped even before the
        // first commit runs.
        if (fm != null) {
            try {
                FragmentTransaction ft = fm.beginTransaction();
                if (!showing && !isAdded()) {
                    ft.add(this, CANONICAL_NAME);
                    ft.commitAllowingStateLoss();
                }
                showing = true;
            } catch (IllegalStateException e) {
                // 有可能出现Can not perform this action after onSaveInstanceState异常
            }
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
        // Sized to wrap its content in both directions.
        if (dlg != null && dlg.getWindow() != null) {
            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dlg.getWindow().setLayout(width, height);
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Every back event is consumed. Only the up event is forwarded to the
                    // activity, so one press calls onBackPressed once and not once each for down
                    // and up.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // getActivity returns null once the fragment is detached, and the forward
                        // is skipped then.
                        if (getActivity() != null && event.getAction() == KeyEvent.ACTION_UP) {
                            getActivity().onBackPressed();
                        }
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
        // Together with the key listener, neither the back key nor outside touches close the
        // dialog itself.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout has no views that this class reads, so nothing is bound.
        View view = inflater.inflate(R.layout.progress_dialog_fragment_layout, container);
        return view;
    }
}
