/*
 * A dialog fragment with a full-screen style that shows the subscribe layout, sizes its window and
 * closes when the confirm view is tapped. findOrCreateFragment reuses any instance already
 * registered under the class's canonical name. show adds it with a transaction only when neither
 * the isShowing flag nor isAdded reports it as up, and onDismiss clears the flag so the dialog can
 * be shown again.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.DensityUtil;

public class SimpleNotifyDialgFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = SimpleNotifyDialgFragment.class.getSimpleName();

    private static final String FRAGMENT_TAG = SimpleNotifyDialgFragment.class.getCanonicalName();

    private boolean isShowing = false;

    /**
     * Looking the fragment up by FRAGMENT_TAG first returns an instance the FragmentManager
     * already holds, such as one restored after a configuration change, instead of creating a
     * second one.
     */
    public static SimpleNotifyDialgFragment findOrCreateFragment(FragmentManager fm) {
        SimpleNotifyDialgFragment fragment = (SimpleNotifyDialgFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new SimpleNotifyDialgFragment();
        }
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    public void show(FragmentManager fm) {
        // Note: ignore the state loss here
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // Both checks guard against a second add: isShowing covers the gap after a commit is
            // queued but before it runs, while isAdded can still be false.
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state, at the cost that the add may not survive a restore.
                ft.commitAllowingStateLoss();
            }
            // The flag is set even when the add was skipped. If the transaction throws
            // IllegalStateException, the catch leaves the flag unchanged.
            isShowing = true;
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Integer math gives 8/9 of the screen width, so 1080 px becomes 960. The height is a
        // fixed 300 dp in pixels. The window exists by onStart, so the layout can be applied here.
        int width = SystemUtils.getScreenWidth() * 8 /9;
        int height = DensityUtil.dip2px(300.0f);
        getDialog().getWindow().setLayout(width, height);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.wechat_subscribe_layout, null);
        // The view was inflated with no parent, so its layout params are given here instead.
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        view.findViewById(R.id.confirm).setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                dismiss();
                break;
        }
    }
}
