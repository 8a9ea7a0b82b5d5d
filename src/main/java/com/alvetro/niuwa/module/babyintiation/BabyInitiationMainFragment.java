/*
 * Drives the home screen. It inflates a list whose header holds the course cards, a row of tool
 * buttons, a 1v1 entry, a Guavatar entry and a treasure image, with recommended courses as the
 * list rows. The presenter pushes results through the BabyInitiationMainUi callbacks. showUiOnAge
 * sets mAgeType, and showData stores mHomeData and fills the cards. Click handlers, guide masks
 * and the Guavatar animation all read those two fields, so showUiOnAge has to run before showData
 * for the Guavatar entrance to appear. isGuideShowing is shared by both guide overlays,
 * prepareShowMask and the share check, and it keeps two overlays from showing at once.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenor.adhocsdk.AdhocTracker;
import com.blog.www.guideview.Guide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.GuideMaskPrefs;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.share.ShareHelper;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.module.NewRoadMap.BabyRoadmapActivity;
import com.alvetro.niuwa.module.NewRoadMap.BuyUtil;
import com.alvetro.niuwa.module.NewRoadMap.LevelItem;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity;
import com.alvetro.niuwa.module.NewRoadMap.ParentingRoadMapActivity;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.flashcard.activity.FlashCardActivity;
import com.alvetro.niuwa.module.game.GuavatarActivity;
import com.alvetro.niuwa.module.guideview.GuavatarComponent;
import com.alvetro.niuwa.module.guideview.HomeImageComponent;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.mcphonics.report.LvTypeUtil;
import com.alvetro.niuwa.module.mcphonics.report.MCPhonicsReportActivity;
import com.alvetro.niuwa.module.qualitycourse.QualityCourseFragment;
import com.alvetro.niuwa.module.qualitycourse.adapter.RecommendCategoryAdapter;
import com.alvetro.niuwa.module.qualitycourse.view.QualityCourseLooperView;
import com.alvetro.niuwa.module.story.StoryShelfActivity;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own presenter UI and as the listener for header clicks and for course-row clicks
 * from RecommendCategoryAdapter.
 */
