/*
 * Shows a horizontal road map of lessons for one course type ("MC" or anything else, handled as
 * phonics) and one server level, both read from the launch intent. Each onResume asks the
 * presenter for data. onRequestSuccess fills the metric counters, wraps the roadmap beans as typed
 * items, tags them in groups of four, inserts divider and leading spacer items, and builds the
 * cumulative offsets in scrollXList before scrolling to the current lesson. The scroll listener
 * reads those offsets to move two background layers and to swap between the fixed floating unit
 * card and the card inside the visible group header or footer. Taps on items, cards and header or
 * footer regions open purchase pages, a detail fragment or a parent course page, and purchase
 * broadcasts open a share fragment or a popup.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.dialog.StandPopup;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.widget.TranslateImageView;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.json.McTemplete.DataBean;
import com.alvetro.niuwa.logic.network.json.McTemplete.DataBean.UnitRoadMap;
import com.alvetro.niuwa.logic.network.json.McTemplete.RoadmapBean;
import com.alvetro.niuwa.logic.network.json.RodamapBgItem;
import com.alvetro.niuwa.logic.network.json.SkuBridge;
import com.alvetro.niuwa.module.NewRoadMap.adapter.ParentingRoadMapItemAdapter;
import com.alvetro.niuwa.module.NewRoadMap.adapter.RoadmapBgItemAdapter;
import com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailFragment;
import com.alvetro.niuwa.module.mcphonics.parentcourse.ParentCourseDetailActivity;
import com.alvetro.niuwa.module.mcphonics.report.LvTypeUtil;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.liulishuo.magicprogresswidget.MagicProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * 新课程路线图
 */

