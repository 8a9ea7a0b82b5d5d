/*
 * Offers a photo-source menu for an avatar: take a photo, pick from the album, or cancel. The
 * choice is routed to the host activity. onAttach requires the host to implement
 * ChooseOrTakePhotoCallback and keeps it as mCallback. The click listener calls the callback and
 * then dismisses the dialog. Both the cancel button and a cancel by back press or outside touch
 * finish the host, so leaving the menu without a choice also closes the host.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.module.settings.listener.ChooseOrTakePhotoCallback;

public class AvatarModifyDialogFragment extends DialogFragment {
    public static final String TAG = AvatarModifyDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = AvatarModifyDialogFragment.class.getCanonicalName();

    private boolean isShowing = false;
    private ChooseOrTakePhotoCallback mCallback;

    /**
     * All three buttons from onCreateView share this listener. Each branch dismisses with the
     * state-loss variant, so a click after onSaveInstanceState does not throw.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_photo:
                    mCallback.takePhoto();
                    dismissAllowingStateLoss();
                    break;
                case R.id.album_choose_photo:
                    mCallback.chooseFromAlbum();
                    dismissAllowingStateLoss();
                    break;
                case R.id.cancel:
                    // A plain dismiss does not trigger onCancel, so the cancel button has to
                    // finish the host itself.
                    getActivity().finish();
                    dismissAllowingStateLoss();
                    break;
            }


        }
    };

    /**
     * Returns the instance registered under FRAGMENT_TAG if there is one, otherwise a new instance
     * that is not yet added. Call show on the result.
     */
    public static AvatarModifyDialogFragment findOrCreateFragment(final FragmentManager fm) {
        AvatarModifyDialogFragment dlg = (AvatarModifyDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (dlg == null) {
            dlg = new AvatarModifyDialogFragment();
        }

        return dlg;
    }

    /**
     * Runs on back press or on an outside touch, which onStart enables. Finishing the host ends
     * the flow when no option was picked.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }

    /**
     * The add is skipped if the fragment is already showing or added, and isShowing stays true
     * until onDismiss. A thrown IllegalStateException is swallowed.
     */
    public void show(final FragmentManager fm) {
        try {
            final FragmentTransaction ft = fm.beginTransaction();
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException ex) {

        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dividing first truncates before scaling: 1080 / 5 * 4 = 864, and 1083 / 5 * 4 also gives
        // 864 instead of 866.
        int width = SystemUtils.getScreenWidth() / 5 * 4;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER);


        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_or_take_photo_layout, container);
        // The three ids must exist in choose_or_take_photo_layout, because setOnClickListener is
        // called directly on each findViewById result.
        view.findViewById(R.id.take_photo).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.album_choose_photo).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.cancel).setOnClickListener(mOnClickListener);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast acts as a contract check. A host without the interface fails at attach
            // time, with a message naming the activity, instead of at the first button press.
            mCallback = (ChooseOrTakePhotoCallback) activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString()
                    + " must implement ChooseOrTakePhotoCallback");
        }
    }
}
