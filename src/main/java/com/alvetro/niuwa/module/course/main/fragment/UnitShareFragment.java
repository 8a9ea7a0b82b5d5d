/*
 * Share dialog for an unlocked unit that supplies a tip text from resources and a share URL set
 * from outside. It empties the share-dialog report and the Weibo hook. After the parent builds the
 * view, it shows a single share button chosen by which apps are installed.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;

public class UnitShareFragment extends CourseCompleteShareFragment {

    public static final String FRAGMENT_TAG = UnitShareFragment.class.getCanonicalName();
    private String mDirectShareUrl;

    public static UnitShareFragment findOrCreateFragment(FragmentManager fragmentManager) {
        UnitShareFragment unitShareFragment = (UnitShareFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (unitShareFragment == null) {
            unitShareFragment = new UnitShareFragment();
        }
        return unitShareFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSocialGroup.setVisibility(View.GONE);
        mSingleSocialPengyouquan.setVisibility(View.VISIBLE);
        mSingleSocialWeiBo.setVisibility(View.GONE);
        // Weibo replaces the pengyouquan button only when WeChat is missing and Weibo is
        // installed. With both apps installed, or neither, the pengyouquan button stays.
        if (!AppInstallChecker.getInstance().isWeChatInstalled() && AppInstallChecker.getInstance().isWeiboInstalled()) {
            mSocialGroup.setVisibility(View.GONE);
            mSingleSocialPengyouquan.setVisibility(View.GONE);
            mSingleSocialWeiBo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getShareText() {
        return getString(R.string.share_unit_unlock_tips);
    }

    @Override
    protected String getShareUrl() {
        // Null until setDirectShareUrl is called, so set it before any share runs.
        return mDirectShareUrl;
    }

    @Override
    public void reportLessonReportShareDialog() {
    }

    @Override
    protected void onClickShareWeiBo() {
    }

    public void setDirectShareUrl(String directShareUrl) {
        mDirectShareUrl = directShareUrl;
    }

}