public class ParentingRoadMapActivity extends BaseMvpActivity<ParentingRoadMapActivityPresenter, NewRoadMapUI> implements View.OnClickListener,
        BaseQuickAdapter.OnItemChildClickListener, NewRoadMapCallBack, NewRoadMapUI, CompletePurchasedReceiver.PurchaseExtraCallback {

    public static final String TAG = ParentingRoadMapActivity.class.getSimpleName();

    @BindView(R.id.top_container)
    public RelativeLayout mTopContainer;
    @BindView(R.id.level)
    public TextView mLevel;
    @BindView(R.id.title)
    public TextView mTitle;
    @BindView(R.id.new_roadmap_root)
    public SuperView mNewRoadMapRoot;
    @BindView(R.id.tip)
    public TextView mTip;
    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerVeiw;
    @BindView(R.id.current_course)
    public TextView mCurrentCourse;
    @BindView(R.id.total_course)
    public TextView mTotalCourse;
    @BindView(R.id.progress)
    public MagicProgressBar mProgressBar;
    @BindView(R.id.loading_progress_container)
    public RelativeLayout mLoadingProgressContainer;
    @BindView(R.id.status_container)
    public LinearLayout mStatusContainer;
    @BindView(R.id.word_txt)
    public TextView mWordText;
    @BindView(R.id.speak_txt)
    public TextView mSpeakText;
    @BindView(R.id.phonics_txt)
    public TextView mPhonicsTxt;
    @BindView(R.id.word_icon)
    public ImageView mWordIcon;
    @BindView(R.id.speak_icon)
    public ImageView mSpeakIcon;
    @BindView(R.id.phonics_icon)
    public ImageView mPhonicsIcon;
    @BindView(R.id.word_container)
    public RelativeLayout mWordContainer;
    @BindView(R.id.speak_container)
    public RelativeLayout mSpeakContainer;
    @BindView(R.id.phonics_container)
    public RelativeLayout mPhonicsContainer;
    @BindView(R.id.buy_one_v_one)
    public TextView mBuyOneVOne;
    @BindView(R.id.buy_road_map)
    public TextView mBuyAll;
    @BindView(R.id.lesson_type_txt)
    public TextView mLessonTypeTxt;
    /**
     * Lower background layer; scrollBg shifts it by the road map's content offset, and
     * onRequestSuccess passes it the offset at the end of the list through setCalculateX.
     */
    @BindView(R.id.roadmap_bg_iv_below)
    public TranslateImageView mRoadMapBgBelow;
    @BindView(R.id.left_find_current)
    public RelativeLayout mLeftFindCurrent;
    @BindView(R.id.right_find_current)
    public RelativeLayout mRightFindCurrent;
    @BindView(R.id.left_baby_iv)
    public ImageView mLeftBabyIv;
    @BindView(R.id.right_baby_iv)
    public ImageView mRightBabyIv;
    /**
     * Scenery strip drawn over the lower background; its own touches are swallowed, so only
     * scrollFrontScene moves it, in proportion to the road map scroll.
     */
    @BindView(R.id.roadmap_bg_rv)
    public RecyclerView mRoadmapBgRv;
    /**
     * Shown only when the response offers the whole road map for purchase and the bean found by
     * findCurrent can be paid for.
     */
    @BindView(R.id.cite_bear_iv)
    public ImageView mCiteBearIv;
    /**
     * Its tag holds the response's audiochannel value, which gotoAudioPlay reads back as the link
     * to open.
     */
    @BindView(R.id.listen_tv)
    public View mListenTv;





    /**
     * Item widths are fractions of the larger screen side, set in onCreate: 28% for the current
     * lesson, 24% for others and 42% for the sticky unit card; on a 1920 px side that is 537.6,
     * 460.8 and 806.4 px.
     */
    private float mCurrentItemWidth;
    private float mNormalItemWidth;
    private float mStickItemWidth;

    /**
     * Set each time getCurrentPos runs and read by showFindCurrent to decide which find-current
     * arrow shows; it stays 0 until then.
     */
    private int mCurrentPos;

    /**
     * Latest response. groupData, addDividerData and addHeaderData change its roadmap list in
     * place, so index i in that list and index i in mData refer to the same item; every click
     * handler depends on that.
     */
    public McTemplete mcTemplete;
    /**
     * Previous response; null means the first load, which decides whether the first-load scroll
     * runs and whether metric changes animate.
     */
    public McTemplete mLastMcTemplate;
    private String mServerLV;
    private String mType;
    private RoadmapBgItemAdapter mRoadmapBgAdapter;
    private ArrayList<RodamapBgItem> mBgs;

    private RelativeLayout mFloatingView;
    private TextView mFloatArrawIv;
    private ImageView mFloatUnitPay;
    private ParentingRoadMapItemAdapter mRoadMapAdapter;
    /**
     * Full content width of the road map, taken from scrollXList at the adapter's item count;
     * scrollFrontScene divides by it.
     */
    private int mRoadmapTotalWidth;
    private LinearLayoutManager mLayoutManager;
    /**
     * Raw down and up coordinates of the last gesture; dispatchTouchEvent compares them with the
     * touch slop to tell a tap from a drag.
     */
    private float mDownRawX;
    private float mDownRawY;
    private float mUpRawX;
    private float mUpRawY;
    private int mScaledTouchSlop;
    /**
     * Creation time; onBackPressed ignores back presses made within 600 ms of it.
     */
    private long mCreateTime;
    public boolean hasAudo;
    /**
     * Cleared the first time a response arrives with autopay set.
     */
    public boolean mEnableAutoShowPage = true;

    @Override
    protected ParentingRoadMapActivityPresenter createPresenter() {
        return new ParentingRoadMapActivityPresenter();
    }

    @Override
    protected NewRoadMapUI getUi() {
        return this;
    }

    private String mLV;
    /**
     * Built lazily by showAnim and shared by the three metric containers.
     */
    private ScaleAnimation scaleAnimation;
    private String mLastServerLv;

    /**
     * Debounces the click handlers guarded by isFastClick.
     */
    private ClickManager mClickManager = new ClickManager();

    private CompletePurchasedReceiver mCompletedPurchasedReceiver;
    /**
     * The larger side is used as width and the smaller as height, so all layout maths here treats
     * the screen as landscape.
     */
    private int mRealScreenWidth;
    private int mRealScreenHeight;

    public static final String DX_POSITIVE = "DX_POSITIVE";
    public static final String DX_NEGATIVE = "DX_NEGATIVE";
    /**
     * Items handed to the adapter: lessons as type 1 or 2, dividers as type 4 and the leading
     * spacer as type 5, in the same order as the template's roadmap list.
     */
    private List<MultipleItem<RoadmapBean>> mData;
    /**
     * Groups of lesson beans from groupData; each bean also points back to its Group.
     */
    private List<Group> mRealGroups;


    public static final String HEADER = "HEADER";
    public static final String FOOTER = "FOOTER";

    public static final int DEFAULT_INDEX = -2;

    /**
     * Sets up both horizontal lists, the background layers and the floating card, then installs
     * the scroll listener that keeps them in step; data arrives later, through onResume and
     * onRequestSuccess.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealScreenWidth = SystemUtils.getLargerScreenSide();
        mRealScreenHeight = SystemUtils.getSmallerScreenSide();
        setContentView(R.layout.activity_new_roadmap);
        mCreateTime = System.currentTimeMillis();
        mScaledTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        // Must run before the mType checks below, which read the intent's "type" extra.
        handleIntent();
        addEventObserver();

        // The receiver registered here is unregistered in onDestroy.
        registerPurchasedReceiver();

        ButterKnife.bind(this);

        if (!TextUtils.isEmpty(mType)) {
            mLessonTypeTxt.setText(mType.equals("MC") ? R.string.mc_course : R.string.phonics);
            // The first background image is decoded at half the screen size in each dimension, for
            // example 960 x 540 for a 1920 x 1080 screen, and center-cropped into the view.
            Glide.with(this).load(mType.equals("MC") ? R.drawable.roadmap_bg_0 : R.drawable.roadmap_phonics_bg_0)
                    .override(mRealScreenWidth/2, mRealScreenHeight/2).centerCrop().into(mRoadMapBgBelow);
        }

        mCiteBearIv.setVisibility(View.GONE);

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerVeiw.setLayoutManager(mLayoutManager);
        mRecyclerVeiw.setClipChildren(false);
        mRecyclerVeiw.setClipToPadding(false);

        LinearLayoutManager mBgLayoutManager = new LinearLayoutManager(this);
        mBgLayoutManager.setSmoothScrollbarEnabled(true);
        mBgLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRoadmapBgRv.setLayoutManager(mBgLayoutManager);
        // Returning true consumes every touch, so the user cannot drag the scenery strip out of
        // step with the road map.
        mRoadmapBgRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // A type equal to "MC", ignoring case, gets the MC scenery set; every other type gets the
        // phonics set.
        if (mType.equalsIgnoreCase("MC")) {
            initMCRoadmapBgData();
        } else {
            initPHRoadmapBgData();
        }
        initBgAdapter();

        // The floating card lives in the activity layout, outside the list, and stays hidden until
        // a scroll event shows it.
        mFloatingView = (RelativeLayout) findViewById(R.id.floating_view_container);
        mFloatArrawIv = (TextView) mFloatingView.findViewById(R.id.arrow_iv);
        mFloatUnitPay = (ImageView) findViewById(R.id.unit_pay);
        mFloatingView.setOnClickListener(this);
        mFloatingView.setVisibility(View.GONE);

        mCurrentItemWidth = mRealScreenWidth * 0.28f;
        mNormalItemWidth = mRealScreenWidth * 0.24f;
        mStickItemWidth = mRealScreenWidth * 0.42f;


        // Given the sticky width so that it lines up with the cards inside header and footer
        // items.
        ViewGroup.LayoutParams layoutParams = mFloatingView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = (int) (mStickItemWidth);
        }
        setMainTitle();

        // On every scroll this moves both background layers, updates the find-current arrows and
        // the cached header and footer positions, and then swaps the sticky card between the
        // floating view and the in-row view of the group header or footer.
        mRecyclerVeiw.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Calls with no movement, no adapter or no items do nothing, so the width maths
                // below never runs before data has loaded.
                if (dx == 0 && dy == 0) {
                    return;
                }
                if (mRecyclerVeiw.getAdapter() == null) {
                    return;
                }
                if (mRecyclerVeiw.getAdapter().getItemCount() <= 0) {
                    return;
                }
                // One try block covers every step, so an exception in any step silently skips the
                // rest of that frame's updates.
                try {
                    scrollBg();
                    scrollFrontScene(dx);
                    showFindCurrent();
                    findHeaderAndFooterPos();

                    // Positive dx means the content moves left, toward later lessons.
                    if (dx > 0) {
                        if (mRoadMapAdapter.mHeaderPos != RecyclerView.NO_POSITION) {
                            View mHeaderView = mLayoutManager.findViewByPosition(mRoadMapAdapter.mHeaderPos);
                            // Once the header's left edge passes the screen's left edge, the
                            // header's card state is copied into the fixed floating view and the
                            // in-row card is hidden, so the card appears to stick.
                            if (mHeaderView != null && mHeaderView.getLeft() < 0) {
                                View stickFloatView = mHeaderView.findViewById(R.id.floating_view_container);
                                // The in-row card's tag carries its UnitRoadMap, which
                                // syncStickFloatViewUI needs in order to draw the same state.
                                UnitRoadMap unitRoadMap = (UnitRoadMap) stickFloatView.getTag();
                                syncStickFloatViewUI(unitRoadMap, mFloatingView);
                                mFloatingView.setVisibility(View.VISIBLE);
                                if (stickFloatView != null) {
                                    stickFloatView.setAlpha(1.0f);
                                    stickFloatView.setVisibility(View.GONE);
                                }
                            } else if (mHeaderView != null) {
                                View stickFloatView = mHeaderView.findViewById(R.id.floating_view_container);
                                if (stickFloatView != null) {
                                    stickFloatView.setVisibility(View.VISIBLE);
                                }
                                // While the header enters from the right, its on-screen width
                                // fades the in-row card. Below 80% of the sticky width the alpha
                                // stays 0.2; above that it rises linearly to 1.0. With a sticky
                                // width of 806 and an on-screen width of 726, progress is (726 -
                                // 645) / (806 - 645) ≈ 0.5, so the alpha is about 0.6.
                                int stickOnScreenWidth = mRealScreenWidth - mHeaderView.getLeft();
                                int totalMaxStickOnScreenWidth = (int) mStickItemWidth;
                                float showFloatViewMaxProgress = mStickItemWidth * 0.8f;
                                if (stickOnScreenWidth > 0 && stickOnScreenWidth < totalMaxStickOnScreenWidth) {
                                    if (stickOnScreenWidth < showFloatViewMaxProgress) {
                                        if (stickFloatView != null) {
                                            stickFloatView.setAlpha(0.2f);
                                        }
                                    } else {
                                        float alphaWidth = stickOnScreenWidth - showFloatViewMaxProgress;
                                        float alphaWidthProgress = alphaWidth / (totalMaxStickOnScreenWidth - showFloatViewMaxProgress);
                                        float showAlpha = 0.2f + alphaWidthProgress * 0.8f;
                                        if (stickFloatView != null) {
                                            stickFloatView.setAlpha(showAlpha);
                                        }
                                    }
                                }
                            }
                        }

                        // When the footer's right edge reaches the sticky width, the floating card
                        // hides and the footer's own card takes over. Its left margin pulls it
                        // left by the sticky width minus the item width, plus 36 dp, so the wide
                        // card ends in line with the narrower footer item.
                        if (mRoadMapAdapter.mFooterPos != RecyclerView.NO_POSITION) {
                            View mFooterView = mLayoutManager.findViewByPosition(mRoadMapAdapter.mFooterPos);
                            if (mFooterView != null) {
                                int totalMaxStickOnScreenWidth = (int) mStickItemWidth;
                                if (mFooterView.getRight() <= totalMaxStickOnScreenWidth) {
                                    mFloatingView.setVisibility(View.GONE);
                                    View stickFloatView = mFooterView.findViewById(R.id.floating_view_container);
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                                            stickFloatView.getLayoutParams();
                                    if (layoutParams != null) {
                                        MultipleItem<RoadmapBean> multipleItem = mRoadMapAdapter.getData()
                                                .get(mRoadMapAdapter.mFooterPos);
                                        RoadmapBean content = multipleItem.getContent();
                                        if (content.isCurrent()) {
                                            layoutParams.leftMargin = (int) (mCurrentItemWidth -
                                                    (mStickItemWidth)) - DensityUtil.dip2px(36.0f);
                                        } else {
                                            layoutParams.leftMargin = (int) (mNormalItemWidth -
                                                    (mStickItemWidth)) - DensityUtil.dip2px(36.0f);
                                        }
                                    }
                                    stickFloatView.setVisibility(View.VISIBLE);
                                    // margin is how far the footer's right edge sits inside the
                                    // sticky width. The alpha falls from 1.0 at margin 0 to 0.2 at
                                    // 20% of the sticky width and stays at 0.2 beyond that; with
                                    // 806.4 px the limit is 161.28, and a margin of 80 gives 1 -
                                    // 0.496 * 0.8 ≈ 0.60.
                                    int margin = (int) (mStickItemWidth - (mFooterView.getRight()));

                                    float showFloatViewMaxProgress = mStickItemWidth * 0.2f;
                                    if (margin >= 0 && margin < showFloatViewMaxProgress) {
                                        float totalAlphaWidthProgress = (margin / showFloatViewMaxProgress);
                                        float showAlpha = 1.0f - totalAlphaWidthProgress * 0.8f;
                                        stickFloatView.setAlpha(showAlpha);
                                    } else {
                                        stickFloatView.setAlpha(0.2f);
                                    }
                                } else if (mFooterView.getRight() > totalMaxStickOnScreenWidth &&
                                        mFooterView.getRight() < (totalMaxStickOnScreenWidth * 2)) {
                                    mFloatingView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        if (mRoadMapAdapter.mHeaderPos != RecyclerView.NO_POSITION) {
                            View mHeaderView = mLayoutManager.findViewByPosition(mRoadMapAdapter.mHeaderPos);
                            View stickFloatView = mHeaderView == null ? null : mHeaderView.findViewById(R.id.floating_view_container);
                            // A header that has come back to within one sticky width of the left
                            // edge shows its own card fully opaque, and the floating card hides.
                            if (mHeaderView != null && mHeaderView.getLeft() > 0) {
                                if (mHeaderView.getLeft() <= mStickItemWidth) {
                                    mFloatingView.setVisibility(View.GONE);
                                    stickFloatView.setAlpha(1.0f);
                                    stickFloatView.setVisibility(View.VISIBLE);
                                } else {
                                    // A header further right fades by the same 20% rule used for
                                    // the footer, measured from its on-screen width.
                                    int stickOnScreenWidth = mRealScreenWidth - mHeaderView.getLeft();
                                    if (stickOnScreenWidth > 0 && stickOnScreenWidth < mStickItemWidth) {
                                        int margin = (int) (mStickItemWidth - stickOnScreenWidth);

                                        float showFloatViewMaxProgress = mStickItemWidth * 0.2f;
                                        if (margin >= 0 && margin < showFloatViewMaxProgress) {
                                            float totalAlphaWidthProgress = (margin / showFloatViewMaxProgress);
                                            float showAlpha = 1.0f - totalAlphaWidthProgress * 0.8f;
                                            stickFloatView.setAlpha(showAlpha);
                                        } else {
                                            stickFloatView.setAlpha(0.2f);
                                        }
                                    }
                                }
                            }
                        }

                        if (mRoadMapAdapter.mFooterPos != RecyclerView.NO_POSITION) {
                            View mFooterView = mLayoutManager.findViewByPosition(mRoadMapAdapter.mFooterPos);
                            if (mFooterView != null) {
                                int totalMaxStickOnScreenWidth = (int) mStickItemWidth;
                                View stickFloatView = mFooterView.findViewById(R.id.floating_view_container);
                                // A footer whose right edge lies within the first sticky width
                                // shows its in-row card, shifted left by the sticky width minus
                                // the footer's measured width. The card's alpha ramps from 0.2 to
                                // 1.0 over the last 20% of the sticky width.
                                if (mFooterView.getRight() > 0 && mFooterView.getRight() <= totalMaxStickOnScreenWidth) {
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                                            stickFloatView.getLayoutParams();
                                    if (layoutParams != null) {
                                        layoutParams.leftMargin = (int) -(mStickItemWidth - mFooterView
                                                .getMeasuredWidth());
                                    }
                                    stickFloatView.setVisibility(View.VISIBLE);
                                    int stickOnScreenWidth = mFooterView.getRight();
                                    float showFloatViewMaxProgress = mStickItemWidth * 0.8f;
                                    if (stickOnScreenWidth > 0 && stickOnScreenWidth < showFloatViewMaxProgress) {
                                        stickFloatView.setAlpha(0.2f);
                                    } else {
                                        float alphaWidth = stickOnScreenWidth - showFloatViewMaxProgress;
                                        float alphaWidthProgress = alphaWidth /
                                                (totalMaxStickOnScreenWidth - showFloatViewMaxProgress);
                                        float showAlpha = 0.2f + alphaWidthProgress * 0.8f;
                                        stickFloatView.setAlpha(showAlpha);
                                    }
                                }
                                // When the footer's right edge is between one and two sticky
                                // widths, its card state moves into the floating view and the
                                // in-row card hides, which is the reverse of the hand-off at 341.
                                if (mFooterView.getRight() >= totalMaxStickOnScreenWidth && mFooterView
                                        .getRight() <= (totalMaxStickOnScreenWidth * 2)) {
                                    UnitRoadMap unitRoadMap = (UnitRoadMap) stickFloatView.getTag();
                                    syncStickFloatViewUI(unitRoadMap, mFloatingView);
                                    mFloatingView.setVisibility(View.VISIBLE);
                                    stickFloatView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignore exception
                }
            }
        });

        mBuyAll.setVisibility(View.GONE);
        mBuyOneVOne.setVisibility(View.GONE);
        mLeftFindCurrent.setVisibility(View.GONE);
        mRightFindCurrent.setVisibility(View.GONE);

        Glide.with(ParentingRoadMapActivity.this).load(UserInfoManager.getInstance().getChosenBabyAvatar())
                .placeholder(R.drawable.default_baby).centerCrop().into(mLeftBabyIv);
        Glide.with(ParentingRoadMapActivity.this).load(UserInfoManager.getInstance().getChosenBabyAvatar())
                .placeholder(R.drawable.default_baby).centerCrop().into(mRightBabyIv);

        boolean hasClickTip = PrefsUtils.getBoolean("SHOW_ROADMAP_LEVEL_TIPS", false);

        mTip.setVisibility(hasClickTip ? View.GONE : View.VISIBLE);
        mTip.bringToFront();

        reportAmplitude();
    }

    /**
     * Turns the road map scroll into the same fraction of the scenery strip's width: dx 100 on a
     * 10000 px road map with a 5000 px strip moves the strip 50 px. The int cast drops fractions,
     * so a dx of 1 in that case moves the strip 0 px.
     */
    private void scrollFrontScene(float dx) {
        float per = dx / mRoadmapTotalWidth;
        int dis = (int) (mRoadmapBgAdapter.mTotalWidth * per);
        mRoadmapBgRv.scrollBy(dis, 0);
    }

    /**
     * Walks the visible positions and records the last group header and the last group footer it
     * finds in the adapter. Positions it does not find keep their old values. A visible position
     * outside mData throws, which ends the scan but keeps what was found before it.
     */
    private void findHeaderAndFooterPos() {
        try {
            int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
            for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition + 1; i++) {
                RoadmapBean content = mData.get(i).getContent();
                if (content.isGroupHeader()) {
                    mRoadMapAdapter.mHeaderPos = i;
                }
                if (content.isGroupFooter()) {
                    mRoadMapAdapter.mFooterPos = i;
                }
            }
        } catch (Exception e) {
            // ignore exception
        }
    }

    /**
     * Picks the title from the level helpers for the server level. If no branch matches, or the
     * level is empty, the title keeps its layout text.
     */
    private void setMainTitle() {
        if (!TextUtils.isEmpty(mServerLV)) {
            LevelItem.LevelInfo levelInfo = LevelItem.getLevelInfo(mServerLV);
            if (levelInfo != null && !TextUtils.isEmpty(levelInfo.type) && !TextUtils.isEmpty(levelInfo.lv)) {
                if (LevelItem.isMc(levelInfo.type)) {
                    if (LevelItem.isAgeOverTwoMC(mServerLV)) {
                        if (mTitle != null) {
                            mTitle.setText("主线课程 " + levelInfo.lv);
                        }
                    } else if (LevelItem.isB1MC(mServerLV)) {
                        if (mTitle != null) {
                            mTitle.setText("种子路线0-1岁");
                        }
                    } else if (LevelItem.isB2MC(mServerLV)) {
                        if (mTitle != null) {
                            mTitle.setText("萌芽路线1-2岁");
                        }
                    }
                } else if (LevelItem.isPH(levelInfo.type)) {
                    if (mTitle != null) {
                        mTitle.setText(getResources().getString(R.string.phonics) + levelInfo.lv);
                    }
                }
            }
        }
    }

    /**
     * Shows the left arrow when the current lesson is before the first visible item and the right
     * arrow when it is after the last; when it is on screen, neither arrow shows.
     */
    private void showFindCurrent() {
        int fvPos = mLayoutManager.findFirstVisibleItemPosition();
        int lvPos = mLayoutManager.findLastVisibleItemPosition();
        if (mCurrentPos < fvPos) {
            mLeftFindCurrent.setVisibility(View.VISIBLE);
            mRightFindCurrent.setVisibility(View.GONE);
        } else if (mCurrentPos > lvPos) {
            mLeftFindCurrent.setVisibility(View.GONE);
            mRightFindCurrent.setVisibility(View.VISIBLE);
        } else {
            mLeftFindCurrent.setVisibility(View.GONE);
            mRightFindCurrent.setVisibility(View.GONE);
        }
    }

    /**
     * The lower background's translation is the content scroll offset: the offset of the first
     * visible item minus that item's left edge. Position 3 at offset 1500 with left -200 gives
     * 1700.
     */
    public void scrollBg() {
        int position = mLayoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = mLayoutManager.findViewByPosition(position);
        int scrollX = getScrollX(position, firstVisibleChildView.getLeft());
        mRoadMapBgBelow.setTranslate(scrollX);
    }

    /**
     * Prefix sums of item widths. Entry i is the total width of the items before mData index i,
     * with one extra entry per item and a final entry that adds trailing space.
     */
    private List<Integer> scrollXList = new ArrayList<>();

    /**
     * Works out the content scroll from the precomputed widths instead of measuring views; a
     * position outside the list throws IndexOutOfBoundsException.
     */
    private int getScrollX(int position, int left) {
        return scrollXList.get(position) - left;
    }

    /**
     * Bus events: 4135 finishes the activity, 4137 reruns onResume, which reloads data, and 4150
     * dismisses the adapter's guide. onBackPressed itself posts 4150.
     */
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class)
                .subscribe(new Action1<SourceEvent>() {
                    @Override
                    public void call(SourceEvent loginEvent) {
                        switch (loginEvent.eventType) {
                            case 4135:
                                finish();
                                break;
                            case 4137:
                                onResume();
                                break;
                            case 4150:
                                dismissGuideView();
                                break;
                            default:
                                break;
                        }
                    }
                }));
    }

    private void dismissGuideView() {
        if (mRoadMapAdapter != null) {
            mRoadMapAdapter.dismissGuideView();
        }
    }

    /**
     * Sends a view event named after the course type, with the server level as "Type".
     */
    private void reportAmplitude() {
        Map<String, Object> map = new HashMap<>();
        map.put("Type", mServerLV);
        String typeString = "MC".equals(mType) ? "MC View" : "Phonics View";
        AnalyticsTracker.getInstance().trackEvent(typeString, map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtils.enableFullScreen(this);
        // Data is requested on every resume, so coming back from a purchase or a detail page
        // refreshes the road map.
        requestData();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mType = intent.getStringExtra("type");
            mServerLV = intent.getStringExtra("server_lv");
        }
    }

    private void requestData() {
        getPresenter().requestData(UserInfoManager.getInstance().getChosenBabyId(), mType, mServerLV);
    }

    /**
     * Rebuilds mData with one item per bean, in order: type 2 for the current lesson and type 1
     * for the rest. At this point mData index i matches the template list index i.
     */
    private void initData(McTemplete mcTemplete) {
        mData = new ArrayList<>();
        List<RoadmapBean> roadMapData = mcTemplete.getRoadMapData();
        if (!CollectionUtils.isEmpty(roadMapData)) {
            for (int i = 0; i < roadMapData.size(); i++) {
                RoadmapBean roadmapBean = roadMapData.get(i);
                MultipleItem<RoadmapBean> multipleItem;
                if (roadmapBean.isCurrent()) {
                    multipleItem = new MultipleItem<>(2, roadmapBean);
                } else {
                    multipleItem = new MultipleItem<>(1, roadmapBean);
                }
                mData.add(multipleItem);
            }
        }
    }

    /**
     * The adapter is created once, with this activity as its callback and child-click listener;
     * later responses only swap its data.
     */
    private void initAdapter() {
        if (mRoadMapAdapter == null) {
            mRoadMapAdapter = new ParentingRoadMapItemAdapter(this, mData, mcTemplete);
            mRoadMapAdapter.setCallBack(this);
            mRoadMapAdapter.setOnItemChildClickListener(this);
            mRecyclerVeiw.setAdapter(mRoadMapAdapter);
        } else {
            mRoadMapAdapter.updateData(mData, mcTemplete);
            mRoadMapAdapter.setNewData(mData);
        }
    }

    /**
     * mBgs must be filled first by one of the two init*RoadmapBgData methods, as onCreate does.
     */
    private void initBgAdapter() {
        mRoadmapBgAdapter = new RoadmapBgItemAdapter(this, mBgs);
        mRoadmapBgRv.setAdapter(mRoadmapBgAdapter);
    }

    /**
     * Fifteen MC scenery drawables, in display order.
     */
    private void initMCRoadmapBgData() {
        mBgs = new ArrayList<>();
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_1));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_2));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_3));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_4));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_5));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_6));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_7));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_8));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_9));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_10));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_11));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_12));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_13));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_14));
        mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_15));
    }

    /**
     * Fifteen phonics scenery drawables, in display order.
     */
    private void initPHRoadmapBgData() {
        mBgs = new ArrayList<>();
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_1));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_2));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_3));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_4));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_5));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_6));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_7));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_8));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_9));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_10));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_11));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_12));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_13));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_14));
        mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_15));
    }

    @OnClick(R.id.back_iv)
    void onBackIconClick() {
        finish();
    }

    @OnClick(R.id.buy_road_map)
    void onBuyAll() {
        // Fast repeat taps are dropped, and nothing happens without a response carrying a plan;
        // the empty item id asks for the whole road map.
        if (mClickManager.isFastClick()) {
            //ignore it
            return;
        }
        if (mcTemplete.data == null || TextUtils.isEmpty(mcTemplete.data.plan)) {
            //ignore it
            return;
        }

        BuyUtil.goPurchaseRoadMap(this, "", mType
                , mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s");
    }

    @OnClick(R.id.tip)
    void onClickTip() {
        hideTip();
    }

    /**
     * Stores the flag that onCreate reads at startup, so the tip stays hidden on later visits as
     * well.
     */
    private void hideTip() {
        PrefsUtils.putBooleanAsync("SHOW_ROADMAP_LEVEL_TIPS", true);
        if (mTip != null) {
            mTip.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.buy_one_v_one)
    void onBuyOneVOne() {
        if (mClickManager.isFastClick()) {
            //ignore it
            return;
        }

        // The purchase source is the response level, or "Roadmap" when the level is empty.
        String source = "Roadmap";
        if (!TextUtils.isEmpty(mcTemplete.data.lv)) {
            source = mcTemplete.data.lv;
        }

        BuyUtil.goByOneVOneCourse(this, source, "1v1Roadmap View");
    }

    @OnClick(R.id.level)
    void onClickLvBtn() {
        if (mClickManager.isFastClick()) {
            //ignore it
            return;
        }
        hideTip();
        goSwitchLvPage("Change");
    }

    /**
     * Opens the level choice fragment over the root view with a slide animation. An already added
     * instance gets its arguments replaced in place and is shown; otherwise it is added with a
     * back stack entry, so back closes it. commitAllowingStateLoss avoids an exception when this
     * runs after state has been saved.
     */
    private void goSwitchLvPage(String source) {
        Fragment fragment = LevelChoiceFragment.instantiate(this, LevelChoiceFragment.FRAGMENT_TAG);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        Bundle bundle = new Bundle();
        bundle.putString("type", mType);
        bundle.putString("server_lv", mServerLV);
        bundle.putString("SOURCE", source);
        if (fragment.isAdded()) {
            Bundle argument = fragment.getArguments();
            if (argument != null) {
                argument.clear();
                argument.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }
        if (!fragment.isAdded()) {
            trans.add(R.id.new_roadmap_root, fragment, LevelChoiceFragment.FRAGMENT_TAG);
            trans.addToBackStack(LevelChoiceFragment.FRAGMENT_TAG);
        } else {
            trans.show(fragment);
        }
        trans.commitAllowingStateLoss();
    }

    @OnClick(R.id.left_find_current)
    void findLeftCurrent() {
        if (mRecyclerVeiw != null) {
            scrollToCurrent(true);
        }

        reportFindCurrentAmp();
    }

    /**
     * Scrolls so that the current lesson sits centered. Example on a 1920 px screen: current
     * offset 3000, next offset 3537, so the width is 537 and halfScreen is 960 - 268 = 692, giving
     * a target of 2308; from a scroll of 1700, dx is 608. Targets below zero are clamped to 0, so
     * early lessons scroll to the start. scrollXList has an entry past the last item, so
     * currentPos + 1 is valid even for the last item.
     */
    private void scrollToCurrent(boolean isSmooth) {
        int position = mLayoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = mLayoutManager.findViewByPosition(position);
        if (firstVisibleChildView != null) {
            int currentPos = getCurrentPos();
            int currentNextPos = currentPos + 1;
            int curScroll = getScrollX(position, firstVisibleChildView.getLeft());
            int curPosScroll = getScrollX(currentPos, 0);
            int curItemWidth = scrollXList.get(currentNextPos) - scrollXList.get(currentPos);
            int halfScreen = mRealScreenWidth / 2 - curItemWidth / 2;
            int curItemScroll = curPosScroll - halfScreen < 0 ? 0 : curPosScroll - halfScreen;
            int dx = curItemScroll - curScroll;
            if (isSmooth) {
                mRecyclerVeiw.smoothScrollBy(dx, 0);
            } else {
                mRecyclerVeiw.scrollBy(dx, 0);
            }
        }
    }

    @OnClick(R.id.right_find_current)
    void findRightCurrent() {
        if (mRecyclerVeiw != null) {
            scrollToCurrent(true);
        }

        reportFindCurrentAmp();
    }

    private void reportFindCurrentAmp() {
        HashMap<String, Object> maps = new HashMap<>();
        if (mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.lv)) {
            maps.put("ID", mcTemplete.data.lv);
        }
        AnalyticsTracker.getInstance().trackEvent("Restoration Click", maps);
    }

    /**
     * 搜索当前正在学的课程位置
     */
    private int getCurrentPos() {
        // The first item that is current or stopped wins; with neither, the last item is used, and
        // a null or empty list gives 0. The result is also cached in mCurrentPos.
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                MultipleItem<RoadmapBean> item = mData.get(i);
                if (item.getContent().isCurrent()) {
                    mCurrentPos = i;
                    return mCurrentPos;
                } else if (item.getContent().isStop()) {
                    mCurrentPos = i;
                    return mCurrentPos;
                } else if (i == mData.size() - 1) {
                    mCurrentPos = i;
                    return mCurrentPos;
                }
            }
        }
        mCurrentPos = 0;
        return mCurrentPos;
    }

    @Override
    public void onRequestError() {
    }

    @Override
    public void onRequestSuccess(McTemplete templete) {
        // Stored before the null check, so after an empty response mcTemplete is null or lacks
        // data, and the guarded handlers simply return.
        mcTemplete = templete;
        if (templete == null || templete.data == null) {
            return;
        }
        reportIdentifyAmplitude();
        // 单词，词组等数据更新
        if (templete.hasWord()) {
            // A counter animates only when a previous response exists and the value changed, so
            // the first load never animates.
            mWordText.setText(templete.data.meta.metric.words);
            mWordIcon.setImageResource(R.drawable.sicon_status_word);
            if (mLastMcTemplate != null && mLastMcTemplate.hasWord() && !templete.data.meta.metric
                    .words.equals(mLastMcTemplate.data.meta.metric.words)) {
                readyShowAnim(mWordContainer);
            }
        }
        if (templete.hasSpeak()) {
            mSpeakText.setText(templete.data.meta.metric.sentences);
            mSpeakIcon.setImageResource(R.drawable.sicon_status_sentence);

            if (mLastMcTemplate != null && mLastMcTemplate.hasWord() && !templete.data.meta.metric
                    .sentences.equals(mLastMcTemplate.data.meta.metric.sentences)) {
                readyShowAnim(mSpeakContainer);
            }
        }
        if (templete.hasPhonics()) {
            mPhonicsTxt.setText(templete.data.meta.metric.phonics);
            mPhonicsIcon.setImageResource(R.drawable.sicon_status_phonics);
            if (mLastMcTemplate != null && mLastMcTemplate.hasWord() && !templete.data.meta.metric
                    .phonics.equals(mLastMcTemplate.data.meta.metric.phonics)) {
                readyShowAnim(mPhonicsContainer);
            }
        }

        if (templete.hasCurCourseNum()) {
            mCurrentCourse.setText("" + templete.data.meta.status.cur);
        }
        if (templete.hasTotalCourseNum()) {
            mTotalCourse.setText("/" + templete.data.meta.status.total + "课");
        }

        if (templete.hasCurCourseNum() && templete.hasTotalCourseNum()) {
            // 算进度
            float percent = templete.getCurCourseNum() / templete.getCurTotalNum();
            mProgressBar.setSmoothPercent(percent, 500L);
        }
        mBuyAll.setVisibility(templete.data.isBuyRoadMap() ? View.VISIBLE : View.GONE);
        mBuyOneVOne.setVisibility(templete.data.isBuy1V1() ? View.VISIBLE : View.GONE);

        // Order matters. initData builds mData, groupData tags only real lessons before dividers
        // exist, addDividerData inserts dividers into both lists, and addHeaderData prepends the
        // spacer. The adapter then gets the final list, and initScrollWidth measures it.
        initData(templete);
        groupData(templete);
        addDividerData(templete);
        addHeaderData();
        initAdapter();
        if (mcTemplete.hasRoadsign()) {
            addFootView();
        }
        initScrollWidth();
        // The background's end offset comes from the same list, at the adapter's item count.
        mRoadmapTotalWidth = scrollXList.get(mRoadMapAdapter.getItemCount());
        int calculateX = getScrollX(mRoadMapAdapter.getItemCount(), 0);
        mRoadMapBgBelow.setCalculateX(calculateX);
        // First load: the post runs after layout, so findViewByPosition can return views. It then
        // caches the header and footer, jumps to the current lesson without animation and fills
        // the floating card.
        if (mRecyclerVeiw != null && mLastMcTemplate == null) {
            mRecyclerVeiw.post(new Runnable() {
                @Override
                public void run() {
                    //第一次请求数据之后找到头尾的笼罩view的位置
                    findHeaderAndFooterPos();
                    scrollToCurrent(false);
                    updateStickFloatViewUI();
                }
            });
        } else if (!TextUtils.isEmpty(mLastServerLv)) {
            if (!mLastServerLv.equals(templete.data.lv)) {
                if (mRecyclerVeiw != null) {
                    scrollToCurrent(false);
                }
            }
        }

        if (mRecyclerVeiw != null && mLastMcTemplate != null) {
            mRecyclerVeiw.post(new Runnable() {
                @Override
                public void run() {
                    // Later loads nudge the list by one pixel, which fires onScrolled and re-syncs
                    // the backgrounds and sticky cards with the new data.
                    mRecyclerVeiw.scrollBy(1, 0);
                }
            });
        }

        // When every lesson is done, the list jumps to the last item. This is posted after the
        // other runnables, so it runs last.
        if (isAllComplete(templete)) {
            // 如果路线图全部完成，则滚动到最后
            mRecyclerVeiw.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerVeiw.scrollToPosition(mData.size() - 1);
                }
            });
        }

        if (templete.data.autopay) {
            if (mEnableAutoShowPage) {
                mEnableAutoShowPage = false;
            }
        }

        // Saved only after the comparisons above, which need the previous response.
        mLastMcTemplate = templete;

        if (mcTemplete.data.isBuyRoadMap()) {
            // findCurrent returns 0 when no bean is current, and index 0 now holds the spacer
            // bean.
            RoadmapBean currentRoadmapItem = mcTemplete.getRoadMapData().get(findCurrent(mcTemplete));
            mCiteBearIv.setVisibility(currentRoadmapItem.enablePay() ? View.VISIBLE : View.GONE);
        } else {
            mCiteBearIv.setVisibility(View.GONE);
        }
        // The listen entry shows only for the B1 and B2 MC levels.
        if (LvTypeUtil.isB1MC(mcTemplete.data.lv) || LvTypeUtil.isB2MC(mcTemplete.data.lv)) {
            mListenTv.setVisibility(View.VISIBLE);
        } else {
            mListenTv.setVisibility(View.GONE);
        }
        mListenTv.setTag(mcTemplete.data.audiochannel);
        mLevel.setEnabled(true);
    }

    /**
     * Sets the "Money Sign" user property to "A" for plan A and to "B" otherwise, including when
     * there is no response.
     */
    private void reportIdentifyAmplitude() {
        AnalyticsTracker.getInstance().setProperty("Money Sign"
                , mcTemplete != null && mcTemplete.isPlanA() ? "A" : "B");
    }

    /**
     * Widths: a normal lesson is 24% of the larger side and the current lesson 28%, minus 42 dp
     * for a group header or 36 dp for a group footer. The spacer is 20% and a divider 28%. An
     * unknown type reuses the previous width, because width is not reset. scrollBg and
     * scrollToCurrent read offsets from here instead of measuring views, so item layouts and this
     * method must change together.
     */
    private void initScrollWidth() {
        if (mData != null) {
            scrollXList.clear();
            int width = 0;
            int mRealScreenWidth = SystemUtils.getLargerScreenSide();
            int totalWidth = 0;
            scrollXList.add(0);
            for (MultipleItem<RoadmapBean> mDatum : mData) {
                if (mDatum.getItemType() == 1) {
                    width = (int) (mRealScreenWidth * 0.24f);
                    if (mDatum.getContent().isGroupHeader()) {
                        width = width - DensityUtil.dip2px(42.0f);
                    } else if (mDatum.getContent().isGroupFooter()) {
                        width = width - DensityUtil.dip2px(36.0f);
                    }
                } else if (mDatum.getItemType() == 2) {
                    width = (int) (mRealScreenWidth * 0.28f);
                    if (mDatum.getContent().isGroupHeader()) {
                        width = width - DensityUtil.dip2px(42.0f);
                    } else if (mDatum.getContent().isGroupFooter()) {
                        width = width - DensityUtil.dip2px(36.0f);
                    }
                } else if (mDatum.getItemType() == 5) {
                    width = (int) (mRealScreenWidth * 0.2f);
                } else if (mDatum.getItemType() == 4) {
                    width = (int) (mRealScreenWidth * 0.28f);
                }
                totalWidth += width;
                scrollXList.add(totalWidth);
            }
            // Trailing 340 dp after the last item, stored as the final entry.
            totalWidth += DensityUtil.dip2px(340.0f);
            scrollXList.add(totalWidth);
        }
    }

    /**
     * The spacer bean goes in at index 0 of both the template list and mData, which keeps click
     * positions aligned. The result is that the first real lesson sits at index 1.
     */
    private void addHeaderData() {
        RoadmapBean roadmapBean = new RoadmapBean();
        MultipleItem<RoadmapBean> multipleItem = new MultipleItem<>(5, roadmapBean);
        if (mcTemplete != null) {
            List<RoadmapBean> roadMapData = mcTemplete.getRoadMapData();
            roadMapData.add(0, roadmapBean);
        }
        mData.add(0, multipleItem);
    }

    /**
     * Fills the floating card from the unit that belongs to the cached footer position, indexing
     * the template list with the adapter position.
     */
    private void updateStickFloatViewUI() {
        if (mFloatingView != null) {
            if (mRoadMapAdapter.mFooterPos != RecyclerView.NO_POSITION) {
                if (mcTemplete.hasUnitRoadMapData()) {
                    RoadmapBean roadmapBean = mcTemplete.getRoadMapData().get(mRoadMapAdapter.mFooterPos);
                    UnitRoadMap unitRoadMap = mcTemplete.getUnitRoadMapById(roadmapBean);
                    syncStickFloatViewUI(unitRoadMap, mFloatingView);
                }
            }
        }
    }

    private void syncStickFloatViewUI(UnitRoadMap unitRoadMap, RelativeLayout floatView) {
        // Locked or stopped units get a grey background and no arrow; every other unit gets a
        // white background and the arrow.
        if (unitRoadMap.isLocked() || unitRoadMap.isStop()) {
            floatView.setBackground(getResources().getDrawable(R.drawable.btn_round_grey_25));
        } else {
            floatView.setBackground(getResources().getDrawable(R.drawable.btn_round_white_25));
        }
        View arrowIv = floatView.findViewById(R.id.arrow_iv);
        arrowIv.setVisibility(unitRoadMap.isLocked() || unitRoadMap.isStop() ? View.GONE : View.VISIBLE);
        View unitPay = floatView.findViewById(R.id.unit_pay);
        if (unitRoadMap.enablePay() && mcTemplete != null && mcTemplete.isPlanA()) {
        }
        // The unit pay icon is hidden whatever the unit's pay state.
        unitPay.setVisibility(View.GONE);
        TextView floatingViewTxt = (TextView) floatView.findViewById(R.id.floatview_txt);
        floatingViewTxt.setText(unitRoadMap.ttl);
        ImageView floatViewIcon = (ImageView) floatView.findViewById(R.id.floatview_icons);

        Glide.with(this).load(unitRoadMap.thmb)
                .placeholder(R.drawable.unit_icon_placeholder).centerCrop().into(floatViewIcon);
    }

    /**
     * The footer view shows the response's road sign image; tapping it opens level choice with the
     * source "Upgrade". It is only added when the response has a road sign.
     */
    private void addFootView() {
        if (mRoadMapAdapter != null) {
            View footView = View.inflate(this, R.layout.view_level_change, null);
            ImageView changeLevel = (ImageView) footView.findViewById(R.id.level_change);
            if (mcTemplete != null && mcTemplete.hasRoadsign()) {
                Glide.with(this).load(mcTemplete.data.roadsign).centerCrop().into(changeLevel);
            }
            changeLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goSwitchLvPage("Upgrade");
                }
            });
            mRoadMapAdapter.setFooterView(footView, 0, 0);
        }
    }

    private void reportPresentShareDialoge() {
        Map<String, Object> map = new HashMap<>();
        map.put("Type", getTypeString());
        AnalyticsTracker.getInstance().trackEvent("Present Share Dialoge", map);
    }

    /**
     * "L1PH1v1" only for level Lv1 in phonics; otherwise empty.
     */
    private Object getTypeString() {
        return (isLv1() && isPH()) ? "L1PH1v1" : "";
    }


    private void showOneVOneCoursePayPage() {
        Intent intent = new Intent(getApplicationContext(), OneVOnePayPageActivity.class);
        startActivity(intent);
    }

    /**
     * Puts a type 4 divider after every group footer except one in the last position. It walks a
     * copy of the list so the insertions do not shift the loop. count adds the dividers already
     * inserted: footers at 3 and 7 give dividers at 4 and 7 + 1 + 1 = 9. mData still has the same
     * length as the template list here, so the same index works for both.
     */
    private void addDividerData(McTemplete templete) {
        List<RoadmapBean> roadMapData = templete.getRoadMapData();
        int count = 0;
        List<RoadmapBean> dest = new ArrayList<>(roadMapData);
        Collections.copy(dest, roadMapData);
        for (int i = 0; i < dest.size(); i++) {
            RoadmapBean roadmapBean = dest.get(i);
            if (roadmapBean.isGroupFooter()) {
                if (i < dest.size() - 1) {
                    RoadmapBean dividerRoadmap = new RoadmapBean();
                    MultipleItem<RoadmapBean> multipleItem = new MultipleItem<>(
                            4, dividerRoadmap);
                    int dividerIndex = i + 1 + count;
                    roadMapData.add(dividerIndex, dividerRoadmap);
                    mData.add(dividerIndex, multipleItem);
                    count++;
                }
            }
        }
    }

    /**
     * Splits the beans with groupListByQuantity using 4, then tags each group's first bean
     * "header", its last "footer" and the rest "body". A group of one gets only "header", because
     * that branch is checked first. If either list is empty, nothing is tagged and mRealGroups is
     * left as it was. The cast needs the template to return an ArrayList.
     */
    private void groupData(McTemplete templete) {
        ArrayList<RoadmapBean> roadMapData = (ArrayList<RoadmapBean>) templete.getRoadMapData();
        List<UnitRoadMap> unitRoadMap = templete.getUnitRoadMap();
        if (CollectionUtils.isEmpty(roadMapData)) {
            return;
        }
        if (CollectionUtils.isEmpty(unitRoadMap)) {
            return;
        }

        ArrayList<ArrayList<RoadmapBean>> groups = CollectionGroupUtil.groupListByQuantity(roadMapData, 4);
        mRealGroups = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            List<RoadmapBean> roadmapBeans = groups.get(i);
            Group group = new Group();
            for (int j = 0; j < roadmapBeans.size(); j++) {
                RoadmapBean roadmapBean = roadmapBeans.get(j);
                if (j == 0) {
                    roadmapBean.setTag("header");
                } else if (j == roadmapBeans.size() - 1) {
                    roadmapBean.setTag("footer");
                } else {
                    roadmapBean.setTag("body");
                }
                roadmapBean.group = group;
            }
            group.setData(roadmapBeans);
            mRealGroups.add(group);
        }
    }


    /**
     * True only for a non-empty list where every bean is completed or is a 1v1 lesson; a null
     * template or an empty list gives false.
     */
    public boolean isAllComplete(McTemplete templete) {
        boolean flag = false;
        if (templete != null && templete.hasRoadMapData()) {
            List<RoadmapBean> roadMapData = templete.getRoadMapData();
            if (!CollectionUtils.isEmpty(roadMapData)) {
                for (int i = 0; i < roadMapData.size(); i++) {
                    RoadmapBean roadmapBean = roadMapData.get(i);
                    if (!roadmapBean.isCompleted() && !roadmapBean.isOneVOne()) {
                        return false;
                    }
                }
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Index of the first current bean, or 0 when there is none.
     */
    public int findCurrent(McTemplete templete) {
        List<RoadmapBean> roadMapData = templete.getRoadMapData();
        if (!CollectionUtils.isEmpty(roadMapData)) {
            for (int i = 0; i < roadMapData.size(); i++) {
                RoadmapBean roadmapBean = roadMapData.get(i);
                if (roadmapBean.isCurrent()) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean isLV1InCallBack() {
        return isLv1();
    }

    @Override
    public boolean isAllCompleteInCallBack() {
        return isAllComplete(mcTemplete);
    }

    @Override
    public boolean isBeginInCallBack() {
        return isBegin();
    }

    @Override
    public DataBean.Branch getBranch() {
        return mcTemplete != null && mcTemplete.data != null ? mcTemplete.data.branch : null;
    }

    /**
     * Opens the branch target through the deep link router; it returns quietly when there is no
     * response, no branch or an empty target.
     */
    @Override
    public void onClassIconClick() {
        if (mcTemplete == null) {
            return;
        }
        if (!mcTemplete.hasBranch()) {
            return;
        }
        DataBean.Branch branch = mcTemplete.data.branch;
        if (branch == null || TextUtils.isEmpty(branch.tgt)) {
            return;
        }
        DeepLinkRouter.open(this, branch.tgt);
    }

    public boolean isLv1() {
        return "Lv1".equals(mLV);
    }

    /**
     * True when the first current bean is at index 1, which after addHeaderData is the first real
     * lesson.
     */
    public boolean isBegin() {
        if (mcTemplete != null) {
            List<RoadmapBean> roadMapData = mcTemplete.getRoadMapData();
            for (int i = 0; i < roadMapData.size(); i++) {
                RoadmapBean roadmapBean = roadMapData.get(i);
                if (roadmapBean.isCurrent()) {
                    return i == 1;
                }
            }
        }
        return false;
    }

    /**
     * The progress bar and the status row are always hidden here; only the loading overlay follows
     * the argument.
     */
    private void showOrHideStatusContainer(boolean show) {
        int bottomVisibility = View.GONE;
        int loadingProgress = show ? View.VISIBLE : View.GONE;

        if (mProgressBar != null) {
            mProgressBar.setVisibility(bottomVisibility);
        }
        if (mStatusContainer != null) {
            mStatusContainer.setVisibility(bottomVisibility);
        }
        if (mLoadingProgressContainer != null) {
            mLoadingProgressContainer.setVisibility(loadingProgress);
        }
    }

    /**
     * A missing field or a non-numeric count throws, is ignored and gives false; it returns true
     * only when all three counts parse to 0.
     */
    public boolean isAllZero() {
        try {
            int words = Integer.parseInt(mcTemplete.data.meta.metric.words);
            int sentences = Integer.parseInt(mcTemplete.data.meta.metric.sentences);
            int phonics = Integer.parseInt(mcTemplete.data.meta.metric.phonics);

            if (words == 0 && sentences == 0 && phonics == 0) {
                return true;
            }
        } catch (Exception e) {
            // ignore exception
        }

        return false;
    }

    /**
     * While the detail fragment is visible, the animation is deferred by tagging the view true;
     * otherwise it plays now and the tag is false.
     */
    private void readyShowAnim(View view) {
        if (isFragmentShow()) {
            view.setTag(true);      //已弹框
        } else {
            showAnim(view);
            view.setTag(false);     //未弹框
        }
    }

    /**
     * Plays the deferred animations, each 500 ms later, and resets their tags so each plays once.
     */
    public void checkAllShowAnim() {
        checkShowAnim(mWordContainer);
        checkShowAnim(mSpeakContainer);
        checkShowAnim(mPhonicsContainer);
    }

    private void checkShowAnim(final View view) {
        Object showWord = view.getTag();
        if (null != showWord && (boolean) showWord) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnim(view);
                }
            }, 500);
            view.setTag(false);
        }
    }

    /**
     * One ScaleAnimation, 1.0 to 1.5 about the view's center over 500 ms, is reused by every
     * container.
     */
    private void showAnim(View view) {
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            scaleAnimation.setRepeatCount(0);
            scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        view.startAnimation(scaleAnimation);
    }

    /**
     * The adapter position indexes the template list, which matches mData. Completed or current
     * lessons go to purchase when payable and otherwise to the detail page; locked and stopped
     * lessons show a message; any other state does nothing.
     */
    private void onClickItem(int position) {
        if (mcTemplete == null || mcTemplete.data == null || !mcTemplete.hasRoadMapData()) {
            return;
        }

        RoadmapBean roadmapBean = mcTemplete.getRoadMapData().get(position);

        if (roadmapBean.isCompleted()) {
            if (roadmapBean.enablePay()) {
                BuyUtil.goPurchaseRoadMap(this, roadmapBean._id, mType, mcTemplete.data.plan
                        , mcTemplete.data.lv, isLv1(), "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s");
            } else {
                goToMcPhonicsPage(roadmapBean, position);
            }
        } else if (roadmapBean.isCurrent()) {
            if (roadmapBean.enablePay()) {
                BuyUtil.goPurchaseRoadMap(this, roadmapBean._id, mType, mcTemplete.data.plan
                        , mcTemplete.data.lv, isLv1(), "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s");
            } else {
                goToMcPhonicsPage(roadmapBean, position);
            }
        } else if (roadmapBean.isLocked()) {
            SystemMsgService.show("学完前面的课程才可以学习哦～");
        } else if (roadmapBean.isStop()) {
            SystemMsgService.show("课程将在2.14前上线，陪您和宝贝过好年!");
        }
    }

    @Override
    public void doOnItemClick(int position) {

    }

    @Override
    public boolean isPHInCallBack() {
        return isPH();
    }

    /**
     * The detail fragment gets the whole template, the bean and its id. "flag" is true only for
     * Lv1 phonics beyond index 1. Reuse and back stack handling follow the same pattern as
     * goSwitchLvPage.
     */
    private void goToMcPhonicsPage(RoadmapBean roadmapBean, int position) {
        boolean flag = false;
        Fragment fragment = MCPhonicsDetailFragment.instantiate(this, MCPhonicsDetailFragment.FRAGMENT_TAG);

        Bundle bundle = new Bundle();
        bundle.putSerializable("mcteplete", mcTemplete);
        bundle.putString("id", roadmapBean._id);
        bundle.putSerializable("modle_bean", roadmapBean);
        bundle.putString("type", mType);

        if (isLv1() && isPH()) {
            flag = position > 1;
        }
        bundle.putBoolean("flag", flag);

        if (fragment.isAdded()) {
            Bundle argument = fragment.getArguments();
            if (argument != null) {
                argument.clear();
                argument.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            trans.add(R.id.new_roadmap_root, fragment, MCPhonicsDetailFragment.FRAGMENT_TAG);
            trans.addToBackStack(MCPhonicsDetailFragment.FRAGMENT_TAG);
        } else {
            trans.show(fragment);
        }
        trans.commitAllowingStateLoss();
    }

    /**
     * Only the detail fragment counts here, and only while it is visible.
     */
    private boolean isFragmentShow() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG);
        return fragment != null && fragment.isVisible();
    }

    private boolean isPH() {
        return "PH".equals(mType);
    }

    private boolean isMc() {
        return "MC".equals(mType);
    }

    /**
     * Logs the purchase view, then opens the landscape web purchase page for this baby, level,
     * item and plan. For Lv1 the analytics "Type" and the lesson type extra use the course type;
     * otherwise they use the level.
     */
    public void goPurchaseRoadMap(String lib, String type, String plan, String lv) {
        Map<String, Object> map = new HashMap<>();
        map.put("Item_id", TextUtils.isEmpty(lib) ? "none" : lib);
        if (isLv1()) {
            map.put("Type", "MC".equals(type) ? "MC" : "Phonics");
        } else {
            map.put("Type", lv);
        }

        map.put("AB Test", plan);
        AnalyticsTracker.getInstance().trackEvent("Item Purchase View", map);
        String curBabyId = UserInfoManager.getInstance().getChosenBabyId();
        Intent intent = new Intent(this, InternalWebActivity.class);
        String url = String.format(WebUrls.baseUrl + "lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s"
                , curBabyId, lv, lib, plan);
        intent.putExtra("key_url", url);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_close_white);
        intent.putExtra("KEY_SHOW_SUSPENSION_TOP_MARGIN", DensityUtil.dip2px(0.0f));
        intent.putExtra("KEY PLAN", plan);
        intent.putExtra("KEY_LANDSCAPE", true);
        if (isLv1()) {
            intent.putExtra("LESSON TYPE", mType);
        } else {
            intent.putExtra("LESSON TYPE", lv);
        }
        startActivity(intent);
    }

    /**
     * Returns -1 when the platform has no status_bar_height dimension.
     */
    private int getStatusBarHeight() {
        int result = -1;
        try {
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                result = getResources().getDimensionPixelSize(resId);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's animation and unregisters the receiver registered in onCreate.
        if (mRoadMapAdapter != null) {
            mRoadMapAdapter.cancelAnim();
        }
        if (mCompletedPurchasedReceiver != null) {
            unregisterReceiver(mCompletedPurchasedReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses within 600 ms of creation are ignored. Otherwise it posts 4150, which this
        // activity's own observer also receives and uses to dismiss the guide, before the normal
        // back handling.
        if (System.currentTimeMillis() - mCreateTime > 600L) {
            RxBus.getInstance().post(new SourceEvent(4150));
            super.onBackPressed();
        }
    }

    /**
     * Listens for the completed-purchase broadcast, which comes back through the
     * PurchaseExtraCallback methods.
     */
    private void registerPurchasedReceiver() {
        mCompletedPurchasedReceiver = new CompletePurchasedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED);
        registerReceiver(mCompletedPurchasedReceiver, filter);
    }

    @Override
    public void onReceivedSuccessPayResult(SkuBridge skuBridge, String orderId) {
        try {
            // Runs only when the purchased item allows sharing. It builds a referral link from the
            // user id and order id, then adds or shows the share fragment; an
            // IllegalStateException from the fragment transaction is logged instead of crashing.
            if (skuBridge != null && skuBridge.canShareLessonReferral) {
                UserInfoManager accountCenter = UserInfoManager.getInstance();
                String url = String.format(WebUrls.baseUrl + "lesson-referral.html?uid=%s&oid=%s", accountCenter.getUserId(), orderId);

                PurchaseShareFragment fragment = PurchaseShareFragment.findOrCreateFragment(
                        getSupportFragmentManager());

                String shareDesc = "宝贝英语启蒙课程，手慢无";
                String shareTitle = "「叫醒呐喊」提醒：您有一个¥18.88的福袋待领取";
                String title = "";
                String image = "";
                String btnTxt = "";
                int img_size = 0;
                String format = "";
                String eventName = "Present Share";
                fragment.setData(url, image, shareTitle, shareDesc, title, img_size, btnTxt, format, eventName);

                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                if (!fragment.isAdded()) {
                    trans.add(R.id.new_roadmap_root, fragment, PurchaseShareFragment.FRAGMENT_TAG);
                    trans.addToBackStack(PurchaseShareFragment.FRAGMENT_TAG);
                } else {
                    trans.show(fragment);
                }
                trans.commitAllowingStateLoss();

                Map<String, Object> map = new HashMap<>();
                map.put("Type", "item Purchase");
                AnalyticsTracker.getInstance().trackEvent("Present Share Dialoge", map);
            }
        } catch (IllegalStateException ise){
            CrashReporter.logException(ise);
        }
    }

    @Override
    public void onReceivedSuccessCreateOrder(String itemId) {
        // After an order is created, a small popup invites the user to the VIP group; its button
        // opens the VIP intro page, and the popup's display is logged.
        StandPopup mStandPopDialog = new StandPopup(this, R.layout.layout_pop_stand_small);
        mStandPopDialog.setShareImageResource(R.drawable.vip_group);
        mStandPopDialog.setContent("VIP班级群邀请你加入享受更多福利特权");
        mStandPopDialog.setShareButtonText("立即加入");
        mStandPopDialog.setCancelableOutside(true);
        mStandPopDialog.setClickListener(new StandPopup.ButtonClickListener() {
            @Override
            public void onBtnClick() {
                goVipIntro();
            }
        });
        mStandPopDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("Type", "VIPClass");
        map.put("Itemid", itemId);
        AnalyticsTracker.getInstance().trackEvent("Tips Dialog", map);
    }

    private void goVipIntro() {
        Intent intent = new Intent(this, InterwebLandscapeActivity.class);
        intent.putExtra("key_url", WebUrls.baseUrl + "vip-intro.html");
        intent.putExtra("KEY_LANDSCAPE", true);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        startActivity(intent);
        AnalyticsTracker.getInstance().trackEvent("VIPClass Join Page");
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only taps on an item's background view are handled; other child views are ignored.
        switch (view.getId()) {
            case R.id.item_bg:
                onClickItem(position);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floating_view_container:
                // The floating card always stands for the cached footer's unit; any failure, such
                // as a missing footer position, is ignored.
                try {
                    if (mcTemplete.hasUnitRoadMapData()) {
                        RoadmapBean roadmapBean = mcTemplete.getRoadMapData().get(mRoadMapAdapter.mFooterPos);
                        UnitRoadMap unitRoadMap = mcTemplete.getUnitRoadMapById(roadmapBean);
                        clickParentCourse(unitRoadMap);
                    }
                } catch (Exception e) {
                    // ignore exception
                }
                break;
        }
    }


    /**
     * Checks run in this order: locked, then stopped, then payable, then open the course; so a
     * locked unit shows its message even when it is payable.
     */
    private void clickParentCourse(UnitRoadMap unitRoadMap) {
        if (unitRoadMap.isLocked()) {
            SystemMsgService.show("学完前面的课程才可以学习哦～");
        } else if (unitRoadMap.isStop()) {
            SystemMsgService.show("课程将在2.14前上线，陪您和宝贝过好年!");
        } else if (unitRoadMap.enablePay()) {
            BuyUtil.goPurchaseRoadMap(this, unitRoadMap._id, mType
                    , mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s");
        } else {
            goParentCourse(unitRoadMap);
        }
    }

    private void goParentCourse(UnitRoadMap unitRoadMap) {
        Intent intent = new Intent(this, ParentCourseDetailActivity.class);
        intent.putExtra("id", unitRoadMap._id);
        startActivity(intent);
    }

    /**
     * Catches taps on the header and footer cards before the children see them, because those
     * cards may overlap neighbouring items. Touches pass through untouched while there is no
     * adapter or while the guide is showing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mRoadMapAdapter == null) {
            return super.dispatchTouchEvent(ev);
        }

        if (mRoadMapAdapter != null && mRoadMapAdapter.isGuideShowing()) {
            return super.dispatchTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent
                .ACTION_DOWN) {
            mDownRawX = ev.getRawX();
            mDownRawY = ev.getRawY();
        }
        if (ev.getAction() == MotionEvent
                .ACTION_UP) {
            mUpRawX = ev.getRawX();
            mUpRawY = ev.getRawY();
        }
        // Taps are only handled when no fragment other than Glide's is attached, so a page opened
        // on top of the map blocks this.
        if (ev.getAction() == MotionEvent
                .ACTION_UP && !hasLevelChoiceFragmentShow()) {
            float xInstance = Math.abs(mDownRawX - mUpRawX);
            float yInstance = Math.abs(mDownRawY - mUpRawY);

            View mHeaderView = mLayoutManager.findViewByPosition(mRoadMapAdapter.mHeaderPos);
            if (mHeaderView != null) {
                mHeaderView.findViewById(R.id.floating_view_container);
                int location[] = new int[2];
                mHeaderView.getLocationInWindow(location);
                // The header hit box starts at the header's window position and is one sticky
                // width wide and one parent bar high. A tap inside it, moving less than the touch
                // slop, opens that unit and consumes the event.
                RectF mLocationRect = new RectF( location[0], location[1], location[0] +
                        mStickItemWidth, location[1] + getResources().getDimension(R.dimen.parent_bar_height));
                boolean contains = mLocationRect.contains(ev.getRawX(), ev.getRawY());
                if (contains) {
                    if (xInstance < mScaledTouchSlop && yInstance < mScaledTouchSlop) {
                        if (mcTemplete != null && mcTemplete.hasUnitRoadMapData()) {
                            RoadmapBean roadmapBean = mcTemplete.getRoadMapData().get(mRoadMapAdapter.mHeaderPos);
                            UnitRoadMap unitRoadMap = mcTemplete.getUnitRoadMapById(roadmapBean);
                            clickParentCourse(unitRoadMap);
                            return true;
                        }
                    }
                }
            }

            View mFootView = mLayoutManager.findViewByPosition(mRoadMapAdapter.mFooterPos);
            if (mFootView != null) {
                mFootView.findViewById(R.id.floating_view_container);
                int location[] = new int[2];
                mFootView.getLocationInWindow(location);
                // The footer hit box runs from the screen's left edge to the footer's right edge,
                // and it counts only while the footer's in-row card is visible.
                RectF mLocationRect = new RectF(0, location[1], mFootView.getRight(), location[1]
                        + getResources().getDimension(R.dimen.parent_bar_height));
                boolean contains = mLocationRect.contains(ev.getRawX(), ev.getRawY());
                if (mFootView.findViewById(R.id.floating_view_container).getVisibility() == View.VISIBLE) {
                    if (contains) {
                        if (xInstance < mScaledTouchSlop && yInstance < mScaledTouchSlop) {
                            if (mcTemplete != null && mcTemplete.hasUnitRoadMapData()) {
                                RoadmapBean roadmapBean = mcTemplete.getRoadMapData().get(mRoadMapAdapter.mFooterPos);
                                UnitRoadMap unitRoadMap = mcTemplete.getUnitRoadMapById(roadmapBean);
                                clickParentCourse(unitRoadMap);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true for any non-null attached fragment other than Glide's request manager fragment,
     * so the detail, level and share fragments all count.
     */
    private boolean hasLevelChoiceFragmentShow() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!CollectionUtils.isEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                // Glide's own fragment does not count as a shown page
                if (fragment != null && !(fragment instanceof SupportRequestManagerFragment)) {
                    return true;
                }
            }
        }
        return false;
    }

    @OnClick(R.id.listen_tv)
    public void gotoAudioPlay() {
        if (mClickManager.isFastClick()) {
            //ignore it
            return;
        }
        // The link comes from the tag set in onRequestSuccess; an empty tag does nothing,
        // otherwise "&from=roadmap" is appended before opening it.
        String audioUrl = (String) mListenTv.getTag();
        if (!TextUtils.isEmpty(audioUrl)) {
            DeepLinkRouter.open(this, audioUrl + "&from=roadmap");
            reportListen();
        }
    }

    /**
     * Always reports "B2MC" as the type, whichever level showed the listen entry.
     */
    private void reportListen() {
        Map<String, Object> map = new HashMap<>();
        map.put("Type", "B2MC");
        AnalyticsTracker.getInstance().trackEvent("Listen Roadmap Click", map);
    }
}
