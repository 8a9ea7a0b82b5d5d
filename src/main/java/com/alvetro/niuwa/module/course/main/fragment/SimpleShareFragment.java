/*
 * Configurable share dialog driven by a ShareInfoTemplete, which must be supplied before the view
 * exists. The template sets the colours, backgrounds, texts, top image and which buttons appear,
 * and each share button hands its fields to ShareFacade. The size is computed in onCreate from the
 * requested orientation and applied to the window in onStart. Share buttons first check that
 * WeChat or Weibo is installed; if not, they show a message and leave the dialog open. After a
 * share, or a tap on the single button, the dialog closes itself, and an optional
 * OnDismissListener hears of each dismissal.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.widget.RatioImageView;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplete;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;

public class SimpleShareFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = SimpleShareFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = SimpleShareFragment.class.getCanonicalName();
    private View mPengyouquanContainer;
    private View mWeixincontainer;
    private View mBottomContainer;
    private TextView mTitleTv;
    private TextView mSubTitleTv;
    /**
     * Read only in onCreateView, where it toggles the subtitle rather than the title, so call
     * showTitle before the view is created.
     */
    private boolean mShowTitle = true;
    private RatioImageView mTopIcon;
    private int mTopResId;
    /**
     * Must be set through setShareInfoTemplete before onViewCreated, which reads its fields
     * directly.
     */
    public ShareInfoTemplete mShareInfoTemp;
    protected ShareSuccessListener mShareSuccessListener;
    protected View mSocialGroup;
    private View mWeiBoBtn;
    /**
     * Layout types accepted by updateStyle, which onViewCreated feeds from the template's
     * mShareType.
     */
    public static final int SOCIAL_GROUP_2 = 0;
    public static final int SINGLE_BTN = 1;
    private TextView mSingleBtnTxt;
    private TextView mShareToWeChatTxt;
    private TextView mShareToPengYouQuanTxt;
    /**
     * Window size computed in onCreate and applied by setWidthHeight in onStart.
     */
    private int width;
    private int height;
    private OnDismissListener mOnDismissListener;

    /**
     * Returns the instance registered under FRAGMENT_TAG if there is one, so a manager holds only
     * one share dialog; otherwise returns a new, unattached one.
     */
    public static SimpleShareFragment findOrCreateFragment(FragmentManager fragmentManager) {
        SimpleShareFragment courseShareOptionsFragment = (SimpleShareFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (courseShareOptionsFragment == null) {
            courseShareOptionsFragment = new SimpleShareFragment();
        }
        return courseShareOptionsFragment;
    }

    public void setShareInfoTemplete(ShareInfoTemplete sinfo) {
        mShareInfoTemp = sinfo;
    }

    /**
     * Uses view fields, so it must be called after onCreateView. A type other than the two
     * constants leaves every visibility as it was.
     */
    public void updateStyle(int type) {
        switch (type) {
            case SOCIAL_GROUP_2:
                // WeChat share options when WeChat is installed, otherwise the Weibo button
                mSocialGroup.setVisibility(AppInstallChecker.getInstance().isWeChatInstalled() ? View.VISIBLE : View.GONE);
                mWeiBoBtn.setVisibility(AppInstallChecker.getInstance().isWeChatInstalled() ? View.GONE : View.VISIBLE);
                mSingleBtnTxt.setVisibility(View.GONE);
                break;

            case SINGLE_BTN:
                // only the single round button
                mSocialGroup.setVisibility(View.GONE);
                mWeiBoBtn.setVisibility(View.GONE);
                mSingleBtnTxt.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * A null manager or an already-added dialog does nothing. commitAllowingStateLoss permits
     * adding after state is saved, and an IllegalStateException is caught and ignored.
     */
    public void show(FragmentManager fragmentManager) {
        try {
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (!isAdded()) {
                    transaction.add(this, FRAGMENT_TAG);
                    transaction.commitAllowingStateLoss();
                }
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the exact landscape request uses 40% of the screen width, for example 1920 * 0.4 =
        // 768 px. Any other orientation uses 9/10, for example 1080 * 9 / 10 = 972 px, and the
        // height always wraps the content.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //横屏
            width = (int) (SystemUtils.getScreenWidth() * 0.4);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;

        } else {
            width = SystemUtils.getScreenWidth() * 9 / 10;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setWidthHeight();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before super.onCreateDialog so the dialog is built with this theme and without a
        // title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The animation style goes on the window attributes before the dialog is shown, so both
        // showing and hiding use it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenExpandCollapseTransDialogStyle;
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removes the fragment when the dialog itself is dismissed, for example by a touch outside
        // it; the listener is notified after the removal is requested.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or an outside touch cancels the dialog, and this removes the fragment as
        // well.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Protected so subclasses can size the window differently; the width and height come from
     * onCreate.
     */
    protected void setWidthHeight() {
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the DialogFragment places the returned view in its dialog.
        View rootView = inflater.inflate(R.layout.layout_simeple_share, container, false);
        mPengyouquanContainer = rootView.findViewById(R.id.pengyouquan_container);
        mBottomContainer = rootView.findViewById(R.id.bottom_container);
        mWeixincontainer = rootView.findViewById(R.id.weixin_container);
        mShareToPengYouQuanTxt = (TextView) rootView.findViewById(R.id.share_to_pengyouquan);
        mShareToPengYouQuanTxt.setOnClickListener(this);
        mShareToWeChatTxt = (TextView) rootView.findViewById(R.id.share_to_wechat);
        mShareToWeChatTxt.setOnClickListener(this);
        mSocialGroup = rootView.findViewById(R.id.social_group);
        mTitleTv = (TextView) rootView.findViewById(R.id.title);
        mSubTitleTv = (TextView) rootView.findViewById(R.id.subTitle);
        mSubTitleTv.setVisibility(mShowTitle ? View.VISIBLE : View.GONE);
        mWeiBoBtn = rootView.findViewById(R.id.share_to_weibo);
        mSingleBtnTxt = (TextView) rootView.findViewById(R.id.share_tv);
        mSingleBtnTxt.setOnClickListener(this);
        mTopIcon = (RatioImageView) rootView.findViewById(R.id.topIcon);
        mWeiBoBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateStyle(mShareInfoTemp.mShareType);
        // In the template, zero means unset. The bottom background then falls back to the dark red
        // rounded drawable, text colours to white, button backgrounds to the round white drawable
        // and the image ratio to 0.73; null strings become empty text.
        mBottomContainer.setBackground(
                getResources().getDrawable(mShareInfoTemp.bottomStyle == 0 ?
                        R.drawable.round_corner_drak_red_bottom_15_bg
                        : mShareInfoTemp.bottomStyle)
        );

        mTitleTv.setTextColor(getResources().getColor(mShareInfoTemp.mTitleTxtColor == 0 ? R.color.white : mShareInfoTemp.mTitleTxtColor));
        mTitleTv.setText(mShareInfoTemp.title == null ? "" : mShareInfoTemp.title);
        mSubTitleTv.setTextColor(getResources().getColor(mShareInfoTemp.mTitleTxtColor == 0 ? R.color.white : mShareInfoTemp.mTitleTxtColor));
        mSubTitleTv.setText(mShareInfoTemp.subTitle == null ? "" : mShareInfoTemp.subTitle);

        mPengyouquanContainer.setBackground(getResources().getDrawable(mShareInfoTemp.mShareBtnStyle == 0 ? R.drawable.btn_round_white_25 : mShareInfoTemp.mShareBtnStyle));
        mWeixincontainer.setBackground(getResources().getDrawable(mShareInfoTemp.mShareBtnStyle == 0 ? R.drawable.btn_round_white_25 : mShareInfoTemp.mShareBtnStyle));
        mSingleBtnTxt.setBackground(getResources().getDrawable(mShareInfoTemp.mShareBtnStyle == 0 ? R.drawable.btn_round_white_25 : mShareInfoTemp.mShareBtnStyle));
        mSingleBtnTxt.setTextColor(getResources().getColor(mShareInfoTemp.mShareBtnTxtColor == 0 ? R.color.white : mShareInfoTemp.mShareBtnTxtColor));
        mSingleBtnTxt.setText(mShareInfoTemp.mSignleBtnTxtStr == null ? "" : mShareInfoTemp.mSignleBtnTxtStr);
        mShareToPengYouQuanTxt.setTextColor(getResources().getColor(mShareInfoTemp.mShareBtnTxtColor == 0 ? R.color.white : mShareInfoTemp.mShareBtnTxtColor));
        mShareToWeChatTxt.setTextColor(getResources().getColor(mShareInfoTemp.mShareBtnTxtColor == 0 ? R.color.white : mShareInfoTemp.mShareBtnTxtColor));
        if (mShareInfoTemp.mWeiXinIcon != 0) {
            Drawable drawable = getResources().getDrawable(mShareInfoTemp.mWeiXinIcon);
            // setCompoundDrawables draws nothing without bounds, so the bounds are first set to
            // the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mShareToWeChatTxt.setCompoundDrawables(drawable, null, null, null);
        }

        mTopIcon.setRatio(mShareInfoTemp.mRatio == 0 ? 0.73f : mShareInfoTemp.mRatio);
        // The local resource is shown first. If a URL is also present, Glide replaces it and shows
        // topImgIconPlaceHolder while the image loads.
        if (mShareInfoTemp.topImgIcon != 0) {
            mTopIcon.setImageResource(mShareInfoTemp.topImgIcon);
        }

        if (!TextUtils.isEmpty(mShareInfoTemp.topImgUrl)) {
            // Loading with the application context ties the request to the app rather than to this
            // dialog's lifecycle.
            Glide.with(AppContext.getContext()).load(mShareInfoTemp.topImgUrl).placeholder(mShareInfoTemp.topImgIconPlaceHolder).centerCrop().into(mTopIcon);
        }
    }

    @Override
    public void onClick(View v) {
        // A missing app returns early, which leaves the dialog open with a message. Handled shares
        // and the single button fall through to the dismissal at the end.
        switch (v.getId()) {
            case R.id.share_to_wechat:
            case R.id.weixin_container:
                if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                    SystemMsgService.showResource(R.string.share_error_for_wechat_not_install);
                    return;
                }
                // WeChat clicks are reported with type 0, while pengyouquan clicks are reported
                // with the template's mType.
                ShareDialogFragment.clickReportToAmp(0, v.getId(), mShareInfoTemp.mSource, mShareInfoTemp.mPid);
                doShare(v);
                break;
            case R.id.share_to_pengyouquan:
            case R.id.pengyouquan_container:
                if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                    SystemMsgService.showResource(R.string.share_error_for_wechat_not_install);
                    return;
                }
                ShareDialogFragment.clickReportToAmp(mShareInfoTemp.mType, v.getId(), mShareInfoTemp.mSource, mShareInfoTemp.mPid);
                doShare(v);
                break;
            case R.id.share_to_weibo:
                if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
                    SystemMsgService.showResource(R.string.share_error_for_weibo_not_install);
                    return;
                }
                // Runs the hook before sharing, then passes null where doShare passes the
                // thumbnail URL and the share URL.
                onClickShareWeiBo();
                ShareFacade.shareToPlatform(v.getId(), mShareInfoTemp.mTitle,
                        mShareInfoTemp.mAbstract,
                        mShareInfoTemp.mThumbUrl,
                        mShareInfoTemp.mPid,
                        mShareInfoTemp.mType,
                        mShareInfoTemp.mCat,
                        mShareInfoTemp.mAge,
                        getActivity(),
                        null,
                        null,
                        mShareInfoTemp.mSource);
                ShareFacade.setShareSuccessListener(mShareSuccessListener);
                break;
            // The single button only closes the dialog.
            case R.id.share_tv:
                dismiss();
                break;
        }
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public void setResourceId(int resId) {
        mTopResId = resId;
    }

    public void showTitle(boolean show) {
        mShowTitle = show;
    }

    /**
     * Hook that runs just before a Weibo share; it does nothing here.
     */
    protected void onClickShareWeiBo() {

    }

    /**
     * Common path for WeChat and pengyouquan. It passes the template's thumbnail URL twice along
     * with its share URL, then registers the success listener on ShareFacade.
     */
    private void doShare(View v) {
        ShareFacade.shareToPlatform(v.getId(), mShareInfoTemp.mTitle,
                mShareInfoTemp.mAbstract,
                mShareInfoTemp.mThumbUrl,
                mShareInfoTemp.mPid,
                mShareInfoTemp.mType,
                mShareInfoTemp.mCat,
                mShareInfoTemp.mAge,
                getActivity(),
                mShareInfoTemp.mThumbUrl,
                mShareInfoTemp.mShareUrl,
                mShareInfoTemp.mSource);
        ShareFacade.setShareSuccessListener(mShareSuccessListener);
    }

    /**
     * Handed to ShareFacade right after each share call, so set it before the user taps a share
     * button.
     */
    public void setShareSuccessListener(ShareSuccessListener l) {
        this.mShareSuccessListener = l;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

}
