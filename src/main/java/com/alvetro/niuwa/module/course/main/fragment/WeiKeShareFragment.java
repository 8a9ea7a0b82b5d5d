/*
 * Share dialog with a fixed prompt text and a share URL set from outside. It empties the
 * share-dialog report and the Weibo hook. After the parent builds the view, it shows a single
 * share button chosen by which apps are installed.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alvetro.niuwa.common.util.AppInstallChecker;

public class WeiKeShareFragment extends CourseCompleteShareFragment {

    public static final String FRAGMENT_TAG = WeiKeShareFragment.class.getCanonicalName();
    private String mDirectShareUrl;

    public static WeiKeShareFragment findOrCreateFragment(FragmentManager fragmentManager) {
        WeiKeShareFragment weiKeShareFragment = (WeiKeShareFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (weiKeShareFragment == null) {
            weiKeShareFragment = new WeiKeShareFragment();
        }
        return weiKeShareFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSocialGroup.setVisibility(View.GONE);
        mSingleSocialPengyouquan.setVisibility(View.VISIBLE);
        mSingleSocialWeiBo.setVisibility(View.GONE);
        // Weibo takes the place of the pengyouquan button only when WeChat is absent and Weibo is
        // present. In every other case, including both or neither installed, pengyouquan stays
        // visible.
        if (!AppInstallChecker.getInstance().isWeChatInstalled() && AppInstallChecker.getInstance().isWeiboInstalled()) {
            mSocialGroup.setVisibility(View.GONE);
            mSingleSocialPengyouquan.setVisibility(View.GONE);
            mSingleSocialWeiBo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getShareText() {
        return "分享成功即可免费获得本节微课内容";
    }

    @Override
    protected String getShareUrl() {
        // Null until setDirectShareUrl is called, so the URL must be set before a share runs.
        return mDirectShareUrl;
    }

    @Override
    public void reportLessonReportShareDialog() {
        // empty impl
    }

    @Override
    protected void onClickShareWeiBo() {

    }

    public void setDirectShareUrl(String directShareUrl) {
        mDirectShareUrl = directShareUrl;
    }

}
