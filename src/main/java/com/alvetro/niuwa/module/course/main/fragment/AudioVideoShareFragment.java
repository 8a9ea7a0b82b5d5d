/*
 * Landscape variant of the course-complete share dialog. When the host activity requests
 * landscape, the base class's hooks give the dialog a fixed 290 dp width, set the share buttons to
 * 45 dp, shrink the title texts and set the top icon's height to three fifths of that width;
 * otherwise base sizing applies. It also picks which share entries are visible from which apps are
 * installed, and setShareText can replace its subtitle text.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.DensityUtil;

public class AudioVideoShareFragment extends CourseCompleteShareFragment {

    /**
     * Computed once when the class loads; it is both the landscape dialog width and the base of
     * the icon height.
     */
    public final static int POP_WIDth = DensityUtil.dpToPx(290.0F);

    public static final String FRAGMENT_TAG = AudioVideoShareFragment.class.getCanonicalName();

    public static AudioVideoShareFragment findOrCreateFragment(FragmentManager fm) {
        AudioVideoShareFragment courseAudioShareFragment
                = (AudioVideoShareFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (courseAudioShareFragment == null) {
            courseAudioShareFragment = new AudioVideoShareFragment();
        }
        return courseAudioShareFragment;
    }

    /**
     * The base class's onCreateView reads this through getShareText, so setShareText only takes
     * effect if called before the view is created.
     */
    private String shareText = AppContext.getContext().getResources().getString(R.string.share_dialog_title);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //默认显示微信分享组；未安装微信而安装了微博时只显示微博
        mSocialGroup.setVisibility(View.VISIBLE);
        // The single Moments entry is hidden in both branches; only the group or the single Weibo
        // entry is shown.
        mSingleSocialPengyouquan.setVisibility(View.GONE);
        mSingleSocialWeiBo.setVisibility(View.GONE);
        if (!AppInstallChecker.getInstance().isWeChatInstalled() && AppInstallChecker.getInstance().isWeiboInstalled()) {
            mSocialGroup.setVisibility(View.GONE);
            mSingleSocialPengyouquan.setVisibility(View.GONE);
            mSingleSocialWeiBo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setRoundImageViewHeihtWidth() {
        // Runs from the base onCreateView, before the title views are looked up. Only the height
        // changes: for a POP_WIDth of 870 px it becomes 870 * 3 / 5 = 522 px, and integer division
        // drops any remainder.
        if (isOrientationLandScape()) {
            ViewGroup.LayoutParams layoutParams = mCourseCompleteIcon.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.height = getRoundImageHeight();
            mCourseCompleteIcon.setLayoutParams(layoutParams);
        }
    }

    private int getRoundImageHeight() {
        return POP_WIDth * 3 / 5;
    }

    //横屏的情况下调整布局
    @Override
    protected void setWidthHeight() {
        // Called from the base onStart, so this runs on every start; any other requested
        // orientation keeps the base width of 90% of the screen.
        if (isOrientationLandScape()) {
            relayoutShareBtn();
            relayoutText();
            // The width is fixed instead of following the screen, while the height wraps the
            // content.
            int width = POP_WIDth,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.content_normal_size));
            mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.content_small_size));
            Window window = getDialog().getWindow();
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER);
        } else {
            super.setWidthHeight();
        }
    }

    private void relayoutText() {
        if (mTitleTxt != null) {
            // The cast assumes the title sits in a LinearLayout; any other parent type throws
            // ClassCastException. Margins are changed on the existing params object rather than
            // set again.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitleTxt.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.bottomMargin = DensityUtil.dpToPx(5.0F);
            }
        }

        if (mSubTitle != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSubTitle.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.bottomMargin = DensityUtil.dpToPx(5.0F);
            }
        }
    }

    private void relayoutShareBtn() {
        // Each of the three buttons gets its 45 dp height on its own; a missing view, or one
        // without params, is skipped.
        if (mPengYouQuanContainer != null) {
            ViewGroup.LayoutParams layoutParams = mPengYouQuanContainer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = DensityUtil.dpToPx(45.0F);
            }
        }

        if (mWeiXinContainer != null) {
            ViewGroup.LayoutParams layoutParams = mWeiXinContainer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = DensityUtil.dpToPx(45.0F);
            }
        }

        if (mWeiBoBtn != null) {
            ViewGroup.LayoutParams layoutParams = mWeiBoBtn.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = DensityUtil.dpToPx(45.0F);
            }
        }
    }


    @Override
    protected String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText){
        this.shareText = shareText;
    }

    private boolean isOrientationPortrait() {
        return getActivity() != null ? getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : false;
    }

    private boolean isOrientationLandScape() {
        // Checks the requested orientation, not the current configuration, so values such as
        // sensor landscape or unspecified count as not landscape.
        return getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
