/*
 * Presents a full-screen safe-mode lock that is released only by pressing and holding the unlock
 * text for DISMISS_DELAY_MS. A press schedules a task on a Timer thread, which returns to the main
 * thread through a Handler to report onUnlock and dismiss. Releasing the touch, or losing it,
 * before then cancels that task. Cancelling the dialog with the back key or an outside touch
 * reports onCancel instead. The listener is a plain field read when each event fires, so it can be
 * set before or after show.
 */
package com.alvetro.niuwa.common.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;

import java.util.Timer;
import java.util.TimerTask;

public class SafeModeDialogFragment extends DialogFragment implements View.OnTouchListener {
    private static final String TAG = SafeModeDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = SafeModeDialogFragment.class.getCanonicalName();
    private View rootView;
    private TextView unlockText;
    private Timer timer;
    private Handler handler;
    private UnlockListener unlockListener;
    private TimerTask timerTask;
    private static final int DISMISS_DELAY_MS = 3000;
    private LinearLayout buttonContainer;

    public static SafeModeDialogFragment getInstance(FragmentManager fm) {
        // Returns the fragment already registered under the class's tag when there is one, so
        // callers reuse a visible lock instead of stacking a second.
        SafeModeDialogFragment fragment = (SafeModeDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new SafeModeDialogFragment();
        }
        return fragment;
    }

    public void show(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // The isAdded check turns repeated show calls into no-ops. An IllegalStateException
            // from the transaction is swallowed.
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
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(true);
        // Registered in onStart, once the dialog exists. It fires for the back key and for the
        // outside touches enabled above, but not for the plain dismiss that follows a successful
        // unlock.
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (unlockListener != null) {
                    unlockListener.onCancel();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_safe_mode, container);
        initViews();
        return rootView;
    }

    private void initViews() {
        unlockText = (TextView) rootView.findViewById(R.id.unlock);
        unlockText.setOnTouchListener(this);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.unlocl_btn_container);
        // The handler is bound to the main looper because the Timer runs its tasks on its own
        // background thread, where views and fragment transactions must not be touched.
        handler = new Handler(Looper.getMainLooper());
        timer = new Timer();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.unlock) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Unlock once the button has been held down long enough
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (unlockListener != null) {
                                        unlockListener.onUnlock();
                                    }
                                    dismissAllowingStateLoss();
                                }
                            });
                        }
                    };
                    timer.schedule(timerTask, DISMISS_DELAY_MS);
                    if (buttonContainer != null) {
                        // The highlighted background shows that a hold is in progress. ACTION_UP
                        // or ACTION_CANCEL puts the normal shape back.
                        buttonContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.confirm_sign_out_highlight_shape));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cancelling a task that has already run does nothing, so a release after
                    // three seconds leaves the unlock in effect.
                    timerTask.cancel();
                    if (buttonContainer != null) {
                        buttonContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_page_confirm_sign_out__normal_shape));
                    }
                    break;
                default:
                    break;
            }
        }
        // Consuming every event, ACTION_DOWN included, is what keeps the later up and cancel
        // events coming to this listener.
        return true;
    }

    public void setUnlockListener(UnlockListener mOnUnlockListener) {
        this.unlockListener = mOnUnlockListener;
    }

    public interface UnlockListener {
        void onUnlock(); 
        void onCancel();
    }
}
