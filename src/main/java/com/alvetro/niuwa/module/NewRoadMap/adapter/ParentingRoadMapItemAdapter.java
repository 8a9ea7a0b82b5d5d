/*
 * Binds the parenting-track lesson roadmap through the BaseMultiItemQuickAdapter multi-type
 * mechanism, mapping type 5 to a header, 1 to a lesson, 2 to the current lesson and 4 to a
 * divider. convert sizes each row from the larger screen side, fills thumbnails, status icons and
 * connector dots, shows the floating unit card on group headers, pulses the current lesson and may
 * launch the first-lesson guide. showGuideView builds the overlay, whose listener keeps
 * mIsGuideShowing and mHasShowGuideView in step and persists PREFS_PARENT_LESSON_GUIDE_MASK on
 * dismiss. mcTemplete and mData are read on every bind and replaced together through updateData.
 */
package com.alvetro.niuwa.module.NewRoadMap.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.GuideMaskPrefs;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.module.NewRoadMap.LevelItem;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapCallBack;
import com.alvetro.niuwa.module.guideview.RoadMapTextComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentingRoadMapItemAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter<MultipleItem<McTemplete.RoadmapBean>, BaseViewHolder> implements View.OnClickListener {

    /**
     * Layout position of the first lesson row; convert tests the same value as a literal when
     * deciding whether to open the guide.
     */
    public static final int FIRST_ROADMAP_POS = 1;

    private Context mContext;
    /**
     * Kept apart from the base adapter's list; convert only uses its size to spot the last row.
     */
    List<MultipleItem<McTemplete.RoadmapBean>> mData;
    /**
     * The single pulse animator held by the adapter; each bind of a current lesson cancels the
     * previous one before replacing it.
     */
    private com.nineoldandroids.animation.AnimatorSet mAnimationSet;
    private NewRoadMapCallBack mCallBack;
    /**
     * True between the overlay's onShown and onDismiss callbacks and exposed through
     * isGuideShowing.
     */
    private boolean mIsGuideShowing;
    public McTemplete mcTemplete;
    private final int dividerWidth;
    private final int headerWidth;
    /**
     * mRealScreenWidth and mScreenWidth both come from the larger screen side; the first drives
     * row widths, the second, with mScreenHeight, sizes the guide overlay.
     */
    private final int mRealScreenWidth;
    private final int mScreenWidth;
    private final int mScreenHeight;
    private com.blog.www.guideview.Guide mGuide;
    private ClickManager mClickManager;
    /**
     * Both positions are initialised to -1 by the constructor and nothing in this class changes
     * them.
     */
    public int mHeaderPos;
    public int mFooterPos;
    /**
     * Set in onShown and never cleared here, so within one adapter instance the guide opens at
     * most once.
     */
    private boolean mHasShowGuideView;

    public ParentingRoadMapItemAdapter(Context context, List<MultipleItem<McTemplete.RoadmapBean>> data, McTemplete mcTemplete) {
        super(data);
        mClickManager = new ClickManager();
        mHeaderPos = -1;
        mFooterPos = -1;
        mContext = context;
        mData = data;
        this.mcTemplete = mcTemplete;

        mRealScreenWidth = SystemUtils.getLargerScreenSide();

        // Every type returned by MultipleItem.getItemType must be registered here or the base
        // adapter has no layout to inflate; the same numbers select the branches in convert.
        addItemType(5, R.layout.view_parenting_roadmap_header);
        addItemType(1, R.layout.item_parenting_road_map);
        addItemType(2, R.layout.item_parenting_road_map_current);
        addItemType(4, R.layout.item_divider);

        // Fixed at construction: with a 2000 px larger side, dividers are 560 px wide and the
        // header 400 px.
        dividerWidth = (int) (mRealScreenWidth * 0.28f);
        headerWidth = (int) (mRealScreenWidth * 0.2f);

        mScreenWidth = SystemUtils.getLargerScreenSide();
        mScreenHeight = SystemUtils.getSmallerScreenSide();
    }

    /**
     * Replaces only the template and the list reference used for the last-row check; it triggers
     * no rebind, so callers refresh the adapter themselves.
     */
    public void updateData(List<MultipleItem<McTemplete.RoadmapBean>> data, McTemplete mcTemplete) {
        this.mcTemplete = mcTemplete;
        mData = data;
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
    protected void convert(final BaseViewHolder helper, MultipleItem<McTemplete.RoadmapBean> item) {
        final McTemplete.RoadmapBean roadmapBean = item.getContent();

        // Guide gate: a baby aged one to two, a B2MC level, the current lesson at layout position
        // 1, no stored parent-lesson mask and no guide shown yet; the intro video opens first and
        // the overlay is posted so it runs after item_bg has been laid out.
        if (UserInfoManager.getInstance().isBabyAgeOneToTwo() && LevelItem.isB2MC(mcTemplete.data.lv) && roadmapBean.isCurrent() && helper.getLayoutPosition() == 1 && !GuideMaskPrefs.getInstance().hasParentLessonGuideMask() && !mHasShowGuideView) {
            autoPlayVideo();
            final View view = helper.getView(R.id.item_bg);
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        showGuideView(view);
                    }
                });
            }
        }

        // Floating unit card for lesson rows: it and the lesson image are registered for child
        // clicks, the card is sized to 42% of the larger side (840 px on a 2000 px side) and it is
        // shown only on group-header items.
        if (item.getItemType() == 2 || item.getItemType() == 1) {
            View floatView = helper.getView(R.id.floating_view_container);
            helper.addOnClickListener(R.id.floating_view_container);
            helper.addOnClickListener(R.id.item_bg);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) floatView.getLayoutParams();
            if (lp != null) {
                lp.leftMargin = 0;
                lp.width = (int) (mRealScreenWidth * 0.42f);
            }

            if(mcTemplete != null && mcTemplete.data != null && !CollectionUtils.isEmpty(mcTemplete.data.unitroadmap)) {
                McTemplete.DataBean.UnitRoadMap unitRoadMap = mcTemplete.getUnitRoadMapById(roadmapBean);
                // Tagging the card with its unit lets code that holds only the view recover which
                // unit it stands for.
                floatView.setTag(unitRoadMap);
                // An unlocked, unstopped unit gets the white background and the arrow; a locked or
                // stopped one gets the grey background and no arrow.
                if (!unitRoadMap.isLocked() && !unitRoadMap.isStop()) {
                    floatView.setBackground(mContext.getResources().getDrawable(R.drawable.btn_round_white_25));
                } else {
                    floatView.setBackground(mContext.getResources().getDrawable(R.drawable.btn_round_grey_25));
                }

                TextView floatTxt = (TextView) helper.getView(R.id.floatview_txt);
                floatTxt.setText(unitRoadMap.ttl);

                View arrowIv = helper.getView(R.id.arrow_iv);
                arrowIv.setVisibility((!unitRoadMap.isLocked() && !unitRoadMap.isStop())? View.VISIBLE : View.GONE);

                View view = helper.getView(R.id.unit_pay);
                if (unitRoadMap.enablePay() && mcTemplete != null && mcTemplete.isPlanA()) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.GONE);
                }


                Glide.with(mContext).load(unitRoadMap.thmb)
                        .placeholder(R.drawable.unit_icon_placeholder)
                        .centerCrop()
                        .into((ImageView) helper.getView(R.id.floatview_icons));
            }
            // Alpha and visibility are set on every bind because holders are recycled and would
            // otherwise keep the previous row's values.
            floatView.setAlpha(1.0f);

            int isGroupHeader = (roadmapBean.isGroupHeader()) ? View.VISIBLE : View.GONE;
            floatView.setVisibility(isGroupHeader);
        }

        switch (helper.getItemViewType()) {
            case 2:
            case 1:
                ImageView imageView = (ImageView) helper.getView(R.id.item_bg);

                // Lesson thumbnail, centre-cropped, with the placeholder shown until the image
                // loads.
                Glide.with(mContext).load(roadmapBean.thmb)
                        .placeholder(R.drawable.unit_icon_placeholder)
                        .centerCrop()
                        .into(imageView);

                setStatusIcon(helper, roadmapBean);
                doBgAnim(helper, roadmapBean);

                TextView txt = (TextView) helper.getView(R.id.txt);
                if (!TextUtils.isEmpty(roadmapBean.ttl)) {
                    txt.setText(roadmapBean.ttl);
                }

                // Connector dots: the current lesson lights its left three and dims the right
                // three, a locked lesson dims all six and a completed one lights all six; the
                // checks run in this order, so a later matching state overrides an earlier one,
                // and a bean in none of them keeps the recycled colours.
                if (roadmapBean.isCurrent()) {
                    helper.getView(R.id.left_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.left_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.left_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.right_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.right_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.right_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                }

                if (roadmapBean.isLocked()) {
                    helper.getView(R.id.left_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.left_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.left_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.right_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.right_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.right_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                }

                if (roadmapBean.isCompleted()) {
                    helper.getView(R.id.left_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.left_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.left_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.right_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.right_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.right_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                }

                if (helper.getLayoutPosition() == mData.size() - 1) {
                    helper.getView(R.id.right_dot_container).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.right_dot_container).setVisibility(View.VISIBLE);
                }

                // Group headers show only the right connector and group footers only the left;
                // every other lesson shows both.
                if (roadmapBean.isGroupHeader()) {
                    helper.getView(R.id.right_dot_container).setVisibility(View.VISIBLE);
                    helper.getView(R.id.left_dot_container).setVisibility(View.GONE);
                } else if (roadmapBean.isGroupFooter()) {
                    helper.getView(R.id.left_dot_container).setVisibility(View.VISIBLE);
                    helper.getView(R.id.right_dot_container).setVisibility(View.GONE);
                }else {
                    helper.getView(R.id.right_dot_container).setVisibility(View.VISIBLE);
                    helper.getView(R.id.left_dot_container).setVisibility(View.VISIBLE);
                }

                if (helper.getItemViewType() == 2 || helper.getItemViewType() == 1) {
                    // Row width is 28% of the larger side for the current lesson and 24%
                    // otherwise, reduced by the hidden connector's width on group headers (42 dp)
                    // and footers (36 dp).
                    int w =0;
                    if (helper.getItemViewType() == 2) {
                        w = (int) (mRealScreenWidth * 0.28f);
                    } else {
                        w = (int) (mRealScreenWidth * 0.24f);
                    }

                    int dw = 0;
                    if (roadmapBean.isGroupHeader()) {
                        dw = DensityUtil.dpToPx(42f);
                    } else if (roadmapBean.isGroupFooter()) {
                        dw = DensityUtil.dpToPx(36f);
                    }
                    w -= dw;

                    int dotWidth = DensityUtil.dpToPx(42f);
                    int footerWidth = DensityUtil.dpToPx(36f);
                    // Adding dw back cancels its earlier subtraction, so the square unit area
                    // never depends on header or footer status: with a 2000 px side and 3x
                    // density, a current lesson gives w = 560 and subW = 560 - 126 - 108 = 326,
                    // while as a group header w = 434 and subW = 434 - 126 - 108 + 126 = 326.
                    int subW = w - dotWidth - footerWidth + dw;

                    // The row and its square image area are resized through their existing layout
                    // params; a null params object leaves that size as inflated.
                    ViewGroup.LayoutParams parentLp = helper.getConvertView().getLayoutParams();
                    if (parentLp != null) {
                        parentLp.width = w;
                    }

                    RelativeLayout unitContainer = (RelativeLayout) helper.getView(R.id.unit_container);
                    ViewGroup.LayoutParams childrenLp = unitContainer.getLayoutParams();
                    if (childrenLp != null) {
                        childrenLp.width = subW;
                        childrenLp.height = subW;
                    }

                    ImageView itemBg = (ImageView) helper.getView(R.id.item_bg);
                    ViewGroup.LayoutParams itemLp = itemBg.getLayoutParams();
                    if (itemLp != null) {
                        itemLp.width = subW;
                        itemLp.height = subW;
                    }
                }
                break;

            case 4:
                // Dividers and the header only receive their precomputed widths; nothing else
                // about them is bound.
                ViewGroup.LayoutParams lp = helper.getConvertView().getLayoutParams();
                if (lp != null) {
                    lp.width = dividerWidth;
                }
                break;

            case 5:
                ViewGroup.LayoutParams headerLp = helper.getConvertView().getLayoutParams();
                if (headerLp != null) {
                    headerLp.width = headerWidth;
                }
                break;
        }

        final int pos = helper.getLayoutPosition();
    }

    /**
     * Linear search returning the first unit whose _id equals the bean's prt, or null when none
     * does; prt must be non-null because equals is called on it.
     */
    private McTemplete.DataBean.UnitRoadMap getUnitRoadMap(McTemplete.RoadmapBean roadmapBean, List<McTemplete.DataBean.UnitRoadMap> unitroadmapList) {
        for (McTemplete.DataBean.UnitRoadMap unitRoadMap : unitroadmapList) {
            if(roadmapBean.prt.equals(unitRoadMap._id)) {
                return unitRoadMap;
            }
        }

        return null;
    }

    /**
     * Only the current lesson animates its anim_bg: any animator from an earlier bind is cancelled
     * before the new one takes its place, so the adapter tracks one pulse at a time and cancelAnim
     * can stop it.
     */
    private void doBgAnim(BaseViewHolder helper, McTemplete.RoadmapBean roadmapBean) {
        if (roadmapBean.isCurrent()) {
            View light = helper.getView(R.id.anim_bg);
            if (mAnimationSet != null) mAnimationSet.cancel();
            mAnimationSet = AnimationHelper.createPulseAnimator(light);
        }
    }

    /**
     * Completed is checked before locked and current, so a bean in several states shows the first
     * match; a bean in none keeps the icon visibility the recycled holder last had.
     */
    private void setStatusIcon(BaseViewHolder helper, McTemplete.RoadmapBean roadmapBean) {
        ImageView payImge = (ImageView) helper.getView(R.id.pay_status);
        if (roadmapBean.enablePay() && mcTemplete != null && mcTemplete.isPlanA()) {
            payImge.setImageResource(R.drawable.course_type_buy);
            payImge.setVisibility(View.INVISIBLE);
        } else {
            payImge.setVisibility(View.INVISIBLE);
        }

        ImageView statusImge = (ImageView) helper.getView(R.id.status_icon);
        if (roadmapBean.isCompleted()) {
            statusImge.setVisibility(View.GONE);
        } else if (roadmapBean.isLocked()) {
            statusImge.setVisibility(View.VISIBLE);
            statusImge.setImageResource(R.drawable.sicon_locked);
        } else if (roadmapBean.isCurrent()) {
            statusImge.setVisibility(View.GONE);
        }
    }

    public void setCallBack(NewRoadMapCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Stops the pulse held in mAnimationSet; the reference is kept, so a second call cancels the
     * same animator again.
     */
    public void cancelAnim() {
        if (mAnimationSet != null) mAnimationSet.cancel();
    }

    @Override
    public void onClick(View view) {
        // Only the class_icon id is forwarded, and only when a callback has been set; any other id
        // does nothing.
        switch (view.getId()) {
            case R.id.class_icon:
                if (mCallBack != null) {
                    mCallBack.onClassIconClick();
                }
                break;
        }
    }

    /**
     * Builds a dimmed overlay (alpha 200) that highlights item_bg with no padding or corner
     * radius, blocks outside touches, offers a close button and dismisses itself, using the larger
     * screen side as width and the smaller as height.
     */
    public void showGuideView(View view) {
        com.blog.www.guideview.GuideBuilder builder = new com.blog.www.guideview.GuideBuilder();
        builder.setTargetView(view)
                .setTargetViewId(R.id.item_bg)
                .setAlpha(200)
                .setHighTargetCorner(0)
                .setHighTargetPadding(0)
                .setAutoDismiss(true)
                .setOutsideTouchable(false)
                .setOverlayTarget(true)
                .setHighTargetGraphStyle(1)
                .setShowCloseButton(true)
                .setScreenWidth(mScreenWidth)
                .setScreenHeight(mScreenHeight);

        // The listener keeps adapter state in step with the overlay: shown sets both flags and
        // logs the view, dismiss clears mIsGuideShowing and persists the parent-lesson mask flag,
        // exit logs an exit event, and complete enables GuideMaskPrefs.guideEnabled and logs
        // completion.
        builder.setOnVisibilityChangedListener(new com.blog.www.guideview.GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                mIsGuideShowing = true;
                mHasShowGuideView = true;
                reportBeginnerGuideView();
            }

            @Override
            public void onDismiss() {
                mIsGuideShowing = false;
                PrefsUtils.putBooleanSync("PREFS_PARENT_LESSON_GUIDE_MASK", true);
            }

            @Override
            public void onExit() {
                reportBeginnerGuideExit();
            }

            @Override
            public void onComplete() {
                GuideMaskPrefs.getInstance().guideEnabled = true;
                reportBeginnerGuideComplete();
            }
        });
        builder.addComponent(new RoadMapTextComponent(R.drawable.tip_img2_2));
        mGuide = builder.createGuide();
        mGuide.setShouldCheckLocInWindow(true);
        // mContext must be an Activity, because the guide is shown on it through a cast that
        // throws for any other context.
        mGuide.show((Activity) mContext);
    }

    /**
     * Each report method sends nothing when the template, its data or its level is missing or
     * empty; the three differ only in event name, all carrying Step LessonView and the level as
     * Type.
     */
    private void reportBeginnerGuideView() {
        if(mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.lv)) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("Step", "LessonView");
            eventMap.put("Type", mcTemplete.data.lv);
            AnalyticsTracker.getInstance().trackEvent("Beginner\u2018s Guide View", eventMap);
        }
    }

    private void reportBeginnerGuideExit() {
        if(mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.lv)) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("Step", "LessonView");
            eventMap.put("Type", mcTemplete.data.lv);
            AnalyticsTracker.getInstance().trackEvent("Beginner\u2018s Guide Exit", eventMap);
        }
    }

    private void reportBeginnerGuideComplete() {
        if(mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.lv)) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("Step", "LessonView");
            eventMap.put("Type", mcTemplete.data.lv);
            AnalyticsTracker.getInstance().trackEvent("Beginner\u2019s Guide Complete", eventMap);
        }
    }

    /**
     * Logs the same exit event as reportBeginnerGuideExit under the same conditions, then
     * dismisses the overlay if one has been built; with no guide it only logs.
     */
    public void dismissGuideView() {
        if(mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.lv)) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("Step", "LessonView");
            eventMap.put("Type", mcTemplete.data.lv);
            AnalyticsTracker.getInstance().trackEvent("Beginner\u2018s Guide Exit", eventMap);
        }

        if (mGuide != null) {
            mGuide.dismiss();
        }
    }

    /**
     * Follows the listener's shown and dismissed callbacks, so it is false before the first
     * showGuideView.
     */
    public boolean isGuideShowing() {
        return mIsGuideShowing;
    }
}
