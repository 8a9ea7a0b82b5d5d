/*
 * Dialog shown when a story read is complete, offering share targets. Callers fetch an instance
 * with findOrCreateFragment, supply the share content with setData, optionally set a dismiss
 * listener, and then call show. setData keeps the content in plain fields, not in the fragment
 * arguments. A click checks that the target app is installed, forwards the stored content and the
 * clicked id to ShareFacade, and then closes the dialog. Each dismissal is relayed to the
 * listener.
 */
package com.alvetro.niuwa.module.story.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.Window;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;

public class StoryCompleteShareFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = StoryCompleteShareFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = StoryCompleteShareFragment.class.getCanonicalName();

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Reuses the fragment already registered under FRAGMENT_TAG so show does not add a second
     * copy; a new instance has no data until setData is called.
     */
    public static StoryCompleteShareFragment findOrCreateFragment(FragmentManager fm) {
       StoryCompleteShareFragment courseShareOptionsFragment
                = (StoryCompleteShareFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (courseShareOptionsFragment == null) {
            courseShareOptionsFragment = new StoryCompleteShareFragment();
        }
        return courseShareOptionsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Share payload, null until setData runs.
     */
    private String mThumbUrl, mTitle, mAbstract, mPid, mAge, mCat;
    private int mType;
    private OnDismissListener mOnDismissListener;

    /**
     * Returns this for chaining, as in findOrCreateFragment(fm).setData(...).show(fm).
     */
    public StoryCompleteShareFragment setData(String thumbUrl,
                                String title, String abt, String pid, int type, String age, String cat) {
        mThumbUrl = thumbUrl;
        mTitle = title;
        mAbstract = abt;
        mPid = pid;
        mType = type;
        mAge = age;
        mCat = cat;
        return this;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void show(FragmentManager fm) {
        // A null manager or an already-added instance does nothing. commitAllowingStateLoss
        // permits a commit after state is saved, and any IllegalStateException is swallowed, so
        // show can fail silently.
        if (fm != null) {
            try {
                FragmentTransaction ft = fm.beginTransaction();
                if (!isAdded()) {
                    ft.add(this, FRAGMENT_TAG);
                    ft.commitAllowingStateLoss();
                }
            } catch (IllegalStateException  e) {
                // ignored
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog so the dialog built there uses it.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenExpandCollapseTransDialogStyle;
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on every dismissal, including after a share click; super runs first.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDimension returns a float and the cast truncates it; the window is sized in onStart
        // because the dialog and its window exist by then.
        int width = (int) getResources().getDimension(R.dimen.popup_width);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_story_complete_share, container, false);
        // Only these two ids get this fragment as their click listener here.
        v.findViewById(R.id.share_to_pengyouquan).setOnClickListener(this);
        v.findViewById(R.id.share_to_wechat).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids take the same path; the id passed to ShareFacade selects the target.
            case R.id.share_to_pengyouquan:
            case R.id.share_to_wechat:
                // If the app is missing, a message is shown and the method returns, so the dialog
                // stays open.
                if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                    SystemMsgService.showResource(R.string.share_error_for_wechat_not_install);
                    return;
                }
                ShareDialogFragment.clickReportToAmp(0, v.getId(), "read complete", mPid);
                ShareFacade.shareToPlatform(v.getId(), mTitle, mAbstract,
                        mThumbUrl, mPid, mType, mCat, mAge, getActivity(),
                        null, null, "read complete");
                break;
            // This branch uses the isQqInstalled check and has no report call before sharing.
            case R.id.share_to_qzone:
                if (!AppInstallChecker.getInstance().isQqInstalled()) {
                    SystemMsgService.showResource(R.string.share_error_for_qq_not_installed);
                    return;
                }
                ShareFacade.shareToPlatform(v.getId(), mTitle, mAbstract,
                        mThumbUrl, mPid, mType, mCat, mAge, getActivity(),
                        null, null, "read complete");
                break;
        }
        // Reached after a share or for any unmatched id; isAdded keeps dismissal to an attached
        // fragment.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

}