public class BabyInitiationMainFragment extends BaseMvpFragment<BabyInitiationMainPresenter, BabyInitiationMainUi> implements
        View.OnClickListener, BabyInitiationMainUi, RecommendCategoryAdapter.OnCatCourseItemListener {

    private static final String TAG = BabyInitiationMainFragment.class.getSimpleName();

    /**
     * isNewUser and isHighAge compare mAgeType against these four values. The NEW types hide the
     * second course card, and only the HIGH types can show the Guavatar entrance.
     */
    public static final int AGE_TYPE_HIGH_OLD = 0;
    public static final int AGE_TYPE_HIGH_NEW = 1;
    public static final int AGE_TYPE_LOW_OLD = 2;
    public static final int AGE_TYPE_LOW_NEW = 3;
    /**
     * -1 matches none of the constants, so the first showUiOnAge call always passes its change
     * check. Until then isHighAge is false and showGuavatar keeps the entrance invisible.
     */
    private int mAgeType = -1;

    /**
     * Possible values of mClassIcon. In onClick, BUY opens the 1v1 purchase flow and TEACHER or
     * STUDENT opens the class list. showClassRoom matches these values case-sensitively, while
     * isBuy and isClassRoom ignore case.
     */
    public static final String TEACHER = "teacher";
    public static final String STUDENT = "student";
    public static final String BUY = "buy";

    private View mRootView;
    private View mHeader;
    private Guide mGuide;
    private ListView mListView;
    private TextView redDot;
    private TextView mBabyName;
    private TextView mListenText, mWatchText, mPlayText, mReadingText;
    private View mListenView, mWatchView, mPlayView, mReadingView, mDailySentence;
    private ImageView mListenBg, mWatchBg, mPlayBg, mReadingBg;
    private ImageView mLargeIcon;
    private ImageView mMcIcon;
    private ImageView mPhIcon;
    private ImageView mAction1v1;
    /**
     * onClick asks this first, and a tap that it reports as too fast is dropped before any
     * navigation or tracking.
     */
    private ClickManager mClickManager = new ClickManager();
    private QualityCourseLooperView mRecommendView;
    /**
     * Set true by either guide's onShown and cleared on dismiss or exit. prepareShowMask, both
     * show methods, checkAnnouncementShare and showClassRoom read it, so no second overlay or
     * share setup starts while one guide is up.
     */
    private boolean isGuideShowing;
    private RecommendCategoryAdapter mRecommendAdapter;
    /**
     * Latest data from showData, null until the first call. Every navigation helper that reads it
     * returns early or does nothing while it is null.
     */
    private HomeTemplate.DataBean mHomeData;
    private View mMinutes5Container;
    private View mGuavatarEntrance;
    private ImageView mGuavatarIcon;
    private View mLargeShadow;
    /**
     * Kept past guide creation so showClassRoom can update the component's teacher visibility
     * while the Guavatar guide is on screen.
     */
    private GuavatarComponent mGuavatarComponent;
    private ImageView mTreasureImg;
    private ImageView mClassRedDot;


    /**
     * 课程卡片的背景图
     */
    private ImageView mBigCardBg;
    private ImageView mMcCardBg;
    private ImageView mPhCardBg;

    /**
     * Real screen size is read once in onCreate and handed to both guide builders so the overlay
     * covers the full display.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private com.github.sahasbhop.apngview.ApngImageLoader.ApngConfig mApngConfig = new com.github.sahasbhop.apngview.ApngImageLoader.ApngConfig(Integer.MAX_VALUE, true, false);
    /**
     * Role string from showClassRoom. goClass puts it in the deep link, and isBuy and isClassRoom
     * route 1v1 taps by it. It stays null until showClassRoom runs, so such taps do nothing before
     * then.
     */
    private String mClassIcon;
    private RelativeLayout mRecommendContainer;
    private RelativeLayout mMcContainer;
    private RelativeLayout mPhContainer;
    private RelativeLayout m1v1Container;
    private FrameLayout mRecommendLooper;
    private TextView mLargeTitle;
    private TextView mLargeLevel;
    private TextView mLargeCurrent;
    private TextView mLargeTtl;
    private TextView mMcTitle, mMcLevel, mMcCurrent, mMcCourseTtl;
    private TextView mPhLevel, mPhCurrent, mPhCourseTtl;

    @Override
    protected BabyInitiationMainPresenter createPresenter() {
        return new BabyInitiationMainPresenter();
    }

    @Override
    protected BabyInitiationMainUi getUi() {
        return this;
    }

    /**
     * Screen size is captured before the presenter starts, so the values exist before any data
     * callback can trigger a guide.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = SystemUtils.getRealScreenWidth();
        mScreenHeight = SystemUtils.getRealScreenHeight();
        getPresenter().onCreate();
        reportGuideAmplitude();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's own layout_ attributes are not applied.
        // The fragment attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_baby_initiation_main, null);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Records a user property: "none" unless the baby is older than two, and otherwise "1" or "0"
     * depending on whether the main guide is still due.
     */
    private void reportGuideAmplitude() {
        String guideValue = "none";
        if (UserInfoManager.getInstance().isBabyOlderThanTwo()) {
            if (GuideMaskPrefs.getInstance().shouldShowGuide()) {
                guideValue = "1";
            } else {
                guideValue = "0";
            }
        }
        AnalyticsTracker.getInstance().setProperty("Beginner‘s Guide", guideValue);
    }

    /**
     * Highlights the large course card with a rounded cutout and adds an image whose drawable
     * depends on the mc level. The list scrolls to the top first so the header target is on screen
     * when the cutout is measured. The overlay is only shown if no other guide is up.
     */
    public void showGuideView() {
        scrollToTop();

        com.blog.www.guideview.GuideBuilder builder = new com.blog.www.guideview.GuideBuilder();
        builder.setTargetView(mLargeShadow)
                .setTargetViewId(R.id.main_shadow_large)
                .setAlpha(200).setHighTargetCorner(DensityUtil.dipToPx(20.0F)).setHighTargetPadding(0).setAutoDismiss(false).setOverlayTarget(true).setOutsideTouchable(false).setShowCloseButton(true)
                .setScreenWidth(mScreenWidth).setScreenHeight(mScreenHeight);
        builder.setOnVisibilityChangedListener(new com.blog.www.guideview.GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                // Marks the overlay as up and logs a view event with the mc level as Type. The
                // event is skipped when no mc data has arrived.
                isGuideShowing = true;
                if (mHomeData != null && mHomeData.mc != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("Step", "MCVIEW");
                    map.put("Type", mHomeData.mc.lv);
                    AnalyticsTracker.getInstance().trackEvent("Beginner‘s Guide View", map);
                }
            }

            @Override
            public void onDismiss() {
                // On dismiss, the level decides which preference marks the guide as seen: B1
                // levels set the baby-home key, B2 levels set the parent-home key, and other
                // levels set neither.
                isGuideShowing = false;
                if (mHomeData != null && mHomeData.mc != null && LevelItem.isB1MC(mHomeData.mc.lv)) {
                    PrefsUtils.putBooleanSync("PREFS_BABY_HOME_GUIDE_MASK", true);
                } else if (mHomeData != null && mHomeData.mc != null && LevelItem.isB2MC(mHomeData.mc.lv)) {
                    PrefsUtils.putBooleanSync("PREFS_PARENT_HOME_GUIDE_MASK", true);
                }

            }

            @Override
            public void onExit() {
                // Only over-two levels record the guide as completed. This lets shouldShowGuide
                // stop returning true for those users on later visits.
                if (mHomeData != null && mHomeData.mc != null && LevelItem.isAgeOverTwoMC(mHomeData.mc.lv)) {
                    PrefsUtils.putBooleanSync("PREFS_HAS_COMPLETE_SHOW_GUIDE", true);
                }

                if (mHomeData != null && mHomeData.mc != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("Step", "MCVIEW");
                    map.put("Type", mHomeData.mc.lv);
                    AnalyticsTracker.getInstance().trackEvent("Beginner‘s Guide Exit", map);
                }
                // isGuideShowing must be cleared before prepareShowMask, because that method
                // returns at once while a guide is marked as showing. The next due guide, such as
                // the Guavatar one, can then follow straight after.
                isGuideShowing = false;
                prepareShowMask();
            }

            @Override
            public void onComplete() {
                if (mHomeData != null && mHomeData.mc != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("Step", "MCVIEW");
                    map.put("Type", mHomeData.mc.lv);
                    AnalyticsTracker.getInstance().trackEvent("Beginner’s Guide Complete", map);
                }
            }
        });
        // Default tip image for over-two levels; B1 and B2 levels each get their own image.
        int icon = R.drawable.tip_img1;
        if (mHomeData != null && mHomeData.mc != null && LevelItem.isB1MC(mHomeData.mc.lv)) {
            icon = R.drawable.tip_img1_2;
        } else if (mHomeData != null && mHomeData.mc != null && LevelItem.isB2MC(mHomeData.mc.lv)) {
            icon = R.drawable.tip_img1_1;
        }
        HomeImageComponent component = new HomeImageComponent(icon);
        builder.addComponent(component);
        mGuide = builder.createGuide();
        mGuide.setShouldCheckLocInWindow(true);
        // Skips showing when another overlay is already marked as up. mGuide still points at the
        // new, unshown guide.
        if (!isGuideShowing) {
            mGuide.show(getActivity());
        }
    }

    public void scrollToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The share listener is cleared before the presenter is torn down, so no share callback
        // reaches this fragment after destroy.
        ShareHelper.clearShareListener();
        getPresenter().onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the Guavatar animation and banner loop stopped in onPause, then lets the
        // presenter refresh. It also reports the chosen baby's birthday as a user property each
        // time the screen returns.
        resumeApng();
        if (mRecommendView != null) {
            mRecommendView.startLoop();
        }
        getPresenter().onResume();
        reportToAmplitude();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the same animation and banner loop that onResume starts, so neither runs while
        // the screen is in the background.
        stopApng();
        if (mRecommendView != null) {
            mRecommendView.stopLoop();
        }
    }

    /**
     * 展示Mask
     */

    protected void showParentHomeMask() {
        // isVisible requires the fragment to be added, not hidden and with an attached, shown
        // view, so no guide starts on a screen the user cannot see.
        if (isVisible() && isNeedShowParentHomeMask()) {
            showGuideView();
        }
    }

    protected void showBabyHomeMask() {
        if (isVisible() && isNeedShowBabyHomeMask()) {
            showGuideView();
        }
    }

    private void showGuavatarMask() {
        if (isVisible() && isNeedShowGuavatarMask()) {
            showGuavatarGuideView();
        }
    }

    /**
     * Due only for babies aged one to two on a B2 level at course 1 who have not seen the
     * parent-home mask. Any exception, including a NullPointerException while mHomeData or its mc
     * is still null, yields false.
     */
    private boolean isNeedShowParentHomeMask() {
        try {
            return UserInfoManager.getInstance().isBabyAgeOneToTwo() && LevelItem.isB2MC(mHomeData.mc.lv) && mHomeData.mc.cur == 1 && !GuideMaskPrefs.getInstance().hasParentHomeGuideMask();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Same test for babies under two on a B1 level at course 1 who have not seen the baby-home
     * mask. A missing mHomeData or mc yields false.
     */
    private boolean isNeedShowBabyHomeMask() {
        try {
            return UserInfoManager.getInstance().isBabyUnderTwo() && LevelItem.isB1MC(mHomeData.mc.lv) && mHomeData.mc.cur == 1 && !GuideMaskPrefs.getInstance().hasBabyHomeGuideMask();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Due for babies older than two when guavatar data exists and its mask has not been seen. A
     * null mHomeData throws inside the try and falls through to false.
     */
    private boolean isNeedShowGuavatarMask() {
        try {
            return UserInfoManager.getInstance().isBabyOlderThanTwo() && mHomeData.guavatar != null && !GuideMaskPrefs.getInstance().hasGuavatarMask();
        } catch (Exception ex) {

        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        prepareShowMask();
    }

    /**
     * Chooses at most one guide by age group. Babies older than two get the main guide while it is
     * due on an over-two level, and otherwise the Guavatar guide if it is unseen. Ages one to two
     * get the parent-home mask, and younger babies get the baby-home mask. Exceptions are
     * swallowed, for example a null mHomeData when the fragment is shown before showData and the
     * main guide is still due.
     */
    private void prepareShowMask() {
        if (!isGuideShowing && !isHidden()) {
            try {
                if (UserInfoManager.getInstance().isBabyOlderThanTwo()) {
                    if (GuideMaskPrefs.getInstance().shouldShowGuide() && LevelItem.isAgeOverTwoMC(mHomeData.mc.lv)) {
                        showGuideView();
                    } else if (!GuideMaskPrefs.getInstance().hasGuavatarMask()) {
                        showGuavatarMask();
                    }

                } else if (UserInfoManager.getInstance().isBabyAgeOneToTwo()) {
                    showParentHomeMask();
                } else {
                    showBabyHomeMask();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Highlights the Guavatar entrance without overlaying the target and adds GuavatarComponent.
     * The list scrolls to the top first so the header entrance is in view.
     */
    private void showGuavatarGuideView() {
        scrollToTop();
        com.blog.www.guideview.GuideBuilder builder = new com.blog.www.guideview.GuideBuilder();
        builder.setTargetView(mGuavatarEntrance)
                .setTargetViewId(R.id.guavatar_entrance)
                .setAlpha(200).setAutoDismiss(false).setOverlayTarget(false).setHighTargetGraphStyle(1).setOutsideTouchable(false).setShowCloseButton(true)
                .setScreenWidth(mScreenWidth).setScreenHeight(mScreenHeight);
        com.blog.www.guideview.GuideBuilder.OnVisibilityChangedListener callback = new com.blog.www.guideview.GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                AnalyticsTracker.getInstance().trackEvent("Guavatar Guide View");
                isGuideShowing = true;
                // The seen flag is written as soon as the overlay appears, so this guide shows at
                // most once even if the user leaves without finishing it.
                PrefsUtils.putBooleanSync("PREFS_GUAVATAR_MASK", true);
            }

            @Override
            public void onDismiss() {
                isGuideShowing = false;
            }

            @Override
            public void onExit() {
                PrefsUtils.putBooleanSync("PREFS_SONG_GUDIE_MASK", true);
                AnalyticsTracker.getInstance().trackEvent("Guavatar Guide Exit");
            }

            @Override
            public void onComplete() {
                AnalyticsTracker.getInstance().trackEvent("Guavatar Guide Complete");
                // Completing the guide goes straight to the Guavatar screen.
                goGuavatar();
            }
        };
        builder.setOnVisibilityChangedListener(callback);

        // The component is told whether the 1v1 entry is currently visible. showClassRoom updates
        // it later if the class role arrives while this guide is up.
        mGuavatarComponent = new GuavatarComponent(isOneVOneShow());
        mGuavatarComponent.setOnClickListener(new GuavatarComponent.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping inside the component dismisses the guide first, then logs the same
                // Complete event as onComplete and opens Guavatar.
                if (mGuide != null) {
                    mGuide.dismiss();
                }
                AnalyticsTracker.getInstance().trackEvent("Guavatar Guide Complete");
                goGuavatar();
            }
        });
        builder.addComponent(mGuavatarComponent);
        mGuide = builder.createGuide();
        mGuide.setShouldCheckLocInWindow(true);
        if (!isGuideShowing) {
            mGuide.show(getActivity());
        }
    }

    /**
     * Needs initHeader to have run, since m1v1Container is only assigned there.
     */
    private boolean isOneVOneShow() {
        return m1v1Container.getVisibility() == View.VISIBLE;
    }

    private void reportToAmplitude() {
        String absoluteAge = UserInfoManager.getInstance().getChosenBabyBirthdayShort();
        AnalyticsTracker.getInstance().setProperty("Default Baby Birthday", absoluteAge);
    }

    /**
     * The header is added before setAdapter. On older Android releases, addHeaderView after
     * setAdapter throws IllegalStateException.
     */
    private void initView(View mRootView) {
        mListView = (ListView) mRootView.findViewById(R.id.listview);
        mHeader = View.inflate(getActivity(), R.layout.layout_home_header, null);
        mListView.addHeaderView(mHeader);
        initHeader(mHeader);
        mRecommendAdapter = new RecommendCategoryAdapter(getActivity());
        mRecommendAdapter.setOnCatCourseItemListener(this);
        mListView.setAdapter(mRecommendAdapter);
    }

    /**
     * Binds every header view and registers this fragment as their click listener. It then applies
     * the tool-row A/B layout and asks the presenter for a skin, which comes back through
     * showSkin.
     */
    private void initHeader(View mHeader) {
        //打卡
        mHeader.findViewById(R.id.main_report_container).setOnClickListener(this);
        mBabyName = (TextView) mHeader.findViewById(R.id.baby_name);
        redDot = (TextView) mHeader.findViewById(R.id.check_in_red_dot);

        mBigCardBg = (ImageView) mHeader.findViewById(R.id.big_card_bg);
        mBigCardBg.setOnClickListener(this);

        mLargeTitle = (TextView) mHeader.findViewById(R.id.large_container_title);
        mLargeLevel = (TextView) mHeader.findViewById(R.id.large_container_level);
        mLargeCurrent = (TextView) mHeader.findViewById(R.id.large_container_current);
        mLargeTtl = (TextView) mHeader.findViewById(R.id.large_container_ttl);
        mLargeIcon = (ImageView) mHeader.findViewById(R.id.large_container_icon);
        mTreasureImg = (ImageView) mHeader.findViewById(R.id.treasure);

        mLargeShadow = mHeader.findViewById(R.id.main_shadow_large);
        mLargeShadow.setOnClickListener(this);

        mMcContainer = (RelativeLayout) mHeader.findViewById(R.id.mc_container);
        mMcContainer.setOnClickListener(this);
        mMcTitle = (TextView) mHeader.findViewById(R.id.mc_title);
        mMcLevel = (TextView) mHeader.findViewById(R.id.mc_level);
        mMcCurrent = (TextView) mHeader.findViewById(R.id.mc_current);
        mMcCourseTtl = (TextView) mHeader.findViewById(R.id.mc_course_ttl);
        mMcIcon = (ImageView) mHeader.findViewById(R.id.mc_icon);
        mMcCardBg = (ImageView) mHeader.findViewById(R.id.mc_bg_iv);

        mPhContainer = (RelativeLayout) mHeader.findViewById(R.id.ph_container);
        mPhContainer.setOnClickListener(this);
        mPhCardBg = (ImageView) mHeader.findViewById(R.id.phonics_bg_iv);
        mPhLevel = (TextView) mHeader.findViewById(R.id.ph_level);
        mPhCurrent = (TextView) mHeader.findViewById(R.id.ph_current);
        mPhCourseTtl = (TextView) mHeader.findViewById(R.id.ph_course_ttl);
        mPhIcon = (ImageView) mHeader.findViewById(R.id.ph_icon);

        //5分钟快乐学容器
        mMinutes5Container = mHeader.findViewById(R.id.minutes_5_container);
        mListenBg = (ImageView) mHeader.findViewById(R.id.listen_bg);
        mWatchBg = (ImageView) mHeader.findViewById(R.id.watch_bg);
        mPlayBg = (ImageView) mHeader.findViewById(R.id.play_bg);
        mReadingBg = (ImageView) mHeader.findViewById(R.id.reading_bg);
        mListenText = (TextView) mHeader.findViewById(R.id.listen_text);
        mWatchText = (TextView) mHeader.findViewById(R.id.watch_text);
        mPlayText = (TextView) mHeader.findViewById(R.id.play_text);
        mReadingText = (TextView) mHeader.findViewById(R.id.reading_text);
        //小工具
        mListenView = mHeader.findViewById(R.id.action_listen);
        mListenView.setOnClickListener(this);
        mWatchView = mHeader.findViewById(R.id.action_watch);
        mWatchView.setOnClickListener(this);
        mPlayView = mHeader.findViewById(R.id.action_play);
        mPlayView.setOnClickListener(this);
        mReadingView = mHeader.findViewById(R.id.action_reading);
        mReadingView.setOnClickListener(this);
        mDailySentence = mHeader.findViewById(R.id.action_daily_sentence);
        mDailySentence.setOnClickListener(this);
        //1v1
        mAction1v1 = (ImageView) mHeader.findViewById(R.id.action_1v1);
        m1v1Container = (RelativeLayout) mHeader.findViewById(R.id.one_v_one_container);
        m1v1Container.setOnClickListener(this);
        mClassRedDot = (ImageView) mHeader.findViewById(R.id.class_red_dot);
        //呱娃
        mGuavatarEntrance = mHeader.findViewById(R.id.guavatar_entrance);
        mGuavatarEntrance.setOnClickListener(this);
        mGuavatarIcon = (ImageView) mHeader.findViewById(R.id.guavator_icon);
        //推荐课程
        mRecommendContainer = (RelativeLayout) mHeader.findViewById(R.id.recommend_container);
        mRecommendLooper = (FrameLayout) mHeader.findViewById(R.id.recommend_looper);
        testShowFiveMinutes();
        //获取皮肤
        getPresenter().getSkin();
    }

    /**
     * The DailySentenceEntry flag defaults to "A", and its value is stored as a user property so
     * analytics can split users by plan.
     */
    private void testShowFiveMinutes() {

        String test = AdhocTracker.getFlag("DailySentenceEntry", "A");
        AnalyticsTracker.getInstance().setProperty("TestPlan_DailySentenceEntry", test);

        int screenWidth = SystemUtils.getRealScreenWidth();
        // Column widths for the tool row after 30dp of side padding. fourWidth leaves three 10dp
        // gaps and fiveWidth leaves four. For example, at 1080px wide and 3px per dp: fourWidth =
        // (1080 - 90 - 90) / 4 = 225, and fiveWidth = (1080 - 90 - 120) / 5 = 174.
        final int fourWidth = (screenWidth - DensityUtil.dipToPx(30.0F) - DensityUtil.dipToPx(10.0F) * 3) / 4;
        final int fiveWidth = (screenWidth - DensityUtil.dipToPx(30.0F) - DensityUtil.dipToPx(10.0F) * 4) / 5;
        // A and any unknown value show all five tools. B hides watch and C hides the daily
        // sentence, and both use the four-column width. All five views receive the width, and a
        // GONE view takes no space, so the four visible ones fill the row.
        if ("A".equals(test)) {
            relayoutFiveMinutes(fiveWidth);
            mWatchView.setVisibility(View.VISIBLE);
            mDailySentence.setVisibility(View.VISIBLE);
        } else if ("B".equals(test)) {
            relayoutFiveMinutes(fourWidth);
            mWatchView.setVisibility(View.GONE);
            mDailySentence.setVisibility(View.VISIBLE);
        } else if ("C".equals(test)) {
            relayoutFiveMinutes(fourWidth);
            mWatchView.setVisibility(View.VISIBLE);
            mDailySentence.setVisibility(View.GONE);
        } else {
            relayoutFiveMinutes(fiveWidth);
            mWatchView.setVisibility(View.VISIBLE);
            mDailySentence.setVisibility(View.VISIBLE);
        }
    }

    private void relayoutFiveMinutes(int width) {

        relayoutWidth(mListenView, width);
        relayoutWidth(mWatchView, width);
        relayoutWidth(mPlayView, width);
        relayoutWidth(mReadingView, width);
        relayoutWidth(mDailySentence, width);
    }

    /**
     * Changes only the width of layout params the view already has from its parent, then sets them
     * again to request a new layout.
     */
    private void relayoutWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    @Override
    public void showUserInfo(String name) {
        // Appends a fixed suffix to the baby's name.
        mBabyName.setText(name + "的");
    }

    /**
     * Runs only when the age type changes, so repeated presenter calls do not redo the layout.
     */
    @Override
    public void showUiOnAge(int ageType) {
        if (mAgeType != ageType) {
            mAgeType = ageType;
            {
                // The large card gets the default course title and visible level and
                // current-course labels on every age change. showData later replaces the title by
                // mc level.
                mLargeTitle.setText(R.string.mc_course);
                mLargeLevel.setVisibility(View.VISIBLE);
                mLargeCurrent.setVisibility(View.VISIBLE);
            }

            // For existing users, both small cards are set to the screen width minus 40dp, and the
            // second card shows the road-map title with its level and current labels hidden. New
            // users get the phonics card at the screen width minus 30dp with the road-map card
            // gone. At 1080px and 3px per dp, that gives 960px and 990px respectively.
            if (!isNewUser()) {
                int phWidth = SystemUtils.getScreenWidth() - DensityUtil.dipToPx(40.0F);
                relayoutWidth(mPhContainer, phWidth);
                relayoutWidth(mMcContainer, phWidth);

                mMcContainer.setVisibility(View.VISIBLE);
                mMcTitle.setText(R.string.road_map);
                mMcLevel.setVisibility(View.GONE);
                mMcCurrent.setVisibility(View.GONE);
            } else {
                int phWidth = SystemUtils.getScreenWidth() - DensityUtil.dipToPx(30.0F);
                relayoutWidth(mPhContainer, phWidth);

                mMcContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showSkin(HomeTemplate.DataBean.Skin skin) {
        // Every skin image is loaded from skin.path joined with a file name. A missing name leaves
        // that view's current image untouched.
        setBg(mBigCardBg, skin.path, skin.mcBg, R.drawable.mc_bg_placeholder);
        setBg(mPhCardBg, skin.path, skin.phBg, R.drawable.phonics_bg_placeholder);
        setBg(mMcCardBg, skin.path, skin.oldmapBg, R.drawable.oldmap_bg_placeholder);

        setDrawableTop(mListenText, skin.path, skin.listenIcon);
        setDrawableTop(mWatchText, skin.path, skin.watchIcon);
        setDrawableTop(mPlayText, skin.path, skin.flashIcon);
        setDrawableTop(mReadingText, skin.path, skin.readingIcon);

        setBg(mListenBg, skin.path, skin.squareBg, R.color.tools_color);
        setBg(mWatchBg, skin.path, skin.squareBg, R.color.tools_color);
        setBg(mPlayBg, skin.path, skin.squareBg, R.color.tools_color);
        setBg(mReadingBg, skin.path, skin.squareBg, R.color.tools_color);


    }

    /**
     * Skips the load when either part is empty, so the XML image stays. errResId is only shown
     * when the load fails. A path of "/skin" with the name "mc.png" loads "/skin/mc.png",
     * center-cropped into the view.
     */
    private void setBg(final ImageView iv, String path, String name, int errResId) {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
            Glide.with(this)
                    .load(path + File.separator + name)
                    .error(errResId).centerCrop().into(iv);
        }
    }

    /**
     * Loads a bitmap and sets it as the top compound drawable at its intrinsic size, keeping the
     * label's text. Glide.with(this) ties the request to this fragment's lifecycle.
     */
    private void setDrawableTop(final TextView tv, String path, String name) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(path)) {
            Glide.with(this).load(path + File.separator + name)
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            if (resource != null) {
                                Drawable drawable = new BitmapDrawable(getResources(), resource);
                                tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            }
                        }
                    });
        }
    }


    /**
     * True only for the two NEW types. The initial -1 counts as an existing user.
     */
    private boolean isNewUser() {
        return mAgeType == AGE_TYPE_HIGH_NEW || mAgeType == AGE_TYPE_LOW_NEW;
    }

    /**
     * True only for the two HIGH types. Callers use it to gate the Guavatar entrance.
     */
    private boolean isHighAge() {
        return mAgeType == AGE_TYPE_HIGH_NEW || mAgeType == AGE_TYPE_HIGH_OLD;
    }

    @Override
    public void onClick(View v) {
        if (mClickManager.isFastClick()) {
            return;
        }
        // Each branch navigates and then logs. For the 1v1 entry, a BUY role opens purchase and a
        // teacher or student role opens the class list, and any other role does nothing.
        switch (v.getId()) {
            case R.id.main_report_container:
                hideCheckInNotice();
                goReport();
                break;
            case R.id.main_shadow_large:
            case R.id.main_large_container:
                goMc();
                break;
            case R.id.mc_container:
                goRoadMap();
                break;
            case R.id.ph_container:
                goPhonics();
                break;
            case R.id.one_v_one_container:
                if (isBuy()) {
                    goByOneVOneCourse();
                } else if (isClassRoom()) {
                    goClass();
                }
                break;
            case R.id.action_listen:
                // Listen and watch taps are counted twice: once to MobclickAgent as a Home Tool
                // Click with Type, and once as their own AnalyticsTracker event.
                gotoAudioPlay();
                Map<String, String> map = new HashMap<>();
                map.put("Type", "Listen");
                MobclickAgent.onEvent(AppContext.getContext(), "Home Tool Click", map);
                reportFiveMiniutesItemClick("ListenResource Click");
                break;
            case R.id.action_watch:
                gotoVideoPlay();
                Map<String, String> map1 = new HashMap<>();
                map1.put("Type", "Watch");
                MobclickAgent.onEvent(AppContext.getContext(), "Home Tool Click", map1);
                reportFiveMiniutesItemClick("WatchResource Click");
                break;
            case R.id.action_reading:
                StoryShelfActivity.launchStoryShelf(getContext());
                reportFiveMiniutesItemClick("ReadResource Click");
                break;
            case R.id.action_play:
                gotoFlashCard();
                reportFiveMiniutesItemClick("VocabResource Click");
                break;
            case R.id.action_daily_sentence:
                goDailySentence();
                reportFiveMiniutesItemClick("SentenceResource Click");
                break;
            case R.id.guavatar_entrance:
                reportGuavatarClick();
                goGuavatar();
                break;
        }
    }

    private void reportFiveMiniutesItemClick(String event) {
        AnalyticsTracker.getInstance().trackEvent(event);
    }

    /**
     * Opens the daily-sentence deep link from the data; nothing happens before data arrives or
     * when the link is empty.
     */
    private void goDailySentence() {
        if (mHomeData != null && !TextUtils.isEmpty(mHomeData.dailysentence)) {
            DeepLinkRouter.open(getActivity(), mHomeData.dailysentence);
        }
    }

    /**
     * Passes the guavatar id, a fixed typ and the current state label, so the Guavatar screen can
     * log that state.
     */
    private void goGuavatar() {
        if (mHomeData != null && mHomeData.guavatar != null) {
            Intent intent = new Intent();
            intent.putExtra("rid", mHomeData.guavatar._id);
            intent.putExtra("typ", "guagua");
            intent.putExtra(GuavatarActivity.GUAVATAR_AMPLITUDE_STATUS, getGuavatarAmplitudeStatus(mHomeData));
            intent.setClass(getContext(), GuavatarActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The click event carries State only when a state label was found, and nothing is sent without
     * guavatar data.
     */
    private void reportGuavatarClick() {
        if (mHomeData != null && mHomeData.guavatar != null) {
            Map<String, Object> map = new HashMap<>();
            String status = getGuavatarAmplitudeStatus(mHomeData);
            if (!TextUtils.isEmpty(status)) {
                map.put("State", status);
            }
            AnalyticsTracker.getInstance().trackEvent("guavatar click", map);
        }
    }

    /**
     * Checks satisfy, need, necessary and sleep in that order, and the first true one wins. The
     * result is an empty string when none match.
     */
    private String getGuavatarAmplitudeStatus(HomeTemplate.DataBean mHomeData) {
        String state = "";
        if (mHomeData.guavatar.isSatisfy()) {
            state = "sing";
        } else if (mHomeData.guavatar.isNeed()) {
            state = "hungry";
        } else if (mHomeData.guavatar.isNecessary()) {
            state = "very hungry";
        } else if (mHomeData.guavatar.isSleep()) {
            state = "sleep";
        }
        return state;
    }

    private void hideCheckInNotice() {
        redDot.setVisibility(View.INVISIBLE);
    }

    private void goClass() {
        DeepLinkRouter.open(getActivity(), "JLGL://classlist?role=" + mClassIcon);
    }

    private void goByOneVOneCourse() {
        BuyUtil.goByOneVOneCourse(getActivity(), "Home", "1v1Home View");
    }

    /**
     * Case-insensitive, so "Buy" also counts as a purchase role here.
     */
    public boolean isBuy() {
        return BUY.equalsIgnoreCase(mClassIcon);
    }

    public boolean isClassRoom() {
        return TEACHER.equalsIgnoreCase(mClassIcon) || STUDENT.equalsIgnoreCase(mClassIcon);
    }

    private void gotoFlashCard() {
        Intent flashcardIntent = new Intent();
        flashcardIntent.setClass(getContext(), FlashCardActivity.class);
        startActivity(flashcardIntent);
        // The slide animation is set right after startActivity so it applies to that transition.
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private void goReport() {
        Intent audioIntent = new Intent();
        audioIntent.setClass(getActivity(), MCPhonicsReportActivity.class);
        getActivity().startActivity(audioIntent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private void gotoAudioPlay() {
        Intent audioIntent = new Intent();
        audioIntent.setClass(getActivity(), AudioActivity.class);
        getActivity().startActivity(audioIntent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private void gotoVideoPlay() {
        Intent videoIntent = new Intent();
        videoIntent.setClass(getActivity(), VideoActivity.class);
        videoIntent.putExtra("IS_WATCH", true);
        getActivity().startActivity(videoIntent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * The mc level picks the screen: B1 levels open BabyRoadmapActivity, B2 levels open
     * ParentingRoadMapActivity, and all others open NewRoadMapActivity. Each gets type MC and the
     * server level.
     */
    private void goMc() {
        if (mHomeData == null || mHomeData.mc == null) {
            return;
        }
        if  (LevelItem.isB1MC(mHomeData.mc.lv)) {
            Intent intent = new Intent(getContext(), BabyRoadmapActivity.class);
            intent.putExtra("type", "MC");
            intent.putExtra("server_lv", mHomeData.mc.lv);
            startActivity(intent);
        } else if (LevelItem.isB2MC(mHomeData.mc.lv)){
            Intent intent = new Intent(getContext(), ParentingRoadMapActivity.class);
            intent.putExtra("type", "MC");
            intent.putExtra("server_lv", mHomeData.mc.lv);
            startActivity(intent);
        } else {
            // This path starts from the application context, which is not an Activity, so
            // FLAG_ACTIVITY_NEW_TASK is required for startActivity to succeed.
            Intent intent = new Intent(AppContext.getContext(), NewRoadMapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", "MC");
            intent.putExtra("server_lv", mHomeData.mc.lv);
            AppContext.getContext().startActivity(intent);
        }
    }

    /**
     * Opens the shared road-map screen in PH mode with the phonics level, and does nothing until
     * phonics data exists.
     */
    private void goPhonics() {
        if (mHomeData == null || mHomeData.ph == null) {
            return;
        }
        Intent intent = new Intent(getContext(), NewRoadMapActivity.class);
        intent.putExtra("type", "PH");
        intent.putExtra("server_lv", mHomeData.ph.lv);
        startActivity(intent);
    }

    /**
     * Pushes StudyCourseFragment over root_container with source "Home". Existing arguments are
     * cleared or a new Bundle is made, so only that key is passed. Adding to the back stack lets
     * Back return to the home screen. commitAllowingStateLoss lets the commit go through after
     * state is saved, at the cost of losing the transaction on restore. Any exception is logged
     * rather than crashing the tap.
     */
    private void goRoadMap() {
        try {
            Fragment fragment = StudyCourseFragment.instantiate(getContext(), StudyCourseFragment.class.getCanonicalName());
            Bundle args = fragment.getArguments();
            if (args != null) {
                args.clear();
            } else {
                args = new Bundle();
            }
            args.putString("source", "Home");
            fragment.setArguments(args);
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
            if(!fragment.isAdded()) {
                ft.add(R.id.root_container, fragment, StudyCourseFragment.FRAGMENT_TAG);
                ft.addToBackStack(StudyCourseFragment.FRAGMENT_TAG);
            }
            else {
                ft.show(fragment);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    private void goQuality() {
        try {
            Fragment fragment = QualityCourseFragment.instantiate(getContext(), QualityCourseFragment.class.getCanonicalName());

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
            if(!fragment.isAdded()) {
                ft.add(R.id.root_container, fragment, QualityCourseFragment.FRAGMENT_TAG);
                ft.addToBackStack(QualityCourseFragment.FRAGMENT_TAG);
            }
            else {
                ft.show(fragment);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void showData(HomeTemplate.DataBean dataBean) {
        // Stored first because the share check, the Guavatar entrance, prepareShowMask and later
        // clicks all read mHomeData.
        mHomeData = dataBean;
        // The share check runs before prepareShowMask, so it sees isGuideShowing as it was before
        // this update.
        checkAnnouncementShare();
        showGuavatar(dataBean);
        //打卡提醒
        redDot.setVisibility(dataBean.clockinnotif ? View.VISIBLE : View.INVISIBLE);
        prepareShowMask();
        if (dataBean.roadmap != null) {
            // Each card section updates only when its part of the data is present, and otherwise
            // keeps its previous text and icon.
            mMcCurrent.setText(String.format(getString(R.string.course_current), dataBean.roadmap.cur));
            mMcCourseTtl.setText(dataBean.roadmap.ttl);
            ImageLoader.getInstance().displayImage(dataBean.roadmap.url, mMcIcon);
        }
        if  (dataBean.ph != null) {
            // Only the digits of the phonics level string are shown in the level label.
            mPhLevel.setText(String.format(getString(R.string.ph_lv), StringUtils.stripNonDigits(dataBean.ph.lv)));
            mPhCurrent.setText(String.format(getString(R.string.course_current), dataBean.ph.cur));
            mPhCourseTtl.setText(dataBean.ph.ttl);
            ImageLoader.getInstance().displayImage(dataBean.ph.url, mPhIcon);
        }

        if (dataBean.mc != null) {
            String lvText = "";
            String title = "";
            // B1 and B2 levels get fixed level and title strings. Any other level shows its digits
            // in the mc_lv format under the default course title.
            if (LvTypeUtil.isB1MC(dataBean.mc.lv)) {
                lvText = getString(R.string.lv_b1mc);
                title = getString(R.string.mc_b1_title);
            } else if (LvTypeUtil.isB2MC(dataBean.mc.lv)) {
                lvText = getString(R.string.lv_b2mc);
                title = getString(R.string.mc_b2_title);
            } else {
                lvText = String.format(getString(R.string.mc_lv), StringUtils.stripNonDigits(dataBean.mc.lv));
                title = getString(R.string.mc_course);
            }
            mLargeTitle.setText(title);
            mLargeLevel.setText(lvText);
            mLargeCurrent.setText(String.format(getString(R.string.course_current), dataBean.mc.cur));
            mLargeTtl.setText(dataBean.mc.ttl);
            ImageLoader.getInstance().displayImage(dataBean.mc.url, mLargeIcon);
        }

        showCourseList(dataBean);
    }

    /**
     * A banner, when present, goes into a looper view that is created once and reused on later
     * calls. The middle list always replaces the adapter data whenever courselist is non-null, and
     * a null courselist leaves the previous list and banner as they were.
     */
    private void showCourseList(HomeTemplate.DataBean dataBean) {
        if (dataBean.courselist != null) {

            if (dataBean.courselist.hasBanner()) {
                mRecommendContainer.setVisibility(View.VISIBLE);
                if (mRecommendView == null) {
                    mRecommendView = new QualityCourseLooperView(getContext());
                    mRecommendLooper.addView(mRecommendView);
                }
                if (mRecommendView != null) {
                    mRecommendView.fillView(dataBean.courselist.banner);
                    mRecommendView.startLoop();
                }

            } else {
                mRecommendContainer.setVisibility(View.GONE);
            }
            mRecommendAdapter.updateData(dataBean.courselist.middle);
        }
    }

    /**
     * The entrance is visible only with guavatar data and a HIGH age type. The current animation
     * is stopped before the next state is chosen. States are checked in the order necessary, need,
     * satisfy, sleep, so when none match, the entrance stays visible with its animation stopped.
     */
    private void showGuavatar(HomeTemplate.DataBean dataBean) {
        boolean hasGuavatar = dataBean.guavatar != null;
        if (hasGuavatar && isHighAge()) {
            mGuavatarEntrance.setVisibility(View.VISIBLE);
            stopApng();
            if (dataBean.guavatar.isNecessary()) {
                showApng(dataBean.guavatar.getNecessaryUri());
            } else if (dataBean.guavatar.isNeed()) {
                showApng(dataBean.guavatar.getNeedUri());
            } else if (dataBean.guavatar.isSatisfy()) {
                showApng(dataBean.guavatar.getSatisfyUri());
            } else if (dataBean.guavatar.isSleep()) {
                showApng(dataBean.guavatar.getSleepUri());
            }
        } else {
            stopApng();
            mGuavatarEntrance.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares the requested uri with the path of the drawable already in the icon. If they match,
     * the running drawable is restarted instead of reloading the same file.
     */
    private void showApng(String uri) {
        boolean isSame = false;
        com.github.sahasbhop.apngview.ApngDrawable apngDrawable = com.github.sahasbhop.apngview.ApngDrawable.getFromView(mGuavatarIcon);
        if (apngDrawable != null) {
            String resourceUri = apngDrawable.getImagePath();
            if (uri.equals(resourceUri)) {
                isSame = true;
            }
        }

        if (!isSame) {
            com.github.sahasbhop.apngview.ApngImageLoader.getInstance().displayApng(uri, mGuavatarIcon, mApngConfig);
        } else {
            resumeApng();
        }
    }

    /**
     * Only stops a drawable that is running; nothing happens before any animation has loaded.
     */
    private void stopApng() {
        com.github.sahasbhop.apngview.ApngDrawable apngDrawable = com.github.sahasbhop.apngview.ApngDrawable.getFromView(mGuavatarIcon);
        if (apngDrawable != null && apngDrawable.isRunning()) {
            apngDrawable.stop();
        }
    }

    /**
     * Restarts whatever animation the icon already holds; without a loaded drawable this does
     * nothing.
     */
    private void resumeApng() {
        com.github.sahasbhop.apngview.ApngDrawable apngDrawable = com.github.sahasbhop.apngview.ApngDrawable.getFromView(mGuavatarIcon);
        if (apngDrawable != null) {
            apngDrawable.start();
        }
    }

    /**
     * Share setup is deferred while any guide for the user's age group is still due. For babies
     * older than two, a guide already on screen also blocks it.
     */
    private void checkAnnouncementShare() {
        if (UserInfoManager.getInstance().isBabyOlderThanTwo()) {
            //没有新手引导和呱娃引导时
            if (!GuideMaskPrefs.getInstance().shouldShowGuide() && !isNeedShowGuavatarMask() && !isGuideShowing) {
                ShareHelper.setupShare(getFragmentManager(), this, getActivity());
            }
        } else if (UserInfoManager.getInstance().isBabyAgeOneToTwo()) {
            if (!isNeedShowParentHomeMask()) {
                ShareHelper.setupShare(getFragmentManager(), this, getActivity());
            }
        } else if (!isNeedShowBabyHomeMask()) {
            ShareHelper.setupShare(getFragmentManager(), this, getActivity());
        }
    }

    private void reportRecommendBarClick(int pos) {
        Map<String, Object> map = new HashMap<>();
        map.put("Position", pos);
        AnalyticsTracker.getInstance().trackEvent("Recommend Bar Click", map);
    }

    private void loadImage(ImageView imageView, String url) {
        if (imageView.getTag() == null || !imageView.getTag().equals(url)) {
            ImageLoader.getInstance().displayImage(url, imageView, ImageOptionsProvider.getInstance().getDisplayOptions());
            imageView.setTag(url);
        }
    }

    public void reportToAmplitde() {
        AnalyticsTracker.getInstance().trackEvent("Home View");
        AnalyticsTracker.getInstance().setProperty("apk channel", SdkConfig.PLATFORM);
    }

    @Override
    public void showTreasure(GlobeTemplate.Treasure treasure) {
        // The treasure needs both an image and a link; otherwise the view is removed from the
        // layout.
        if (treasure != null && !TextUtils.isEmpty(treasure.img) && !TextUtils.isEmpty(treasure.url)) {
            mTreasureImg.setVisibility(View.VISIBLE);
            // The tag holds the last loaded image url, so repeated calls with the same treasure
            // skip reloading.
            if (!treasure.img.equals(mTreasureImg.getTag())) {
                ImageLoader.getInstance().displayImage(treasure.img, mTreasureImg, ImageOptionsProvider.getInstance().getDisplayOptions());
                mTreasureImg.setTag(treasure.img);
            }
            // The listener is replaced on every call, so a tap always opens and logs the latest
            // treasure link.
            mTreasureImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> maps = new HashMap<String, Object>();
                    maps.put("URL", treasure.url);
                    AnalyticsTracker.getInstance().trackEvent("Treasure Click", maps);
                    DeepLinkRouter.open(getContext(), treasure.url, getFragmentManager());
                }
            });
        } else {
            mTreasureImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void showClassRoom(String classIcon, boolean cls) {
        // The role is stored before the checks below so onClick routing matches the visible entry.
        // The red dot follows cls independently of the role.
        mClassIcon = classIcon;
        if (mClassRedDot != null) {
            mClassRedDot.setVisibility(cls ? View.VISIBLE : View.GONE);
        }
        if (mAction1v1 != null && m1v1Container != null) {
            // An empty role, or any value other than the three known ones matched exactly, hides
            // the 1v1 entry. All three known roles show the same drawable.
            if (!TextUtils.isEmpty(mClassIcon)) {
                setIconByType(mClassIcon);
                if (TEACHER.equals(mClassIcon)) {
                    m1v1Container.setVisibility(View.VISIBLE);
                    mAction1v1.setImageResource(R.drawable.s_icon_teacher);
                } else if (STUDENT.equals(mClassIcon)) {
                    m1v1Container.setVisibility(View.VISIBLE);
                    mAction1v1.setImageResource(R.drawable.s_icon_teacher);
                } else if (BUY.equals(mClassIcon)) {
                    m1v1Container.setVisibility(View.VISIBLE);
                    mAction1v1.setImageResource(R.drawable.s_icon_teacher);
                } else {
                    m1v1Container.setVisibility(View.GONE);
                }
            } else {
                m1v1Container.setVisibility(View.GONE);
            }
        }

        // Keeps a Guavatar guide that is already open in step with the 1v1 visibility just
        // applied.
        if (isGuideShowing && mGuavatarComponent != null) {
            mGuavatarComponent.setTeacherVisible(isOneVOneShow());
        }
    }

    public void setIconByType(String type) {
        if (mAction1v1 == null) {
            return;
        }
        switch (type) {
            case TEACHER:
                mAction1v1.setImageResource(R.drawable.ic_launcher);
                break;
            case STUDENT:
                mAction1v1.setImageResource(R.drawable.ic_launcher);
                break;
            case BUY:
                mAction1v1.setImageResource(R.drawable.ic_launcher);
                break;

        }
    }



    @Override
    public  void showFree(String test) {
    }

    @Override
    public void showMask(boolean isHighAge) {
        // Delegates to the host when it is MainActivity; does nothing when detached or hosted
        // elsewhere.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showMask(isHighAge);
            }
        }
    }

    @Override
    public void onCourseItemClick(CourseRecommendTemplate.MiddleBean.CoursesBean course) {
        // Tracking has its own try so a failure there cannot stop navigation. ID and Category are
        // only added when the course has an id, but the event is always sent.
        try {
            Map<String, Object> map = new HashMap<>();
            if (!TextUtils.isEmpty(course.get_id())) {
                map.put("ID", course.get_id());
                map.put("Category", course.getCat());
            }
            AnalyticsTracker.getInstance().trackEvent("Lesson Click", map);
        } catch (Exception ex) {

        }
        try {
            // Builds a Units object with relay set and only the current course id filled, passed
            // as UNIT_OBJ. UnitFragment then opens that single course.
            BabyIntiationTemplete.Units unit = new BabyIntiationTemplete.Units();
            unit.relay = true;
            unit.curcourse = new BabyIntiationTemplete.Curcourse();
            unit.curcourse._id = course.get_id();
            Bundle args = new Bundle();
            args.putSerializable("UNIT_OBJ", unit);
            Fragment fragment = UnitFragment.instantiate(getContext(), UnitFragment.class.getCanonicalName(), args);

            // Pushed over root_container with the back stack like the other detail screens, and
            // failures are logged instead of thrown.
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
            if (!fragment.isAdded()) {
                ft.add(R.id.root_container, fragment, UnitFragment.FRAGMENT_TAG);
                ft.addToBackStack(UnitFragment.FRAGMENT_TAG);
            } else {
                ft.show(fragment);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
