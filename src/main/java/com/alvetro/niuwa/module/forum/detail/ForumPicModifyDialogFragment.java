/*
 * Shows a centered dialog with change-picture, delete-picture and cancel buttons that forward to a
 * ModifyPictureCallback. Callers get the instance from findOrCreateFragment, set the callback, and
 * show it with show or showButNoAutoFinish. Dismissing by a button never finishes the host, but
 * cancelling through back or a tap outside finishes the host activity unless showButNoAutoFinish
 * was used. As in the jump dialog, isShowing stops a second add before the first commit has run.
 */
package com.alvetro.niuwa.module.forum.detail;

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

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.module.settings.listener.ModifyPictureCallback;

public class ForumPicModifyDialogFragment extends DialogFragment{

    public static final String TAG = ForumPicModifyDialogFragment.class.getSimpleName();

    private ModifyPictureCallback mCallback;
    private static final String FRAGMENT_TAG = ForumPicModifyDialogFragment.class.getCanonicalName();

    /**
     * Reuses the instance registered under FRAGMENT_TAG, so an existing dialog is not duplicated.
     */
    public static ForumPicModifyDialogFragment findOrCreateFragment(FragmentManager fm) {
        ForumPicModifyDialogFragment fragment = (ForumPicModifyDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ForumPicModifyDialogFragment();
        }
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // onCancel runs only for back or a tap outside; the buttons close through
        // dismissAllowingStateLoss, which does not reach this method.
        if (autoFinishActivity) {
            getActivity().finish();
        }
    }

    /**
     * Defaults to true; showButNoAutoFinish sets it to false, and nothing here sets it back for
     * that instance.
     */
    private boolean autoFinishActivity = true;

    public void showButNoAutoFinish(FragmentManager fm) {
        show(fm);
        autoFinishActivity = false;
    }

    /**
     * The isShowing guard covers the time before the asynchronous commit makes isAdded true, and
     * an IllegalStateException from the transaction is swallowed.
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

    private boolean isShowing = false;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_change_picture:
                    // setCallback must be called before the user taps change or delete; mCallback
                    // is used without a null check.
                    mCallback.changePicture();
                    dismissAllowingStateLoss();
                    break;
                case R.id.btn_delete_picture:
                    mCallback.deletePicture();
                    dismissAllowingStateLoss();
                    break;

                case R.id.cancel:
                    dismissAllowingStateLoss();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,
                R.style.FullScreenDialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The width is divided before it is multiplied: 1080 gives 216 * 4 = 864, and 1079 gives
        // 215 * 4 = 860.
        int dialogWidth = (SystemUtils.getScreenWidth() / 5) * 4;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_modify_picture, container);
        view.findViewById(R.id.btn_change_picture).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.btn_delete_picture).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.cancel).setOnClickListener(mOnClickListener);
        return view;
    }

    public void setCallback(ModifyPictureCallback callback) {
        mCallback = callback;
    }
}
