/*
 * Shows a full-width dialog at the bottom of the screen with resend and cancel actions for the
 * verification code. findOrCreateFragment returns the fragment already registered under
 * FRAGMENT_TAG, or a new one that carries the phone number in its arguments. On attach it casts
 * the host activity to HandleVerifyCodeResend. The resend button calls the host's resend() and
 * then dismisses the dialog.
 */
package com.alvetro.niuwa.module.register;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;

public class VerifyCodeResendDialogFragment extends DialogFragment {

    public static final String TAG = VerifyCodeResendDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = VerifyCodeResendDialogFragment.class.getCanonicalName();

    public static String KEY_PHONE = "KEY_PHONE";

    /**
     * The host activity must implement this, because onAttach casts to it and a host without it
     * fails with ClassCastException.
     */
    public interface HandleVerifyCodeResend {
        void resend();
    }

    HandleVerifyCodeResend mResendInterface;

    View mResendBtn;
    View mCancelBtn;

    String mPhone;

    /**
     * A fragment that already exists keeps its original arguments. The phone passed here is used
     * only when a new fragment is created.
     */
    public static VerifyCodeResendDialogFragment findOrCreateFragment(FragmentManager fragmentManager, String phone) {
        VerifyCodeResendDialogFragment requestFocusFragment = (VerifyCodeResendDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (requestFocusFragment == null) {
            requestFocusFragment = new VerifyCodeResendDialogFragment();
            Bundle args = new Bundle();
            args.putString(KEY_PHONE, phone);
            requestFocusFragment.setArguments(args);
        }
        return requestFocusFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mResendInterface = (HandleVerifyCodeResend) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
        // Expects arguments set by findOrCreateFragment; a fragment created without arguments
        // would throw here.
        mPhone = getArguments().getString(KEY_PHONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, when the dialog window exists. The dialog takes the full screen
        // width with wrapped height, and gravity BOTTOM anchors it to the bottom edge.
        int width = SystemUtils.getScreenWidth();
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(width, height);
                window.setGravity(Gravity.BOTTOM);
                dialog.setCanceledOnTouchOutside(true);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Sets the window's enter and exit animation style before the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_verify_code_resend, container, false);
        mResendBtn = rootView.findViewById(R.id.resend);
        mCancelBtn = rootView.findViewById(R.id.cancel);

        mResendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host's request starts first. The dismiss that follows runs only while the
                // fragment is still added, so a detached fragment is not dismissed.
                mResendInterface.resend();
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and makes no request.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
        return rootView;
    }
}
