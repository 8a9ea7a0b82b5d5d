/*
 * Shows a full-width bottom dialog where the user types a floor number to jump to. The caller gets
 * the instance from findOrCreateFragment, sets the SortListener and the total floor count, and
 * then calls show. Confirming parses the input and calls onJumpFlr, sending 0 for input that does
 * not parse, and any click on a wired view closes the dialog. The isShowing flag, cleared in
 * onDismiss, stops the same instance from being added twice.
 */
package com.alvetro.niuwa.module.forum.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.module.forum.detail.listener.SortListener;

public class ForumJumpFlrDlg extends DialogFragment {

    private static final String TAG = ForumJumpFlrDlg.class.getSimpleName();

    private EditText jumpEditText;

    private SortListener listener;

    private int totalFlr;

    private static final String FRAGMENT_TAG = ForumJumpFlrDlg.class.getCanonicalName();

    /**
     * Reuses the instance registered under FRAGMENT_TAG, if there is one, so repeated taps share
     * one dialog.
     */
    public static ForumJumpFlrDlg findOrCreateFragment(FragmentManager fm) {
        ForumJumpFlrDlg fragment = (ForumJumpFlrDlg) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            fragment = new ForumJumpFlrDlg();
        }
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    /**
     * Call before the view is created; the input hint reads totalFlr only once, in onCreateView.
     */
    public void setTotalFlr(int totalFlr) {
        this.totalFlr = totalFlr;
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm:
                    if (listener != null) {
                        String content = jumpEditText.getText().toString();
                        try {
                            // Example: "12" gives onJumpFlr(12), while "" or "abc" throws and
                            // gives onJumpFlr(0).
                            int flr = Integer.valueOf(content);
                            listener.onJumpFlr(flr);
                        } catch (Exception e) {
                            listener.onJumpFlr(0);
                        }
                    }
                    break;
            }
            // Runs after the switch, so every click here closes the dialog.
            dismissAllowingStateLoss();
        }
    };

    private boolean isShowing = false;

    public void show(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // commitAllowingStateLoss runs later, so isAdded can still be false just after a call;
            // isShowing covers that gap and stops a second add.
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenBottomUpTransDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();

        int dialogWidth = SystemUtils.getScreenWidth();
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Full screen width and content height, placed at the bottom, and a tap outside closes it.
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.forum_jump_flr_dlg_layout, container);
        view.findViewById(R.id.confirm).setOnClickListener(mOnClickListener);
        jumpEditText = (EditText) view.findViewById(R.id.flr_et);
        jumpEditText.setFocusableInTouchMode(true);
        jumpEditText.setHint("楼层数 (共" + totalFlr +"楼)");

        jumpEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Posting to the view delays the keyboard request until the view can take it. The
                // getActivity check skips it once the fragment is detached.
                jumpEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(jumpEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }}
                );
            }
        });

        return view;
    }
}
