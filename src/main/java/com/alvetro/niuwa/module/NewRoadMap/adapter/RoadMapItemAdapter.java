/*
 * Binds the roadmap's horizontal list for a RecyclerView: view types 1 and 2 are unit cards, with
 * the current unit wider, and type 5 is a header, each sized as a fraction of the larger screen
 * side. Each bind loads the thumbnail with Glide, sets the status and pay icons, colours the
 * connecting dots by the unit's state and, for the current unit, restarts the one shared pulse
 * animation. The same bind checks whether to show the beginner guide over the first unit.
 * showGuideView builds that guide, and its visibility callbacks set mHasShowGuideView, write the
 * completion preference and send analytics events. updateData swaps the list and template that
 * these checks read, without notifying the base adapter.
 */
package com.alvetro.niuwa.module.NewRoadMap.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.module.NewRoadMap.LevelItem;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapCallBack;
import com.alvetro.niuwa.module.guideview.RoadMapTextComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so it can be handed out as a click listener; onClick reacts only
 * to class_icon.
 */
public class RoadMapItemAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter<MultipleItem<McTemplete.RoadmapBean>, BaseViewHolder>
		implements View.OnClickListener {

    /**
     * Layout position treated as the first unit: its left dots are hidden, its card is shrunk by
     * 42dp, and only there can the guide appear.
     */
    public static final int FIRST_ROADMAP_POS = 1;
	protected Context mContext;
	/**
	 * Holds only the most recent pulse animator; doBgAnim cancels the previous one before
	 * replacing it, and cancelAnim stops it from outside.
	 */
	private com.nineoldandroids.animation.AnimatorSet mAnimationSet;
    /**
     * Last guide built by showGuideView, kept so dismissGuideView can close it; null until then.
     */
    private com.blog.www.guideview.Guide mGuide;
	/**
	 * List read for the last-position check; set by the constructor and updateData, separately
	 * from the base adapter's own data.
	 */
	List<MultipleItem<McTemplete.RoadmapBean>> mData;
	private NewRoadMapCallBack mCallBack;
    protected McTemplete mcTemplete;
    private ClickManager mClickManager = new ClickManager();
	/**
	 * Larger screen side in pixels, the base for every item width; for example, 2000 gives a 400px
	 * header (20%).
	 */
	private final int mRealScreenWidth;
    private final int headerWidth;
    /**
     * mScreenWidth and mScreenHeight give the guide the larger side as width and the smaller side
     * as height.
     */
    private final int mScreenWidth;
    private final int mScreenHeight;
    /**
     * Set once the guide has actually appeared, so later binds stop scheduling it; nothing here
     * resets it.
     */
    protected boolean mHasShowGuideView;

    /**
     * The view type numbers registered here must match the types the MultipleItem entries report,
     * because convert switches on the same values.
     */
    public RoadMapItemAdapter(Context context, List<MultipleItem<McTemplete.RoadmapBean>> data, McTemplete mcTemplete) {
		super(data);
		mContext = context;
		mData = data;
        this.mcTemplete = mcTemplete;
		mRealScreenWidth = SystemUtils.getLargerScreenSide();
        headerWidth = (int)(mRealScreenWidth * 0.20f);
		addItemType(1, R.layout.item_new_road_map);
		addItemType(2, R.layout.item_new_road_map_current);
		addItemType(5, R.layout.view_parenting_roadmap_header);
        mScreenWidth = SystemUtils.getLargerScreenSide();
        mScreenHeight = SystemUtils.getSmallerScreenSide();
    }

    /**
     * Replaces only the fields this class reads (last-position check, guide and pay conditions).
     * It does not notify the adapter, so rows already bound keep their old state until they are
     * rebound.
     */
    public void updateData(List<MultipleItem<McTemplete.RoadmapBean>> data, McTemplete mcTemplete) {
        this.mcTemplete = mcTemplete;
        mData = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem<McTemplete.RoadmapBean> item) {
        // The guide check runs on every bind, before the type-specific work.
        processShowGuideView(helper, item);
		switch (helper.getItemViewType()) {
			case 1:
			case 2:
				McTemplete.RoadmapBean roadmapBean = item.getContent();
				ImageView itemBg = (ImageView) helper.getView(R.id.item_bg);
				// The thumbnail loads asynchronously; the placeholder replaces the recycled view's
				// old image until the new one arrives.
				Glide.with(mContext).load(roadmapBean.thmb).placeholder(R.drawable.unit_icon_placeholder).centerCrop().into(itemBg);
                setStatusIcon(helper, roadmapBean);
                doBgAnim(helper ,roadmapBean);
                TextView txt = (TextView) helper.getView(R.id.txt);
				// An empty title leaves whatever text the recycled view already held.
				if (!TextUtils.isEmpty(roadmapBean.ttl)) {
					txt.setText(roadmapBean.ttl);
				}
				// Registers item_bg with the base adapter's child-click handling, not with this
				// class's onClick.
				helper.addOnClickListener(R.id.item_bg);
                // The three state checks run in sequence, so a bean reporting more than one state
                // takes the later block's colours. For the current unit, the left dots are white
                // and the right dots are disabled.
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

                // GONE removes the left connector from the layout at the first unit, while the
                // last unit below uses INVISIBLE so its right connector still reserves space.
                if (helper.getLayoutPosition() == FIRST_ROADMAP_POS) {
                    helper.getView(R.id.left_dot_container).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.left_dot_container).setVisibility(View.VISIBLE);
                }

                // Compared against mData, not the base adapter's list, so the two must have the
                // same size for the last unit to be detected.
                if (helper.getLayoutPosition() == mData.size() - 1) {
                    helper.getView(R.id.right_dot_container).setVisibility(View.INVISIBLE);
                } else {
                    helper.getView(R.id.right_dot_container).setVisibility(View.VISIBLE);
                }

                if (helper.getItemViewType() == 2 || helper.getItemViewType() == 1) {
                    // Current (type 2) cards take 28% of the larger side and others take 24%: with
                    // 2000px, that is 560px versus 480px.
                    int currentItemWidth = 0;
                    if (helper.getItemViewType() == 2) {
                        currentItemWidth = (int)(mRealScreenWidth * 0.28F);
                    } else {
                        currentItemWidth = (int)(mRealScreenWidth * 0.24F);
                    }

                    // the first item is narrower, but its unit container keeps the regular size
                    int firstItem = 0;
                    if (helper.getLayoutPosition() == FIRST_ROADMAP_POS) {
                        firstItem = DensityUtil.dpToPx(42.0F);
                    }
                    // Worked example with dpToPx(42)=84 and dpToPx(36)=72: a regular type 1 card
                    // is 480 wide with a 480-84-72=324 square unit. At the first position the card
                    // is 480-84=396, and the unit is 396-84-72+84=324.
                    currentItemWidth = currentItemWidth - firstItem;
                    int unitContainerWidth = currentItemWidth - DensityUtil.dpToPx(42.0F) - DensityUtil.dpToPx(36.0F) + firstItem;

                    // Widths are written only into existing layout params; with none attached, the
                    // item keeps its inflated size.
                    ViewGroup.LayoutParams currentItemParams = helper.getConvertView().getLayoutParams();
                    if (currentItemParams != null) {
                        currentItemParams.width = currentItemWidth;
                    }

                    // The unit container and its image are both made square at the same computed
                    // size.
                    RelativeLayout unitContainer = (RelativeLayout)helper.getView(R.id.unit_container);
                    ViewGroup.LayoutParams unitContainerParams = unitContainer.getLayoutParams();
                    if (unitContainerParams != null) {
                        unitContainerParams.width = unitContainerWidth;
                        unitContainerParams.height = unitContainerWidth;
                    }

                    ImageView itemBgView = (ImageView)helper.getView(R.id.item_bg);
                    ViewGroup.LayoutParams itemBgParams = itemBgView.getLayoutParams();
                    if (itemBgParams != null) {
                        itemBgParams.width = unitContainerWidth;
                        itemBgParams.height = unitContainerWidth;
                    }
                }
				break;
			case 5:
                // The header is 20% of the larger side, precomputed in the constructor.
                ViewGroup.LayoutParams headerParams = helper.getConvertView().getLayoutParams();
                if (headerParams != null) {
                    headerParams.width = headerWidth;
                }
				break;
            default:
        }
	}

    /**
     * All five conditions must hold: the level is over two, the bound unit is current and at the
     * first position, the guide preference allows it, and this adapter has not yet shown it.
     */
    protected void processShowGuideView(BaseViewHolder helper, MultipleItem<McTemplete.RoadmapBean> item) {
        if (LevelItem.isAgeOverTwoMC(mcTemplete.data.lv) && item.getContent().isCurrent() && helper.getLayoutPosition() == FIRST_ROADMAP_POS && GuideMaskPrefs.getInstance().shouldShowGuide() && !mHasShowGuideView) {
            final View itemBgView = helper.getView(R.id.item_bg);
            if (itemBgView != null) {
                // Posted to the view so the guide is built after this bind returns, when the
                // target's position in the window can be read.
                itemBgView.post(new Runnable() {
                    @Override
                    public void run() {
                        showGuideView(itemBgView);
                    }
                });
            }
        }
    }

    /**
     * Only the current unit animates; starting a new pulse on anim_bg cancels the earlier one, so
     * this field tracks at most one.
     */
    private void doBgAnim(BaseViewHolder helper, McTemplete.RoadmapBean roadmapBean) {
        if (roadmapBean.isCurrent()) {
            View animBg = helper.getView(R.id.anim_bg);
            if (mAnimationSet != null) {
                mAnimationSet.cancel();
            }
            mAnimationSet = AnimationHelper.createPulseAnimator(animBg);
        }
    }

    protected void setStatusIcon(BaseViewHolder helper, McTemplete.RoadmapBean roadmapBean) {
		ImageView payIcon = (ImageView) helper.getView(R.id.pay_status);
		// The pay icon ends INVISIBLE in both branches, so it keeps its layout space; only
		// pay-enabled units under plan A also get the buy drawable.
		if (roadmapBean.enablePay() && mcTemplete != null && mcTemplete.isPlanA()) {
			payIcon.setImageResource(R.drawable.course_type_buy);
			payIcon.setVisibility(View.INVISIBLE);
		} else {
			payIcon.setVisibility(View.INVISIBLE);
		}

		ImageView statusIcon = (ImageView) helper.getView(R.id.status_icon);
		// Completed is checked first: a normal result shows an empty star and a perfect result a
		// golden star. A locked unit shows a lock, and the current unit hides the icon entirely.
		if (roadmapBean.isCompleted()) {
            statusIcon.setVisibility(View.VISIBLE);
            if (roadmapBean.isNormalStatus()) {
                statusIcon.setImageResource(R.drawable.sicon_star_empty);
            } else if (roadmapBean.isPerfectStatus()) {
                statusIcon.setImageResource(R.drawable.sicon_star_gloden);
            }
		} else if (roadmapBean.isLocked()) {
            statusIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.sicon_locked);
		} else if (roadmapBean.isCurrent()) {
            statusIcon.setVisibility(View.GONE);
        }
	}

	public void setCallBack(NewRoadMapCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

    /**
     * Does nothing if no pulse has been started yet.
     */
    public void cancelAnim() {
        if (mAnimationSet != null) {
            mAnimationSet.cancel();
        }
    }

	@Override
	public void onClick(View v) {
		// Only class_icon is handled; the callback is optional and ignored while unset.
		switch (v.getId()) {
            case R.id.class_icon:
                if (mCallBack != null) {
                    mCallBack.onClassIconClick();
                }
                break;
			default:
		}
	}

    /**
     * Builds a dimmed overlay (alpha 200) around targetView with a close button and no outside
     * touches. mContext must be an Activity, because show receives it through a cast.
     */
    public void showGuideView(View targetView) {
        com.blog.www.guideview.GuideBuilder builder = new com.blog.www.guideview.GuideBuilder();
        builder.setTargetView(targetView).setTargetViewId(R.id.item_bg).setAlpha(200).setHighTargetCorner(0).setHighTargetPadding(0).setAutoDismiss(true).setOutsideTouchable(false).setOverlayTarget(true).setHighTargetGraphStyle(1).setShowCloseButton(true).setScreenWidth(mScreenWidth).setScreenHeight(mScreenHeight);
        builder.setOnVisibilityChangedListener(new com.blog.www.guideview.GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                onShowGuideView();
                reportBeginnerGuideView();
            }

            @Override
            public void onDismiss() {
                setShowGuideFlag();
            }

            @Override
            public void onExit() {
                reportBeginnerGuideExit();
            }

            @Override
            public void onComplete() {
                // Completion sets the guide preference flag, then records completion both in
                // analytics and in the persistent preference.
                GuideMaskPrefs.getInstance().guideEnabled = true;
                onDismissGuideView();
            }
        });
        builder.addComponent(new RoadMapTextComponent(getIcon()));
        mGuide = builder.createGuide();
        mGuide.setShouldCheckLocInWindow(true);
        mGuide.show((Activity)mContext);
    }

    /**
     * Writes the completion preference only for a baby older than two on an over-two level; other
     * dismissals leave it unwritten.
     */
    protected void setShowGuideFlag() {
        if (UserInfoManager.getInstance().isBabyOlderThanTwo() && mcTemplete != null && mcTemplete.data.lv != null && LevelItem.isAgeOverTwoMC(mcTemplete.data.lv)) {
            PrefsUtils.putBooleanSync("PREFS_HAS_COMPLETE_SHOW_GUIDE", true);
        }
    }

    /**
     * The three report methods send the same Step and Type payload and differ only in event name;
     * nothing is sent without a non-empty level.
     */
    protected void reportBeginnerGuideExit() {
        if (mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.lv)) {
            Map<String, Object> map = new HashMap<>();
            map.put("Step", "LessonView");
            map.put("Type", mcTemplete.data.lv);
            AnalyticsTracker.getInstance().trackEvent("Beginner\u2018s Guide Exit", map);
        }
    }
    private void reportBeginnerGuideView() {
        if (mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.lv)) {
            Map<String, Object> map = new HashMap<>();
            map.put("Step", "LessonView");
            map.put("Type", mcTemplete.data.lv);
            AnalyticsTracker.getInstance().trackEvent("Beginner\u2018s Guide View", map);
        }
    }

    public void reportBeginnerGuideComplete() {
        if (mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.lv)) {
            Map<String, Object> map = new HashMap<>();
            map.put("Step", "LessonView");
            map.put("Type", mcTemplete.data.lv);
            AnalyticsTracker.getInstance().trackEvent("Beginner\u2019s Guide Complete", map);
        }
    }

    /**
     * Drawable for the guide's text component; subclasses can override it along with the show and
     * dismiss hooks.
     */
    protected int getIcon() {
        return R.drawable.tip_img2;
    }

    /**
     * Called from onComplete; unlike setShowGuideFlag, it writes the preference without the age
     * checks.
     */
    protected void onDismissGuideView() {
        reportBeginnerGuideComplete();
        PrefsUtils.putBooleanSync("PREFS_HAS_COMPLETE_SHOW_GUIDE", true);
    }

    protected void onShowGuideView() {
        mHasShowGuideView = true;
    }

    /**
     * Closes the last guide built; does nothing before showGuideView has run.
     */
    public void dismissGuideView() {
        if (mGuide != null) {
            mGuide.dismiss();
        }
    }
}
