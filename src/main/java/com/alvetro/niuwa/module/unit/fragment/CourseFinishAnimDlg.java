/*
 * Full-screen, non-cancelable dialog fragment that can show a circular progress bar and dismisses
 * itself after 3000 ms. show adds it under a fixed tag with a commit that tolerates state loss,
 * and the isShowing flag stops repeat calls from adding it twice. When the timer fires, the dialog
 * dismisses itself, calls the dismiss listener once and then drops it. The back key is forwarded
 * to the hosting activity instead of closing the dialog.
 */
package com.alvetro.niuwa.module.unit.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;

public class CourseFinishAnimDlg extends DialogFragment {
    private static final String TAG = CourseFinishAnimDlg.class.getSimpleName();
    private static final String FRAGMENT_TAG = CourseFinishAnimDlg.class.getCanonicalName();
    /**
     * Runs the auto-dismiss timer; all its callbacks are removed in onDestroyView.
     */
    private final Handler mHandler = new Handler();
    private CircleProgressBar mProgressBar;
    /**
     * Set in show and cleared in onDismiss. It blocks a second add when show is called again
     * before the transaction commits, since isAdded is still false until then.
     */
    private boolean isShowing = false;
    private IDismissListener mIDismissListener;
    /**
     * Read in onCreateView, so setShowProgress must be called before the view is created to take
     * effect.
     */
    private boolean showProgress = true;

    public void setIDismissListener(IDismissListener dismissListener) {
        this.mIDismissListener = dismissListener;
    }

    public static CourseFinishAnimDlg findOrCreateFragment(FragmentManager manager) {
        // Looks up the same tag that show uses, so a dialog already added to this manager is
        // reused.
        CourseFinishAnimDlg fragment = (CourseFinishAnimDlg) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new CourseFinishAnimDlg();
        }
        return fragment;
    }

    public void setShowProgress(boolean show) {
        showProgress = show;
    }

    public void show(FragmentManager manager) {
        // A null manager is ignored. An IllegalStateException from the transaction is swallowed
        // and leaves isShowing unchanged. When the dialog is already present, nothing is added but
        // isShowing is still set to true.
        if (null == manager) return;
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            if (!isShowing && !isAdded()) {
                transaction.add(this, FRAGMENT_TAG);
                transaction.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before onCreateDialog builds the dialog that uses it.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dlg = getDialog();
        if (dlg != null && dlg.getWindow() != null) {
            dlg.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Keys other than back pass through with false. Back is consumed for both down and up,
            // and only the up event calls onBackPressed, so one press triggers it once.
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP
                            && null != CourseFinishAnimDlg.this.getActivity()) {
                        CourseFinishAnimDlg.this.getActivity().onBackPressed();
                    }
                    return true;
                }
            });
            if (SystemUtils.isImmersiveMode(getActivity()))
                SystemUtils.setImmersiveFlags(dlg.getWindow());
            // The window was created not focusable in onCreateDialog. Focus is restored here,
            // after the immersive flags are set, so the dialog can receive key events such as
            // back.
            dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window w = d.getWindow();
        if (w != null) {
            w.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Back and outside touches cannot cancel it, so dismissal comes from the timer or an
        // explicit dismiss call.
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coure_finish_anim_dlg_layout, container);
        mProgressBar = (CircleProgressBar) view.findViewById(R.id.loading_progress);
        mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        // Starts the 3000 ms auto-dismiss each time the view is created. It dismisses with state
        // loss allowed, then notifies the listener and clears it so a later timer cannot call it
        // again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                dismissAllowingStateLoss();
                if (null != mIDismissListener) {
                    mIDismissListener.onDismiss();
                    mIDismissListener = null;
                }
            }
        }, 3000);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending auto-dismiss, so a view torn down before 3000 ms neither dismisses
        // later nor notifies the listener.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Called only from the timed dismissal; the onDismiss override does not call it.
     */
    public interface IDismissListener {
        void onDismiss();
    }
}
