/*
 * Roadmap item adapter for the under-two baby track on B1MC levels: it keeps the base adapter's
 * binding and overrides its hooks for when the first-lesson guide appears, how that is recorded,
 * which drawable getIcon supplies and how status icons look. processShowGuideView opens the intro
 * video and schedules the overlay, onShowGuideView then marks it shown, and onDismissGuideView
 * reports completion and persists PREFS_BABY_LESSON_GUIDE_MASK.
 */
package com.alvetro.niuwa.module.NewRoadMap.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.GuideMaskPrefs;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.module.NewRoadMap.LevelItem;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyRoadmapItemAdapter extends RoadMapItemAdapter {

    public BabyRoadmapItemAdapter(Context context, List<MultipleItem<McTemplete.RoadmapBean>> data, McTemplete mcTemplete) {
        super(context, data, mcTemplete);
    }

    @Override
    protected void processShowGuideView(BaseViewHolder helper, MultipleItem<McTemplete.RoadmapBean> item) {
        final McTemplete.RoadmapBean roadmapBean = item.getContent();
        // All six checks must pass: an under-two baby, a B1MC level, the current lesson, at layout
        // position 1, no stored mask flag and no guide shown yet in this adapter; the last check
        // stops each rebind of that row from reopening the guide.
        if (UserInfoManager.getInstance().isBabyUnderTwo() && LevelItem.isB1MC(mcTemplete.data.lv) && roadmapBean.isCurrent() && helper.getLayoutPosition() == 1 && !GuideMaskPrefs.getInstance().hasBabyLessonGuideMask() && !mHasShowGuideView) {
            autoPlayVideo();
            final View view = helper.getView(R.id.item_bg);
            if (view != null) {
                // Posting defers the overlay until the queued layout pass has run, so the
                // highlighted item_bg already has its measured size and position.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        showGuideView(view);
                    }
                });
            }
        }
    }

    @Override
    protected void setShowGuideFlag() {
        // Same user and level gate as the show path, with null checks on the template and level;
        // only when it matches is the flag written synchronously.
        if (UserInfoManager.getInstance().isBabyUnderTwo() && mcTemplete != null && mcTemplete.data.lv != null && LevelItem.isB1MC(mcTemplete.data.lv)) {
            PrefsUtils.putBooleanSync("PREFS_BABY_LESSON_GUIDE_MASK", true);
        }
    }

    private void autoPlayVideo() {
        if (mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.videointro)) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("Step", "IntroVideo");
            eventMap.put("Type", mcTemplete.data.lv);
            AnalyticsTracker.getInstance().trackEvent("Beginner\u2018s Guide View", eventMap);
            DeepLinkRouter.open(mContext, mcTemplete.data.videointro);
        }
    }

    @Override
    protected void setStatusIcon(BaseViewHolder helper, McTemplete.RoadmapBean roadmapBean) {
        ImageView payImge = (ImageView) helper.getView(R.id.pay_status);
        if (roadmapBean.enablePay() && mcTemplete != null && mcTemplete.isPlanA()) {
            payImge.setImageResource(R.drawable.course_type_buy);
            payImge.setVisibility(View.INVISIBLE);
        } else {
            payImge.setVisibility(View.INVISIBLE);
        }

        ImageView statusImge = (ImageView) helper.getView(R.id.status_icon);
        // Completed is checked before locked and current, so a bean in several states shows the
        // first match; a bean in none of them keeps the visibility the recycled holder last had.
        if (roadmapBean.isCompleted()) {
            statusImge.setVisibility(View.GONE);
        } else if (roadmapBean.isLocked()) {
            statusImge.setVisibility(View.VISIBLE);
            statusImge.setImageResource(R.drawable.sicon_locked);
        } else if (roadmapBean.isCurrent()) {
            statusImge.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getIcon() {
        return R.drawable.tip_img2_1;
    }

    @Override
    protected void onShowGuideView() {
        mHasShowGuideView = true;
    }

    @Override
    protected void onDismissGuideView() {
        reportBeginnerGuideComplete();
        PrefsUtils.putBooleanSync("PREFS_BABY_LESSON_GUIDE_MASK", true);
    }
}
