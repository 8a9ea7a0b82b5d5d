/*
 * A pause dialog fragment. The host finds or creates it by tag, wires it with setCallBack and
 * shows it with show(), and it then reports resume, exit or a back cancel through CallBack. The
 * tag lookup keeps one instance per FragmentManager. The callback is only a plain field, so a
 * recreated fragment has none until the host sets it again.
 */
package com.alvetro.niuwa.module.game;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;

/**
 * The pause dialog of a lesson or game: resume goes back to it, exit leaves it, back cancels it.
 * The host hears each through CallBack.
 */
public class GameExitFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The tag under which show() adds the fragment and findOrCreateFragment looks it up.
     */
    public static final String FRAGMENT_TAG = GameExitFragment.class.getCanonicalName();

    public interface CallBack {
        void onExitClick();

        void onResumeClick();

        void onCancel();
    }

    /**
     * Not saved with the fragment; after recreation it is null until setCallBack runs again, and
     * onClick then only dismisses.
     */
    private CallBack mCallBack;

    /**
     * Returns the instance that is already added when there is one, so repeated back presses reuse
     * one dialog instead of stacking new ones.
     */
    public static GameExitFragment findOrCreateFragment(FragmentManager fm) {
        GameExitFragment fragment = (GameExitFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        return fragment != null ? fragment : new GameExitFragment();
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public boolean isShowing() {
        // All three must hold; a fragment that is added but whose dialog is not yet visible counts
        // as not showing.
        return isAdded() && getDialog() != null && getDialog().isShowing();
    }

    public void show(FragmentManager fm) {
        // Adding the same fragment twice would throw, so a fragment that is already added is left
        // alone.
        if (!isAdded()) {
            try {
                // commitAllowingStateLoss lets the dialog be shown even after the state was saved;
                // any IllegalStateException is swallowed, and the dialog is then simply not shown.
                fm.beginTransaction().add(this, FRAGMENT_TAG).commitAllowingStateLoss();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_game_exit, container, false);
        view.findViewById(R.id.game_resume).setOnClickListener(this);
        view.findViewById(R.id.game_exit).setOnClickListener(this);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog do not cancel it, so only back reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCallBack != null) {
            mCallBack.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Without a callback, either button just closes the dialog.
        if (mCallBack == null) {
            dismissAllowingStateLoss();
            return;
        }
        if (v.getId() == R.id.game_exit) {
            // Exit dismisses before it notifies, so the host can finish its screen with the dialog
            // already gone.
            dismissAllowingStateLoss();
            mCallBack.onExitClick();
        } else {
            // Resume notifies first; the callback may already have removed the fragment, which is
            // why isAdded is checked before dismissing.
            mCallBack.onResumeClick();
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    }
}
