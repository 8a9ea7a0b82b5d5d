/*
 * Dialog asking whether to leave a course, with a message and two buttons whose taps go to an
 * OnExitCallback. Subclasses customise it through empty hooks: init() runs once the views are
 * bound, one report method runs on creation and one on each button. The callback comes from the
 * host activity in onAttach or from setCallback, and is cleared on detach. Confirm also posts a
 * UnitEvent on the RxBus before notifying the callback, and either button then dismisses the
 * dialog.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;

public class OnCourseExitFragment extends DialogFragment implements View.OnClickListener{

    private static final String TAG = OnCourseExitFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = OnCourseExitFragment.class.getCanonicalName();


    private View mRoot;

    protected TextView mAlertText;
    protected Button mConfirm;
    protected Button mCancel;

    private OnExitCallback mCallback;

    /**
     * Reuses the instance already registered under FRAGMENT_TAG, so repeated calls don't stack
     * dialogs; otherwise it returns a new one that is not yet added.
     */
    public static OnCourseExitFragment findOrCreateFragment(FragmentManager fragmentManager) {
        OnCourseExitFragment onFragment = (OnCourseExitFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (onFragment == null) {
            onFragment = new OnCourseExitFragment();
        }
        return onFragment;
    }

    /**
     * Adds the dialog only when it isn't already added. commitAllowingStateLoss lets this run
     * after the host has saved its state, and an IllegalStateException from the transaction is
     * caught, so the call then shows nothing.
     */
    public void show(FragmentManager fragmentManager) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!isAdded()) {
                transaction.add(this, FRAGMENT_TAG);
                transaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportPhoneExitAmplitude();
        // setStyle has to come before onCreateDialog, which builds the dialog with this theme.
        setStyle(0, R.style.FullScreenDialog);
    }

    protected void reportPhoneExitAmplitude() {}

    @Override
    public void onStart() {
        super.onStart();
        int width = 0;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Only the exact SCREEN_ORIENTATION_LANDSCAPE request counts as landscape, and it takes
        // 4/5 of the screen height. Otherwise the width is 4/5 of the screen width, for example
        // 1080 * 4 / 5 = 864 px, multiplying before the integer division.
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            width = SystemUtils.getScreenHeight() * 4/ 5;
        } else {
            width = SystemUtils.getScreenWidth() * 4/ 5;
        }
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.exit_course_notify_layout, container);
        // initView must run before init so that subclass overrides of init find mAlertText and
        // both buttons already bound.
        initView();
        init();
        mRoot.findViewById(R.id.cancel).setOnClickListener(this);
        mRoot.findViewById(R.id.confirm).setOnClickListener(this);
        return mRoot;
    }

    protected void init() {}

    private void initView() {
        mAlertText = (TextView)mRoot.findViewById(R.id.alert_text);
        mConfirm = (Button)mRoot.findViewById(R.id.confirm);
        mCancel = (Button)mRoot.findViewById(R.id.cancel);
    }

    private void cancelSubCourse(){
        RxBus.getInstance().post(new UnitEvent(4116));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                reportCancelAmplitude();
                if (mCallback != null) {
                    mCallback.cancel();
                }
                dismissAllowingStateLoss();
                break;

            case R.id.confirm:
                reportConfirmAmplitude();
                // The event is posted before confirmExit runs, so bus subscribers see it ahead of
                // the callback.
                cancelSubCourse();
                if (mCallback != null) {
                    mCallback.confirmExit();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    protected void reportCancelAmplitude() {}
    protected void reportConfirmAmplitude() {}

    @Override
    public void onAttach(Activity activity) {
        // A host activity that implements OnExitCallback replaces any callback set earlier;
        // otherwise an earlier setCallback value is kept.
        if (activity instanceof OnExitCallback) {
            mCallback = (OnExitCallback) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached dialog holds no reference to the host; a callback given through
        // setCallback must be set again after re-attaching.
        mCallback = null;
    }

    public void setCallback(OnExitCallback callback) {
        mCallback = callback;
    }


    public interface OnExitCallback {
        void cancel();
        void confirmExit();
    }
}
