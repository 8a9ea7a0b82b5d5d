/*
 * Shows a dialog offering to take a photo or pick one from the album, and forwards the choice to
 * the host activity. onAttach requires the activity to implement ChooseOrTakePhotoCallback and
 * throws otherwise. Any button click, including cancel, dismisses the dialog after the optional
 * callback. show() adds the fragment under a fixed tag, and an isShowing flag, reset in onDismiss,
 * blocks double adds. The window is sized to four fifths of the screen width.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.module.settings.listener.ChooseOrTakePhotoCallback;

public class PhotoDialogFragment extends DialogFragment {

    public static final String TAG = PhotoDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = PhotoDialogFragment.class.getCanonicalName();
    private ChooseOrTakePhotoCallback mCallback;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.take_photo:
                    // mCallback is set in onAttach, so it is the attached activity by the time a
                    // click can occur.
                    mCallback.takePhoto();
                    break;

                case R.id.album_choose_photo:
                    mCallback.chooseFromAlbum();
                    break;

                default:
                    break;
            }
            // Runs for every button, so cancel only dismisses. The allowing-state-loss variant
            // avoids a crash after onSaveInstanceState.
            dismissAllowingStateLoss();
        }
    };
    private boolean isShowing = false;

    public static PhotoDialogFragment findOrCreateFragment(FragmentManager fm) {
        PhotoDialogFragment fragment = (PhotoDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PhotoDialogFragment();
        }
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    /**
     * The add happens only if the dialog is neither flagged as showing nor already added. Repeated
     * taps therefore add it once. An IllegalStateException from the transaction is swallowed.
     */
    public void show(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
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
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Integer division comes first: a 1080 px screen gives 1080 / 5 * 4 = 864; 1082 px gives
        // 216 * 4 = 864 too.
        int width = SystemUtils.getScreenWidth() / 5 * 4;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_or_take_photo_layout, container);
        view.findViewById(R.id.take_photo).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.album_choose_photo).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.cancel).setOnClickListener(mOnClickListener);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity without the callback interface fails at attach time, with a message
            // naming that interface.
            mCallback = (ChooseOrTakePhotoCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChooseOrTakePhotoCallback");
        }
    }
}
