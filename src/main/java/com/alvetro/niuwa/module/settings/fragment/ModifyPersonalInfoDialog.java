/*
 * Offers a profile menu whose info option routes by login type and phone status. Third-party users
 * go to personal settings, with a phone completion screen launched on top when they have no
 * number. Other users without a number must first pass a phone-required step. That step is started
 * for result with request code 9001, and onActivityResult opens settings only if the step
 * succeeded. goToPersonalSetting is the shared path into SettingsActivity, and show and
 * findOrCreateFragment share FRAGMENT_TAG, which is built from ForumJumpFlrDlg's class name.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.module.forum.detail.ForumJumpFlrDlg;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.AvatarActivity;
import com.alvetro.niuwa.module.settings.SettingsActivity;

/**
 * Menu for changing the personal background, editing personal info, or cancelling. Every click
 * closes the dialog; the phone step closes it once its result returns.
 */
public class ModifyPersonalInfoDialog extends DialogFragment {
    private static final String TAG = ForumJumpFlrDlg.class.getSimpleName();
    private static final String FRAGMENT_TAG = ForumJumpFlrDlg.class.getCanonicalName();


    /**
     * Set by show and cleared by onDismiss. It keeps repeated show calls from adding the fragment
     * twice before the commit attaches it.
     */
    private boolean isShowing = false;

    /**
     * Returns the fragment under FRAGMENT_TAG cast to this type, or a new unattached instance.
     * Call show on the result.
     */
    public static ModifyPersonalInfoDialog findOrCreateFragment(final FragmentManager fm) {
        ModifyPersonalInfoDialog dlg = (ModifyPersonalInfoDialog) fm.findFragmentByTag(FRAGMENT_TAG);
        if (dlg == null){
            dlg = new ModifyPersonalInfoDialog();
        }

        return dlg;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    public void show(final FragmentManager fm) {
        try {
            final FragmentTransaction ft = fm.beginTransaction();
            // The add is skipped when the fragment is already shown or attached. An
            // IllegalStateException is swallowed, and isShowing then keeps its old value.
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException ex) {

        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dividing before multiplying truncates first: a 1000-pixel screen gives 1000 / 5 * 4 =
        // 800, and 1004 gives 800 instead of 803.
        int width = SystemUtils.getScreenWidth() / 5 * 4;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        getDialog().setCanceledOnTouchOutside(true);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window animations come from the same FullScreenDialog style that onCreate applies.
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenDialog;
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modify_baby_dlg_layout, container);
        view.findViewById(R.id.modify_personal_bg).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.modify_info_tv).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.cancel_btn).setOnClickListener(mOnClickListener);
        return view;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.modify_personal_bg:
                    Intent avatarIntent = new Intent(getActivity(), AvatarActivity.class);
                    avatarIntent.putExtra("key_avatar_type", 4);
                    startActivity(avatarIntent);
                    break;
                case R.id.modify_info_tv:
                    // isAdded guards getActivity and startActivity, which both need an attached
                    // host.
                    if(isAdded()) {
                        final UserInfoManager accountCenter = UserInfoManager.getInstance();
                        if (accountCenter.isThirdPartyLogin()) {
                            // Settings is started before the phone completion screen, so the
                            // completion screen sits on top and settings appears once it closes.
                            goToPersonalSetting();
                            if (!accountCenter.hasMobile()) {
                                Intent intent = OnBoardingIntentHelper.makeIntentForPhoneInfoCompletion(getActivity());
                                startActivity(intent);
                            }
                        } else {
                            // Unlike the third-party path, settings waits until this phone step
                            // reports success.
                            if (!accountCenter.hasMobile()) {
                                Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(), R.string.phone_info_subtitle_register_for_profile_edit,
                                    "REGISTER_ADD_PERSONL_INFO");
                                startActivityForResult(intent, 9001);
                                // Stays attached until onActivityResult, which closes it.
                                return;
                            } else {
                                goToPersonalSetting();
                            }

                        }
                    }

                    break;
                case R.id.cancel_btn:

                    break;
            }
            // Runs for every option, including cancel, except the phone step. The state-loss
            // variant avoids a throw after onSaveInstanceState.
            dismissAllowingStateLoss();
        }
    };

    /**
     * getActivity is dereferenced for the transition, so this needs an attached host. The click
     * path checks isAdded before calling it.
     */
    private void goToPersonalSetting() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        intent.putExtra("SETTING_TYPE", SettingsActivity.TYPE_SETTING_PERSONAL);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: RESULT_OK with 9001 opens settings and then dismisses; RESULT_CANCELED with
        // 9001 only dismisses; any other request code does neither.
        if (resultCode == Activity.RESULT_OK && requestCode == 9001) {
            goToPersonalSetting();
        }
        if (requestCode == 9001) {
            dismissAllowingStateLoss();
        }
    }
}
