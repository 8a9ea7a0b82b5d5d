/*
 * Shows a confirm-or-cancel prompt as a DialogFragment. Its title, message and button labels come
 * from fragment arguments and fall back to the layout's own texts. A button click runs the
 * protected hook for subclasses, then the optional callback, then dismisses the fragment.
 * Cancelling by back key or outside touch counts as a cancel click only when clickCancelFlag is
 * set. The setters' values are read in onStart and onCreateView, so they must be applied before
 * show.
 */
package com.alvetro.niuwa.common.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;

import java.lang.ref.WeakReference;

public class StandardExitDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = StandardExitDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = StandardExitDialogFragment.class.getCanonicalName();
    private int screenSize;
    protected Button confirmButton;
    protected Button cancelButton;
    private String alertMessage;
    private String confirmText;
    private String cancelText;
    protected TextView alertText;
    private View rootView;
    private String titleText;
    private TextView titleView;
    private boolean clickCancelFlag;

    private Boolean cancelable = true;

    /**
     * Reuses a fragment already registered under the class's tag, so two exit prompts are not
     * stacked.
     */
    public static StandardExitDialogFragment getInstance(FragmentManager fm) {
        StandardExitDialogFragment fragment = (StandardExitDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new StandardExitDialogFragment();
        }
        return fragment;
    }

    public void show(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // Skips the add for a fragment that is already attached. An IllegalStateException from
            // the transaction is dropped.
            if (!isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        readArguments();
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        // Landscape stores the screen height and other orientations store the width, as reported
        // by SystemUtils. onStart scales whichever dimension was chosen.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenSize = SystemUtils.getScreenHeight();
        } else {
            screenSize = SystemUtils.getScreenWidth();
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves its field null, which fillTexts treats as keeping the layout's
            // text. Callers must use these exact keys, including CANCLE_TEXT for the cancel label.
            titleText = args.getString("ALERT_TITLE_TEXT");
            alertMessage = args.getString("ALERT_TEXT");
            confirmText = args.getString("CONFIRM_TEXT");
            cancelText = args.getString("CANCLE_TEXT");
        }
    }

    private void init() {

    }

    @Override
    public void onStart() {
        super.onStart();
        int width = 0;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // The width is four fifths of the stored dimension, rounded down by integer division;
            // for example, 1080 becomes 864. The height wraps the content.
            width = screenSize * 4 / 5;
        } else {
            width = screenSize * 4 / 5;
        }

        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // This flag governs only outside touches; the back key can still cancel the dialog.
        getDialog().setCanceledOnTouchOutside(cancelable);

        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Treat cancelling the dialog like a click on the cancel button
                if (clickCancelFlag) {
                    if (cancelButton != null) {
                        // performClick goes through onClick, so the hook, the callback and the
                        // dismiss all run just as for a real tap on cancel.
                        cancelButton.performClick();
                    }
                }
            }
        });
    }

    public void setCanceledOnTouchOutside(boolean mCancelFlag) {
        this.cancelable = mCancelFlag;
    }

    public void setClickCancelFlag(boolean mClickCancelFlag) {
        this.clickCancelFlag = mClickCancelFlag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_standardexitfragment, container);
        findViews();
        fillTexts();
        setListeners();
        return rootView;
    }

    private void fillTexts() {
        // An empty or null string keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(alertMessage)) {
            alertText.setText(alertMessage);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
    }

    /**
     * Protected so subclasses can attach their own handlers. The buttons must already be found,
     * which onCreateView ensures by calling findViews first.
     */
    protected void setListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void findViews() {
        titleView = (TextView) rootView.findViewById(R.id.title);
        alertText = (TextView) rootView.findViewById(R.id.alert_text);
        confirmButton = (Button) rootView.findViewById(R.id.confirm);
        cancelButton = (Button) rootView.findViewById(R.id.cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                onConfirm();
                // The callback is held weakly. If the caller kept no other reference it may
                // already be gone, and the click then only runs the hook and dismisses.
                if (callback != null && callback.get() != null) {
                    callback.get().onConfirm();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.cancel:
                onCancel();
                if (callback != null && callback.get() != null) {
                    callback.get().onCancel();
                }
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    protected void onCancel() {

    }

    protected void onConfirm() {

    }

    /**
     * Held weakly so the fragment does not keep the caller alive. A callback passed as an
     * anonymous object with no other reference can be collected before any click.
     */
    private WeakReference<StandardExitCallback> callback;

    public void setCallback(StandardExitCallback callback) {
        this.callback = new WeakReference<StandardExitCallback>(callback);
    }

    public interface StandardExitCallback {
        void onConfirm();

        void onCancel();
    }

}
