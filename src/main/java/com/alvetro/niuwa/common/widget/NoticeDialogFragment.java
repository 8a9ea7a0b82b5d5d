/*
 * Shows a short-lived, centered notice as a DialogFragment that removes itself two seconds after
 * its view is created. getInstance reuses a fragment already registered under the class's tag, and
 * show adds it through a transaction that tolerates state loss. onCreate picks one screen
 * dimension, which onStart multiplies by the ratio to size the window. The layout resource and
 * ratio are plain fields set before showing, not fragment arguments, so a recreated fragment falls
 * back to the default layout and the ratio 0.3.
 */
package com.alvetro.niuwa.common.widget;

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

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;

public class NoticeDialogFragment extends DialogFragment {
    private static final String TAG = NoticeDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = NoticeDialogFragment.class.getCanonicalName();
    private int screenSize;
    private int layoutResId;
    private double ratio = 0.3;
    private View rootView;

    public static NoticeDialogFragment getInstance(FragmentManager fm, int mLayoutResId, double mRatio) {
        // When a fragment is already registered under the tag, it is returned as is, and the given
        // layout and ratio are not applied to it.
        NoticeDialogFragment fragment = (NoticeDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new NoticeDialogFragment();
            fragment.setLayoutResId(mLayoutResId);
            fragment.setRatio(mRatio);
        }
        return fragment;
    }

    public static NoticeDialogFragment getInstance(FragmentManager fm) {
        NoticeDialogFragment fragment = (NoticeDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new NoticeDialogFragment();
        }
        return fragment;
    }

    public void show(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // Adding only when the fragment is not yet added keeps a second show call from
            // registering it twice. An IllegalStateException from the manager is dropped.
            if (!isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
        } catch (IllegalStateException ex) {
        }
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        // Landscape stores the screen width and every other orientation stores the height, as
        // reported by SystemUtils.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenSize = SystemUtils.getScreenWidth();
        } else {
            screenSize = SystemUtils.getScreenHeight();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(true);
        int width = 0;
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            width = (int) (screenSize * ratio);
        } else {
            width = (int) (screenSize * ratio);
        }
        // The height is half the width. For example, a screenSize of 1920 with the default ratio
        // 0.3 gives a 576 by 288 window. Both orientation branches compute the same width, so
        // orientation matters only through the dimension stored in onCreate.
        getDialog().getWindow().setLayout(width, width / 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of zero or less, which is the default, selects the built-in notice layout.
        if (layoutResId > 0) {
            rootView = inflater.inflate(layoutResId, container);
        } else {
            rootView = inflater.inflate(R.layout.layout_notice, container);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Close the notice automatically after two seconds
        rootView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This check avoids dismissing a dialog that was already closed before the delay
                // ran out, for instance by an outside touch.
                if (getDialog() != null && getDialog().isShowing()) {
                    dismissAllowingStateLoss();
                }

            }
        }, 2000);
    }
}
