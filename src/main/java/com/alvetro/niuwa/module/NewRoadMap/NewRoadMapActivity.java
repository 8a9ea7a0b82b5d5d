/*
 * Shows a horizontally scrolling course road map for one lesson type and level, both read from the
 * launching intent. On every resume it asks the presenter for data. onRequestSuccess then fills
 * the metric counters, rebuilds mData behind a blank header row, feeds the adapter and computes
 * each row's start offset in scrollXList, then scrolls to the current lesson. Each scroll event
 * uses those offsets to move the background image, scroll the front scene in proportion and show a
 * find-current arrow when the current lesson is off screen. Taps open purchase pages, the level
 * chooser, lesson detail or review fragments over new_roadmap_root, each logged to analytics, and
 * a purchase receiver registered in onCreate and unregistered in onDestroy reacts to completed
 * orders.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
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

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.TranslateImageView;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.json.RodamapBgItem;
import com.alvetro.niuwa.logic.network.json.SkuBridge;
import com.alvetro.niuwa.module.NewRoadMap.adapter.RoadMapItemAdapter;
import com.alvetro.niuwa.module.NewRoadMap.adapter.RoadmapBgItemAdapter;
import com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailFragment;
import com.alvetro.niuwa.module.mcphonics.report.LvTypeUtil;
import com.alvetro.niuwa.module.mcphonics.review.ReviewFragment;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.dialog.StandPopup;
import com.liulishuo.magicprogresswidget.MagicProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity serves as its own MVP view (getUi returns this), as the adapter's callback and
 * child-click listener, and as the purchase receiver's callback, so the presenter,
 * RoadMapItemAdapter and CompletePurchasedReceiver all call back into this one instance.
 */
public class NewRoadMapActivity  extends BaseMvpActivity<NewRoadMapActivityPresenter, NewRoadMapUI>
    implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, NewRoadMapCallBack,NewRoadMapUI, CompletePurchasedReceiver.PurchaseExtraCallback{
    /**
     * Index of the first real lesson, because index 0 of mData and of the roadmap list holds the
     * blank header; goToMcPhonicsPage compares lesson indexes against it.
     */
    public static final int FIRST_ROADMAP_POS = 1;
    public static final String TAG = NewRoadMapActivity.class.getSimpleName();
    /**
     * Initial value of mOneVOnePos, which no list index can take.
     */
    public static final int DEFAULT_INDEX = -2;
    /**
     * Cleared the first time a response arrives with autopay set, so that branch of
     * onRequestSuccess runs at most once per activity instance.
     */
    public boolean mEnableAutoShowPage = true;

    /**
     * One instance guards every click handler below against rapid repeated taps.
     */
    private ClickManager mClickManager = new ClickManager();

    @BindView(R.id.new_roadmap_root)
    public SuperView mNewRoadMapRoot;
    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerVeiw;
    @BindView(R.id.left_find_current)
    public RelativeLayout mLeftFindCurrent;
    @BindView(R.id.right_find_current)
    public RelativeLayout mRightFindCurrent;

    /**
     * Latest response from the presenter, null until the first onRequestSuccess.
     */
    public McTemplete mcTemplete;
    /**
     * Previous response; it tells whether a load is the first one and whether a metric counter
     * changed and should pulse.
     */
    public McTemplete mLastMcTemplate;

    /**
     * Adapter rows: index 0 is the blank header (type 5), then one row per lesson, type 2 for the
     * current lesson and type 1 otherwise. It is rebuilt on every successful load.
     */
    protected List<MultipleItem<McTemplete.RoadmapBean>> mData;

    protected RoadMapItemAdapter mRoadMapAdapter;
    private RoadmapBgItemAdapter mRoadmapBgAdapter;
    private LinearLayoutManager mLayoutManager;


    /**
     * Lesson type from the intent, compared with "MC" and "PH" throughout.
     */
    protected String mType;
    protected int mOneVOnePos = DEFAULT_INDEX;

    /**
     * Creation time in milliseconds; onBackPressed ignores Back during the first 600 ms after it.
     */
    private long mCreateTime;


    /**
     * Compared with "Lv1" by isLv1.
     */
    private String mLV;

    public   @BindView(R.id.phonics_txt)
    TextView mPhonicsTxt;
    public   @BindView(R.id.speak_txt)
    TextView mSpeakText;
    public   @BindView(R.id.word_txt)
    TextView mWordText;
    @BindView(R.id.listen_tv)
    public View mListenTv;

    public   @BindView(R.id.current_course)
    TextView mCurrentCourse;
    public   @BindView(R.id.total_course)
    TextView mTotalCourse;
    public   @BindView(R.id.progress)
    MagicProgressBar mProgressBar;

    public   @BindView(R.id.title)
    TextView mTitle;

    public   @BindView(R.id.level)
    TextView mLevel;
    /**
     * Level code from the intent, sent with every data request and passed on to the level chooser.
     */
    private String mServerLV;
    private String mLastServerLv;


    @BindView(R.id.review_tv)
    public TextView reviewTv;


    @BindView(R.id.buy_one_v_one)

    public TextView mBuyOneVOne;


    @BindView(R.id.roadmap_bg_rv)
    public RecyclerView mRoadmapBgRv;
    @BindView(R.id.lesson_type_txt)

    public TextView mLessonTypeTxt;

    @BindView(R.id.cite_bear_iv)
    public ImageView mCiteBearIv;
    @BindView(R.id.loading_progress_container)
    public RelativeLayout mLoadingProgressContainer;

    public   @BindView(R.id.status_container)
    LinearLayout mStatusContainer;

    /**
     * Set when a SourceEvent of type 4148 arrives over RxBus.
     */
    private boolean mEnableShowOneVOnePurchasePage;

    /**
     * Larger and smaller screen sides, used as width and height in the landscape layout maths.
     */
    private int mRealScreenWidth;
    private int mRealScreenHeight;

    @BindView(R.id.speak_container)
    public RelativeLayout mSpeakContainer;

    @BindView(R.id.speak_icon)
    public ImageView mSpeakIcon;
    @BindView(R.id.phonics_container)
    public RelativeLayout mPhonicsContainer;
    @BindView(R.id.phonics_icon)
    public ImageView mPhonicsIcon;

    @BindView(R.id.word_container)
    public RelativeLayout mWordContainer;

    @BindView(R.id.word_icon)
    public ImageView mWordIcon;
    /**
     * Built lazily on first use and shared by all three metric counters.
     */
    private ScaleAnimation scaleAnimation;


    @BindView(R.id.roadmap_bg_iv_below)
    public TranslateImageView mRoadMapBgBelow;


    /**
     * Row index of the current lesson as last stored by getCurrentPos; showFindCurrent compares it
     * with the visible range.
     */
    private int mCurrentPos;

    /**
     * Length of the road map taken from scrollXList; scrollFrontScene divides scroll steps by it.
     */
    private int mRoadmapTotalWidth;

    /**
     * Fifteen tiles for the front scene, filled by initMCRoadmapBgData or initPHRoadmapBgData.
     */
    private ArrayList<RodamapBgItem> mBgs;

    @BindView(R.id.tip)
    public TextView mTip;


    /**
     * Order matters here: the intent is read before mType is used, ButterKnife.bind comes before
     * any bound view is touched, and the background data is filled before initBgAdapter builds its
     * adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_roadmap);
        mRealScreenWidth = SystemUtils.getLargerScreenSide();
        mRealScreenHeight = SystemUtils.getSmallerScreenSide();
        mCreateTime = System.currentTimeMillis();
        handleIntent();
        addEventObserver();

        registerPurchasedReceiver();

        ButterKnife.bind(this);

        // Chooses the label and the first background image by lesson type; the image is decoded at
        // half the screen size and centre-cropped.
        if(!TextUtils.isEmpty(mType)){
            mLessonTypeTxt.setText(mType.equals("MC") ? R.string.mc_course : R.string.phonics);
            Glide.with(this).load(mType.equals("MC") ? R.drawable.roadmap_bg_0 : R.drawable.roadmap_phonics_bg_0).override(mRealScreenWidth / 2, mRealScreenHeight / 2).centerCrop().into(mRoadMapBgBelow);
         }


        mCiteBearIv.setVisibility(View.GONE);
        // The road map scrolls horizontally.
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        mRecyclerVeiw.setLayoutManager(mLayoutManager);

        // Children and padding are not clipped, so item views can draw past their own bounds.
        mRecyclerVeiw.setClipChildren(false);
        mRecyclerVeiw.setClipToPadding(false);
        mRecyclerVeiw.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll steps are skipped while there are no rows, because scrollBg reads the
                // first visible row and scrollXList.
                if (mRecyclerVeiw.getAdapter() != null && mRecyclerVeiw.getAdapter().getItemCount() > 0){
                    // Each step moves three things together: the lower image by the absolute
                    // offset, the front scene by a proportional share of dx, and the find-current
                    // arrows.
                    scrollBg();
                    scrollFrontScene(dx);
                    showFindCurrent();
                }
            }
        });

        {

            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setSmoothScrollbarEnabled(true);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRoadmapBgRv.setLayoutManager(manager);
            // the background scene only follows the road map, it never takes touches itself
            mRoadmapBgRv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Any type other than "MC", in any letter case, gets the PH background set.
            if(mType.equalsIgnoreCase("MC"))
                initMCRoadmapBgData();
            else
                initPHRoadmapBgData();

        }


        // mBgs must be filled before this, since the adapter is built over it.
        initBgAdapter();
        View stickFloatingView = (View) findViewById(R.id.floating_view_container);
        stickFloatingView.setVisibility(View.GONE);
        stickFloatingView.setOnClickListener(this);

        // Purchase, 1v1 and find-current buttons start hidden; onRequestSuccess and scrolling
        // reveal them.
        mBuyAll.setVisibility(View.GONE);
        mBuyOneVOne.setVisibility(View.GONE);
        mLeftFindCurrent.setVisibility(View.GONE);
        mRightFindCurrent.setVisibility(View.GONE);
        Glide.with(this).load(UserInfoManager.getInstance().getChosenBabyAvatar()).placeholder(R.drawable.default_baby).centerCrop().into(mLeftBabyIv);
        Glide.with(this).load(UserInfoManager.getInstance().getChosenBabyAvatar()).placeholder(R.drawable.default_baby).centerCrop().into(mRightBabyIv);

        // The tip stays visible until the tip or the level button is tapped, and hideTip stores
        // that flag.
        boolean hasClickTip = PrefsUtils.getBoolean("SHOW_ROADMAP_LEVEL_TIPS", false);
        mTip.setVisibility(hasClickTip ? View.GONE : View.VISIBLE);
        mTip.bringToFront();
        setMainTitle();
        // Sent once per activity creation.
        reportAmplitude();

        // For PH the buy-all button gets a star icon on its left, with extra padding.
        if (mType.equals("PH")){
            mBuyAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_star, 0, 0, 0);
            mBuyAll.setPadding(DensityUtil.dpToPx(10), 0, DensityUtil.dpToPx(15), 0);
            mBuyAll.setCompoundDrawablePadding(DensityUtil.dpToPx(10));
        }

    }

    /**
     * Background adapter over mBgs; scrollFrontScene uses its mTotalWidth.
     */
    private void initBgAdapter() {
        mRoadmapBgAdapter = new RoadmapBgItemAdapter(this, mBgs);
        mRoadmapBgRv.setAdapter(mRoadmapBgAdapter);
    }

    /**
     * The fifteen MC tiles, in display order.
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
     * The fifteen PH tiles, in display order.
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

    /**
     * Sets the title from the server level. MC levels for ages over two show a prefix plus the
     * level, the B1 and B2 MC levels get fixed age-range titles, and PH shows the phonics label
     * followed by the level. Nothing changes when the level is empty or getLevelInfo gives null or
     * empty fields.
     */
    private void setMainTitle() {
        if(!TextUtils.isEmpty(mServerLV)){
            LevelItem.LevelInfo levelInfo = LevelItem.getLevelInfo(mServerLV);
            if(levelInfo != null && !TextUtils.isEmpty(levelInfo.type) && !TextUtils.isEmpty(levelInfo.lv)){
                if(LevelItem.isMc(levelInfo.type)){
                    if(LevelItem.isAgeOverTwoMC(mServerLV)){
                        if(mTitle != null){
                            mTitle.setText("主线课程 " + levelInfo.lv);
                        }

                    }else if(LevelItem.isB1MC(mServerLV)){
                        if(mTitle != null){
                            mTitle.setText("种子路线0-1岁");
                        }
                    } else  if(LevelItem.isB2MC(mServerLV)){
                        if(mTitle != null){
                            mTitle.setText("萌芽路线1-2岁");
                        }
                    }
                } else if(LevelItem.isPH(levelInfo.type)){
                    if(mTitle != null){
                        mTitle.setText(getResources().getString(R.string.phonics) + levelInfo.lv);
                    }
                }
            }
        }
    }

    /**
     * Puts a blank bean as a type-5 row at index 0 of mData, and at index 0 of the list
     * getRoadMapData returns. This keeps adapter position n and roadmap index n on the same
     * lesson, which doOnItemClick, findCurrent and isBegin rely on.
     */
    private void addHeaderData() {
        McTemplete.RoadmapBean bean = new McTemplete.RoadmapBean();
        MultipleItem<McTemplete.RoadmapBean> mulBean = new MultipleItem<McTemplete.RoadmapBean>(5, bean);
        if (mcTemplete != null) {
            List<McTemplete.RoadmapBean> roadMapDatas = mcTemplete.getRoadMapData();
            roadMapDatas.add(0, bean);
        }
        // Runs after initData has built mData and before initAdapter and initScrollWidth, which
        // both count the header row.
        mData.add(0, mulBean);
    }


    /**
     * Adds a level-change tile after the last lesson, showing the roadsign image; tapping it opens
     * the level chooser with source Upgrade. onRequestSuccess calls it only when the response has
     * a roadsign.
     */
    private void addFootView() {
        if(mRoadMapAdapter != null){
            View footView = View.inflate(this, R.layout.view_level_change, null);
            ImageView changeLevel = (ImageView) footView.findViewById(R.id.level_change);
            if(mcTemplete != null && mcTemplete.hasRoadsign()){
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
    /**
     * Shows the left arrow when the current lesson lies before the first visible row, the right
     * arrow when it lies after the last, and neither while it is on screen. mCurrentPos keeps its
     * last value from getCurrentPos, which first runs when the map scrolls to the current lesson.
     */
    private void showFindCurrent() {
        int fvPos =    mLayoutManager.findFirstVisibleItemPosition();
        int lvPos =     mLayoutManager.findLastVisibleItemPosition();
        if(mCurrentPos < fvPos){
            mLeftFindCurrent.setVisibility(View.VISIBLE);
            mRightFindCurrent.setVisibility(View.GONE);
        } else if(mCurrentPos > lvPos){
            mLeftFindCurrent.setVisibility(View.GONE);
            mRightFindCurrent.setVisibility(View.VISIBLE);
        } else {
            mLeftFindCurrent.setVisibility(View.GONE);
            mRightFindCurrent.setVisibility(View.GONE);
        }
    }

    /**
     * Translates the lower image by the absolute scroll offset, recomputed from the first visible
     * row instead of adding up dx values.
     */
    public void scrollBg() {
        int position = mLayoutManager.findFirstVisibleItemPosition();
        View itemView = mLayoutManager.findViewByPosition(position);
        // Needs a laid-out first visible row; the scroll listener calls this only while the
        // adapter has rows.
        int left = itemView.getLeft();
        int scrollX = getScrollX(position, left);
        mRoadMapBgBelow.setTranslate(scrollX);
    }

    /**
     * Absolute scroll offset: the start offset of the row at position minus that row's current
     * left edge. Example: with scrollXList [0, 200, 340, 580], row 2 whose left edge is at -60
     * gives 340 + 60 = 400 px scrolled.
     */
    private int getScrollX(int position, int left) {
        return  scrollXList.get(position) - left;
    }

    /**
     * Handles SourceEvent posts by type: 4135 finishes the activity, 4137 reloads through
     * onResume, 4148 sets the 1v1 purchase-page flag and 4150 dismisses the adapter's guide view;
     * any other type is ignored.
     */
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object event) {
                SourceEvent loginEvent = (SourceEvent) event;
                switch (loginEvent.eventType){
                    case 4135:
                        finish();
                        break;
                    case 4137:
                        // Calling onResume directly re-enters full screen and requests the data
                        // again, which rebuilds the road map.
                        onResume();
                        break;
                    case 4148:
                        enableShowOneVOneCoursePayPage();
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

    private void enableShowOneVOneCoursePayPage() {
        mEnableShowOneVOnePurchasePage = true;
    }

    /**
     * Sends a view event named after the lesson type, with the server level as Type.
     */
    private void reportAmplitude() {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("Type", mServerLV);
        String pageName = "MC".equals(mType) ? "MC View" : "Phonics View";
        AnalyticsTracker.getInstance().trackEvent(pageName, maps);
    }

    /**
     * Data is requested on every resume, so coming back from a lesson, purchase or level change
     * rebuilds the road map.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SystemUtils.enableFullScreen(this);
        requestData();


    }


    /**
     * Reads type and server_lv from the intent; with no intent both stay null.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if(intent != null){
            mType = intent.getStringExtra("type");
            mServerLV = intent.getStringExtra("server_lv");
        }
    }

    @Override
    protected NewRoadMapActivityPresenter createPresenter() {
        return new NewRoadMapActivityPresenter();
    }


    /**
     * The presenter answers through onRequestSuccess or onRequestError.
     */
    private void requestData() {
        getPresenter().requestData(UserInfoManager.getInstance().getChosenBabyId(), mType, mServerLV);
    }



    /**
     * Wraps each roadmap bean in a row: type 2 for a bean that reports current, type 1 otherwise.
     * An empty or missing list leaves mData empty, and addHeaderData adds the header afterwards.
     */
    private void initData(McTemplete mcTemplete) {
        mData = new ArrayList<>();
        List<McTemplete.RoadmapBean> roadmapBeen = mcTemplete.getRoadMapData();
        if(!CollectionUtils.isEmpty(roadmapBeen)){
            for (int i = 0; i < roadmapBeen.size(); i++) {
                McTemplete.RoadmapBean roadmapBean = roadmapBeen.get(i);
                MultipleItem<McTemplete.RoadmapBean> item;
                if (roadmapBean.isCurrent()) {
                    item = new MultipleItem<McTemplete.RoadmapBean>(2, roadmapBean);
                } else  {
                    item = new MultipleItem<McTemplete.RoadmapBean>(1, roadmapBean);
                }
                mData.add(item);
            }

        }
    }

    /**
     * The first load creates the adapter, registers this activity as its callback and child-click
     * listener, and attaches it. Later loads hand the new rows and template to the same adapter.
     */
    protected void initAdapter() {
        if (mRoadMapAdapter == null) {
            mRoadMapAdapter = new RoadMapItemAdapter(this, mData, mcTemplete);
            mRoadMapAdapter.setCallBack(this);
            mRoadMapAdapter.setOnItemChildClickListener(this);
            mRecyclerVeiw.setAdapter(mRoadMapAdapter);
        } else {
            mRoadMapAdapter.updateData(mData, mcTemplete);
            mRoadMapAdapter.setNewData(mData);
        }
    }

    @OnClick(R.id.exit_class)
    void onBackIconClick() {
        finish();
    }

    @BindView(R.id.buy_road_map)
    public TextView mBuyAll;



    /**
     * Opens the purchase page for the whole road map, but only when the response carries a plan.
     */
    @OnClick(R.id.buy_road_map)
    void onBuyAll() {
        if (mClickManager.isFastClick()) {
            return;
        }
        if(mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.plan)){
            buyAllCourse();
        }

    }

    /**
     * Passes an empty lesson id; doOnItemClick passes the tapped lesson's id instead.
     */
    protected void buyAllCourse() {
        BuyUtil.goPurchaseRoadMap(this, "", mType, mcTemplete.data.plan, mcTemplete.data.lv,isLv1(),"lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s");


    }

    @OnClick(R.id.tip)
    void onClickTip() {
        hideTip();
    }

    /**
     * Saves the seen flag asynchronously and hides the tip; onCreate reads the flag to set the
     * tip's visibility next time.
     */
    private void hideTip() {
        PrefsUtils.putBooleanAsync("SHOW_ROADMAP_LEVEL_TIPS", true);
        if (mTip != null) {
            mTip.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the 1v1 purchase flow with the current level as the course argument and a fixed source
     * name.
     */
    @OnClick(R.id.buy_one_v_one)
    void onBuyOneVOne() {
        if (mClickManager.isFastClick()) {
            return;
        }
        String onVOneCourse = "Roadmap";
        if (!TextUtils.isEmpty(onVOneCourse)) {
            onVOneCourse = mcTemplete.data.lv;
        }
        BuyUtil.goByOneVOneCourse(this, onVOneCourse, "1v1Roadmap View");
    }
    /**
     * Hides the tip, then opens the level chooser with source Change.
     */
    @OnClick(R.id.level)
    void onClickLvBtn(){
        if(mClickManager.isFastClick()){
            return;
        }
        hideTip();
        goSwitchLvPage("Change");
    }
    /**
     * Opens the level chooser over the road map root with the type, server level and source. It is
     * added to the back stack so Back closes it, and commitAllowingStateLoss keeps the commit from
     * throwing after the activity state was saved.
     */
    private void goSwitchLvPage(String source) {
        Fragment fragment = LevelChoiceFragment.instantiate(this, LevelChoiceFragment.FRAGMENT_TAG);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        Bundle args = new Bundle();
        args.putString("type", mType);
        args.putString("server_lv", mServerLV);
        args.putString("SOURCE", source);
        if (fragment.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.clear();
                arguments.putAll(args);
            }
        } else {
            fragment.setArguments(args);
        }

        if(!fragment.isAdded()){
            fragmentTransaction.add(R.id.new_roadmap_root, fragment, LevelChoiceFragment.FRAGMENT_TAG);
            fragmentTransaction.addToBackStack(LevelChoiceFragment.FRAGMENT_TAG);
        } else {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @BindView(R.id.left_baby_iv)
    public ImageView mLeftBabyIv;
    @BindView(R.id.right_baby_iv)
    public ImageView mRightBabyIv;
    /**
     * Both arrow buttons do the same thing: smooth-scroll to the current lesson, then report the
     * click.
     */
    @OnClick(R.id.findcurrent_left)
    void findLeftCurrent() {
        if(mRecyclerVeiw != null){
            scrollToCurrent(true);
        }
        reportFindCurrentAmp();

    }

    // scrolls so that the current lesson sits in the middle of the screen
    private void scrollToCurrent(boolean smooth) {
        // Finds the offset that centres the current row and scrolls by its difference from the
        // present offset. Example: on a 1000 px screen, a current row starting at 580 that is 280
        // wide (next row at 860) gives tempWidth = 500 - 140 = 360 and a target of 580 - 360 =
        // 220. From offset 0 that is dx = 220, leaving the row at 360..640. A target below 0 is
        // clamped to 0.
        int position = mLayoutManager.findFirstVisibleItemPosition();
        View itemView = mLayoutManager.findViewByPosition(position);
        // With no laid-out row nothing happens, which is why the first load posts this call.
        if(itemView != null){
            int currentPos = getCurrentPos();
            // currentPos + 1 looks up where the next row starts; scrollXList always has one entry
            // past the last row, so this stays in range.
            int temp = currentPos + 1;
            int left = itemView.getLeft();
            int curScroll = getScrollX(position, left);
            int curPosScroll = getScrollX(currentPos, 0);
            int curItemWidth = scrollXList.get(temp) - scrollXList.get(currentPos);
            int tempWidth = (mRealScreenWidth / 2) - (curItemWidth / 2);
            int MaxDistance = (curPosScroll - tempWidth) < 0 ? 0 : (curPosScroll - tempWidth);
            int dx = MaxDistance - curScroll;
            if (smooth) {
                mRecyclerVeiw.smoothScrollBy(dx, 0);
            } else {
                mRecyclerVeiw.scrollBy(dx, 0);
            }

        }
    }

    @OnClick(R.id.findcurrent_right)
    void findRightCurrent() {
        if (mRecyclerVeiw != null) {
            scrollToCurrent(true);
        }
        reportFindCurrentAmp();
    }

    /**
     * Reports the find-current click, with the level as ID when it is known.
     */
    private void reportFindCurrentAmp() {
        HashMap<String, Object> reportMap= new HashMap<>();
        if(mcTemplete != null &&mcTemplete.data != null &&!TextUtils.isEmpty(mcTemplete.data.lv) ){
            reportMap.put("ID", mcTemplete.data.lv);
        }
        AnalyticsTracker.getInstance().trackEvent("Restoration Click", reportMap);
    }


    /**
     * Returns the first row whose lesson is current or stopped, or the last row when none is, and
     * stores the result in mCurrentPos. Null or empty mData gives 0.
     */
    private int getCurrentPos() {
        if (mData != null) {
            for (int i = 0; i < mData.size(); ++i) {
                MultipleItem<McTemplete.RoadmapBean> bean = mData.get(i);
                if (bean.getContent().isCurrent()) {
                    mCurrentPos = i;
                    return i;
                }
                if (bean.getContent().isStop()) {
                    mCurrentPos = i;
                    return i;
                }
                if (i == mData.size() - 1) {
                    mCurrentPos = i;
                    return i;
                }
            }
            mCurrentPos = 0;
            return 0;
        }
        mCurrentPos = 0;
        return 0;
    }

    @Override
    protected NewRoadMapUI getUi() {
        return this;
    }


    @Override
    public void onRequestError() {
    }


    @BindView(R.id.top_container)
    public RelativeLayout mTopContainer;

    /**
     * Main refresh path: updates the counters, progress and buttons, rebuilds the rows (initData,
     * header, adapter, optional footer), recomputes the offsets, then decides where to scroll. A
     * null template or null data changes only the analytics properties.
     */
    @Override
    public void onRequestSuccess(McTemplete templete) {
        this.mcTemplete = templete;
        reportIdentifyAmplitude();
        converData(templete);
        if (null != templete) {
            if (templete.data != null) {
                if(templete.hasWord()){
                    mWordText.setText(templete.data.meta.metric.words);
                    mWordIcon.setImageResource(R.drawable.sicon_status_word);
                    // A counter pulses only when a previous response exists and the value changed,
                    // so the first load never animates.
                    if(mLastMcTemplate != null && mLastMcTemplate.hasWord() && !(templete.data.meta.metric.words).equals(mLastMcTemplate.data.meta.metric.words)){
                        readyShowAnim(mWordContainer);
                    }
                }
                if(templete.hasSpeak()){
                    mSpeakText.setText(templete.data.meta.metric.sentences);
                    mSpeakIcon.setImageResource(R.drawable.sicon_status_sentence);
                    if(mLastMcTemplate != null && mLastMcTemplate.hasWord() && !(templete.data.meta.metric.sentences).equals(mLastMcTemplate.data.meta.metric.sentences)){
                        readyShowAnim(mSpeakContainer);
                    }
                }

                if(templete.hasPhonics()){
                    mPhonicsTxt.setText(templete.data.meta.metric.phonics);
                    mPhonicsIcon.setImageResource(R.drawable.sicon_status_phonics);
                    if(mLastMcTemplate != null && mLastMcTemplate.hasWord() && !(templete.data.meta.metric.phonics).equals(mLastMcTemplate.data.meta.metric.phonics)){
                        readyShowAnim(mPhonicsContainer);
                    }
                }
                if(templete.hasCurCourseNum()){
                    mCurrentCourse.setText("" +templete.data.meta.status.cur );
                }
                if(templete.hasTotalCourseNum()){
                    mTotalCourse.setText("/" +templete.data.meta.status.total + "课");
                }
                if(templete.hasCurCourseNum() && templete.hasTotalCourseNum()){
                    float percent = templete.getCurCourseNum() / templete.getCurTotalNum();
                    mProgressBar.setSmoothPercent(percent, 500L);
                }
                // Buy buttons follow the server flags on every load.
                mBuyAll.setVisibility(templete.data.isBuyRoadMap() ? View.VISIBLE : View.GONE);
                mBuyOneVOne.setVisibility(templete.data.isBuy1V1() ? View.VISIBLE : View.GONE);

                initData(templete);

                addHeaderData();
                initAdapter();
                if(mcTemplete.hasRoadsign()){
                    addFootView();
                }
                // Offsets are recomputed after the rows change. The adapter's item count then
                // indexes scrollXList: with n rows, index n is the sum of all row widths and index
                // n + 1 adds the 340dp tail.
                initScrollWidth();
                mRoadmapTotalWidth = scrollXList.get(mRoadMapAdapter.getItemCount());
                // getScrollX with left 0 is the same table lookup, passed to the lower image
                // through setCalculateX.
                int calculateX = getScrollX(mRoadMapAdapter.getItemCount(), 0);
                mRoadMapBgBelow.setCalculateX(calculateX);
                // On the first load the scroll is posted until after the RecyclerView lays out,
                // since scrollToCurrent measures from a visible row.
                if(mRecyclerVeiw != null && mLastMcTemplate == null){
                    mRecyclerVeiw.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToCurrent(false);
                        }
                    });
                } else if(!TextUtils.isEmpty(mLastServerLv) && !mLastServerLv.equals(templete.data.lv)){
                    //如果切换了升级的lv那么自动滚动到当前课程
                    if(mRecyclerVeiw != null){
                        scrollToCurrent(false);
                    }
                }
                // When every lesson is done, the map jumps to the last row.
                if(isAllComplete(templete)){
                    mRecyclerVeiw.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerVeiw.scrollToPosition(mData.size() - 1);
                        }
                    });
                }
                if(templete.data.autopay && mEnableAutoShowPage){
                    mEnableAutoShowPage = false;
                }

                // Stored so the next load can compare against it.
                mLastMcTemplate = templete;
                // The bear image shows only when the map is for sale and the current lesson can be
                // paid for; findCurrent falls back to index 0 when no lesson is current.
                if(mcTemplete.data.isBuyRoadMap()){
                    McTemplete.RoadmapBean currentRoadmapItem = mcTemplete.getRoadMapData().get(findCurrent(mcTemplete));
                    mCiteBearIv.setVisibility(currentRoadmapItem.enablePay() ? View.VISIBLE : View.GONE);
                } else {
                    mCiteBearIv.setVisibility(View.GONE);
                }
                // Review shows for MC levels that are not BX levels, and only when practice is
                // enabled.
                if(mType.equals("MC") && !LvTypeUtil.isBXMC(mcTemplete.data.lv) && mcTemplete.data.practice){
                    reviewTv.setVisibility(View.VISIBLE);
                }else{
                    reviewTv.setVisibility(View.GONE);
                }
                // The listen button is for the B1 and B2 MC levels; its tag holds the audio deep
                // link that gotoAudioPlay opens.
                if(LvTypeUtil.isB1MC(mcTemplete.data.lv) || LvTypeUtil.isB2MC(mcTemplete.data.lv)){
                    mListenTv.setVisibility(View.VISIBLE);
                }else{
                    mListenTv.setVisibility(View.GONE);
                }
                mListenTv.setTag(mcTemplete.data.audiochannel);
                // Enables the level button once data has arrived.
                mLevel.setEnabled(true);
            }
        }
    }

    // accumulated left offsets of every road map item, used to sync the background scroll
    private List<Integer> scrollXList = new ArrayList<>();
    /**
     * Builds the running start offset of each row from the share of screen width its type takes:
     * 0.28 for types 2 and 4, 0.24 for type 1, 0.2 for the header type 5, minus 42dp for the row
     * at index 1, with a 340dp tail at the end. Example: on a 1000 px screen where 42dp is 100 px,
     * rows header, current, plain give [0, 200, 380, 620, 620 + 340dp].
     */
    private void initScrollWidth() {
        if(mData != null){
            scrollXList.clear();
            int total = 0;
            int width = 0;
            int mRealScreenWidth = SystemUtils.getLargerScreenSide();
            // Row 0 starts at 0; each later entry is where the next row starts.
            scrollXList.add(0);
            for (int i = 0; i < mData.size(); i++) {
                MultipleItem<McTemplete.RoadmapBean> bean = mData.get(i);
                if (bean.getItemType() == 2) {
                    width = (int) (mRealScreenWidth * 0.28f);
                    if(i == 1){
                        width -= DensityUtil.dpToPx(42);
                    }
                } else if (bean.getItemType() == 1) {
                    width = (int) (mRealScreenWidth * 0.24f);
                    if(i == 1){
                        width -= DensityUtil.dpToPx(42);
                    }
                }else if (bean.getItemType() == 5) {
                    width = (int) (mRealScreenWidth * 0.2f);
                } else if (bean.getItemType() == 4) {
                    width = (int) (mRealScreenWidth * 0.28f);
                }
                total += width;
                scrollXList.add(total);
            }

            // The extra 340dp tail is appended as the final entry.
            total += DensityUtil.dpToPx(340);
            scrollXList.add(total);
        }
    }

    /**
     * Sets user properties: Money Sign is A for a plan-A template and B otherwise, including when
     * there is no template. L1PH levels also record the buywechatclass value, or none when it is
     * empty.
     */
    private void reportIdentifyAmplitude() {
        AnalyticsTracker.getInstance().setProperty("Money Sign", (mcTemplete != null && mcTemplete.isPlanA()) ? "A" : "B");
        if(mcTemplete != null && mcTemplete.data != null && LvTypeUtil.isL1PH(mcTemplete.data.lv)){
            AnalyticsTracker.getInstance().setProperty("buywechatclass", TextUtils.isEmpty(mcTemplete.data.buywechatclass) ? "none" : mcTemplete.data.buywechatclass);
        }
    }

    protected void converData(McTemplete mcTemplete) {
    }

    /**
     * Moves the front scene by the same fraction of its width as dx is of the road map's length.
     * Example: with a 4000 px road map and a 2000 px scene, dx 100 gives 0.025 × 2000 = 50 px.
     */
    private void scrollFrontScene(float distance) {
        float percent = distance / (float)mRoadmapTotalWidth;
        int dis = (int) (percent * mRoadmapBgAdapter.mTotalWidth);
        mRoadmapBgRv.scrollBy(dis, 0);
    }

    private Object getTypeString() {
        return isLv1() && isPH() ? "L1PH1v1" : "";
    }



    /**
     * True only when the roadmap list is non-empty and every bean is completed or is a 1v1 bean; a
     * null template or empty list gives false.
     */
    public boolean isAllComplete(McTemplete mcTemplete) {
        if (mcTemplete != null && mcTemplete.hasRoadMapData()) {
            List<McTemplete.RoadmapBean> roadmapBeen = mcTemplete.getRoadMapData();
            if (!CollectionUtils.isEmpty(roadmapBeen)) {
                for (int i = 0; i < roadmapBeen.size(); i++) {
                    McTemplete.RoadmapBean roadmapBean = roadmapBeen.get(i);
                    if(!roadmapBean.isCompleted() && !roadmapBean.isOneVOne()){
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Index of the first current bean in the roadmap list, or 0 when none is current or the list
     * is empty.
     */
    public int findCurrent(McTemplete mcTemplete) {
        List<McTemplete.RoadmapBean> roadmapBeen = mcTemplete.getRoadMapData();
        if (!CollectionUtils.isEmpty(roadmapBeen)) {
            for (int i = 0; i < roadmapBeen.size(); i++) {
                McTemplete.RoadmapBean roadmapBean = roadmapBeen.get(i);
                if (roadmapBean.isCurrent()) {
                    return i;
                }

            }
            return 0;
        }
        return 0;
    }

    private boolean isMc() {
        return "MC".equals(mType);
    }

    private boolean isPH() {
        return "PH".equals(mType);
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

    /**
     * Null until a template with data has arrived.
     */
    @Override
    public McTemplete.DataBean.Branch getBranch() {
        return (mcTemplete != null && mcTemplete.data !=null) ? mcTemplete.data.branch : null;
    }

    /**
     * Opens the branch target as a deep link when the template has a branch with a non-empty
     * target; otherwise nothing happens.
     */
    @Override
    public void onClassIconClick() {
        if(mcTemplete != null && mcTemplete.hasBranch()){
            McTemplete.DataBean.Branch branch = mcTemplete.data.branch;
            if(branch != null && !TextUtils.isEmpty(branch.tgt)){
                DeepLinkRouter.open(this, branch.tgt);
            }
        }
    }
    public boolean isLv1() {
        return "Lv1".equals(mLV);
    }

    /**
     * True when the current lesson is the first after the header, at index 1 of the roadmap list;
     * false with no template or no current lesson.
     */
    public boolean isBegin() {
        if (mcTemplete != null) {
            List<McTemplete.RoadmapBean> roadmapBeen = mcTemplete.getRoadMapData();
            for (int i = 0; i < roadmapBeen.size(); i++) {
                McTemplete.RoadmapBean roadmapBean = roadmapBeen.get(i);
                if (roadmapBean.isCurrent()) {
                    return i == 1;
                }

            }
            return false;
        }
        return false;
    }

    /**
     * Hides the progress bar and status container whatever show is; only the loading container
     * follows show.
     */
    private void showOrHideStatusContainer(boolean show) {
        int visiable = show ? View.VISIBLE : View.GONE;
        if(mProgressBar != null){
            mProgressBar.setVisibility(View.GONE);
        }
        if(mStatusContainer != null){
            mStatusContainer.setVisibility(View.GONE);
        }

        if(mLoadingProgressContainer != null){
            mLoadingProgressContainer.setVisibility(visiable);
        }
    }
    /**
     * True only when all three metric counters parse as zero; a missing value or a non-number
     * gives false.
     */
    public boolean isAllZero(){
        try{
            int words = Integer.parseInt(mcTemplete.data.meta.metric.words);
            int sentencs = Integer.parseInt(mcTemplete.data.meta.metric.sentences);
            int phonics = Integer.parseInt(mcTemplete.data.meta.metric.phonics);
            return (words == 0 && sentencs == 0 && phonics == 0 );
        } catch (Exception e){
            return false;
        }
    }
    // while the detail page covers the screen, the animation is remembered in the tag and played later
    private void readyShowAnim(View view){
        if(isFragmentShow()){
            // true marks a pulse that checkAllShowAnim plays later.
            view.setTag(true);
        } else {
            showAnim(view);
            view.setTag(false);
        }
    }

    private boolean isFragmentShow() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG);
        return fragment != null && fragment.isVisible();
    }
    /**
     * Plays any pulses that readyShowAnim deferred, for all three counters.
     */
    public void checkAllShowAnim(){
        checkShowAnim( mWordContainer);
        checkShowAnim( mSpeakContainer);
        checkShowAnim( mPhonicsContainer);
    }
    private void checkShowAnim(final View view){
        final Object showWord = view.getTag();
        // A pending pulse starts 500 ms later, and the flag is cleared at once so repeated calls
        // do not replay it.
        if(showWord != null && (boolean)showWord){
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnim(view);
                }
            },500);
            view.setTag(false);
        }
    }

    /**
     * Grows the view to 1.5 times its size around its centre over 500 ms, once; the same instance
     * serves all three counters.
     */
    private void showAnim(View view) {
        if(scaleAnimation == null){
            scaleAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            scaleAnimation.setRepeatCount(0);
            scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        view.startAnimation(scaleAnimation);
    }

    /**
     * pos is an adapter position used directly as a roadmap index, which works because both lists
     * hold the header at index 0. Completed or current lessons open the purchase page when payable
     * and the detail page otherwise; locked lessons show a toast, and any other state does
     * nothing.
     */
    @Override
    public void doOnItemClick(int pos) {
        if (mcTemplete != null) {
            if (mcTemplete.data != null) {
                if(mcTemplete.hasRoadMapData()){
                    McTemplete.RoadmapBean bean = mcTemplete.getRoadMapData().get(pos);
                    if (bean.isCompleted() ) {
                        if(bean.enablePay()){
                            BuyUtil.goPurchaseRoadMap(this, bean._id, mType, mcTemplete.data.plan, mcTemplete.data.lv,isLv1(),"lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s");
                        } else {
                            goToMcPhonicsPage(bean, pos);
                        }
                    }  else   if (bean.isCurrent()) {
                        if(bean.enablePay()){
                            BuyUtil.goPurchaseRoadMap(this, bean._id, mType, mcTemplete.data.plan, mcTemplete.data.lv,isLv1(),"lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s");
                        } else {
                            goToMcPhonicsPage(bean, pos);
                        }
                    } else if(bean.isLocked()){
                        SystemMsgService.show(getString(R.string.lock_click_toast));
                    }
                }
            }
        }
    }
    @Override
    public boolean isPHInCallBack(){
        return isPH();
    }


    /**
     * Opens the lesson detail fragment with the full template, the lesson and its id. The flag is
     * true only for Lv1 PH lessons after the first one. While this fragment is visible, counter
     * pulses are deferred (see isFragmentShow).
     */
    private void goToMcPhonicsPage(McTemplete.RoadmapBean mcTemplate, int index) {
        Fragment fragment = MCPhonicsDetailFragment.instantiate(this, MCPhonicsDetailFragment.FRAGMENT_TAG);
        Bundle args = new Bundle();
        args.putSerializable("mcteplete", mcTemplete);
        args.putString("id", mcTemplate._id);
        args.putSerializable("modle_bean", mcTemplate);
        args.putString("type", mType);
        args.putBoolean("flag", isLv1() && isPH() ? index > FIRST_ROADMAP_POS: false);
        if (fragment.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.clear();
                arguments.putAll(args);
            }
        } else {
            fragment.setArguments(args);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();


        if(!fragment.isAdded()){
            fragmentTransaction.add(R.id.new_roadmap_root, fragment, MCPhonicsDetailFragment.FRAGMENT_TAG);
            fragmentTransaction.addToBackStack(MCPhonicsDetailFragment.FRAGMENT_TAG);
        } else {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Logs a purchase view, then opens the purchase web page in landscape. The URL takes the baby
     * id, level, lesson id and plan in that order; an empty lesson shows as none in analytics but
     * stays empty in the URL.
     */
    public void goPurchaseRoadMap(String lesson, String type, String plan, String lv) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("Item_id", TextUtils.isEmpty(lesson) ? "none" : lesson);
        if(isLv1()){
            maps.put("Type", "MC".equals(type) ? "MC" : "Phonics");
        } else {
            maps.put("Type", lv);
        }
        maps.put("AB Test", plan);
        AnalyticsTracker.getInstance().trackEvent("Item Purchase View", maps);
        String curBabyId = UserInfoManager.getInstance().getChosenBabyId();
        Intent intent = new Intent(this, InternalWebActivity.class);
        String format = String.format(WebUrls.baseUrl + "lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s", curBabyId, lv, lesson, plan);
        intent.putExtra("key_url", format);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_close_white);
        intent.putExtra("KEY_SHOW_SUSPENSION_TOP_MARGIN", DensityUtil.dpToPx(0));
        intent.putExtra("KEY PLAN", plan);
        intent.putExtra("KEY_LANDSCAPE", true);
        if(isLv1()){
            intent.putExtra("LESSON TYPE", mType);
        } else {
            intent.putExtra("LESSON TYPE", lv);
        }
        startActivity(intent);
    }






    /**
     * Status bar height in px from the system dimension, or -1 when the resource is not found.
     */
    private int getStatusBarHeight() {
        int result = -1;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stops the adapter's animations and unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mRoadMapAdapter != null){
            mRoadMapAdapter.cancelAnim();
        }
        if(mCompletedPurchasedReceiver != null){
            unregisterReceiver(mCompletedPurchasedReceiver);
        }
    }

    /**
     * Back is ignored within 600 ms of creation. Otherwise a 4150 event is posted, which this
     * activity's own observer turns into dismissing the guide view, before the normal Back
     * handling.
     */
    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis() - mCreateTime;
        if(time> 600){
            RxBus.getInstance().post(new SourceEvent(4150));
            super.onBackPressed();
        }
    }

    /**
     * Registered in onCreate for completed purchases and paired with unregisterReceiver in
     * onDestroy.
     */
    private void registerPurchasedReceiver() {
        mCompletedPurchasedReceiver = new CompletePurchasedReceiver(this);
        IntentFilter purchaseFilter = new IntentFilter();
        purchaseFilter.addAction(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED);
        registerReceiver(mCompletedPurchasedReceiver, purchaseFilter);
    }

    private CompletePurchasedReceiver mCompletedPurchasedReceiver;
    /**
     * After a purchase whose SKU allows referral sharing, shows the share fragment with a referral
     * URL built from the user id and order id. An IllegalStateException from the fragment
     * transaction is logged and not rethrown.
     */
    @Override
    public void onReceivedSuccessPayResult(SkuBridge skuBridge, String orderId) {
        try {
            if (skuBridge != null && skuBridge.canShareLessonReferral) {
                UserInfoManager am = UserInfoManager.getInstance();
                String shareUrl = String.format(WebUrls.baseUrl + "lesson-referral.html?uid=%s&oid=%s", am.getUserId(), orderId);
                PurchaseShareFragment fragment = PurchaseShareFragment.findOrCreateFragment(getSupportFragmentManager());
                String wechatMomentTitle = "「乐学星」提醒：您有一个¥18.88的福袋待领取";
                String wechatSessionTitle = "宝贝英语启蒙课程，手慢无";
                fragment.setData(shareUrl, "", wechatMomentTitle, wechatSessionTitle, "", 0, "", "", "Present Share");
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (!fragment.isAdded()) {
                    fragmentTransaction.add(R.id.new_roadmap_root, fragment, PurchaseShareFragment.FRAGMENT_TAG);
                    fragmentTransaction.addToBackStack(PurchaseShareFragment.FRAGMENT_TAG);
                } else {
                    fragmentTransaction.show(fragment);
                }
                fragmentTransaction.commitAllowingStateLoss();
                Map<String, Object> maps = new HashMap<>();
                maps.put("Type", "item Purchase");
                AnalyticsTracker.getInstance().trackEvent("Present Share Dialoge", maps);

            }
        } catch (IllegalStateException ise){
            CrashReporter.logException(ise);
        }
    }

    /**
     * After an order is created, shows a VIP group popup whose button opens the VIP intro page,
     * and logs the item id.
     */
    @Override
    public void onReceivedSuccessCreateOrder(String itemid) {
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

        Map<String, Object> maps = new HashMap<>();
        maps.put("Type", "VIPClass");
        maps.put("Itemid", itemid);
        AnalyticsTracker.getInstance().trackEvent("Tips Dialog", maps);

    }

    private void goVipIntro() {
        Intent intent = new Intent(this, InterwebLandscapeActivity.class);
        intent.putExtra("key_url",  WebUrls.baseUrl + "vip-intro.html");
        intent.putExtra("KEY_LANDSCAPE", true);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        startActivity(intent);
        AnalyticsTracker.getInstance().trackEvent("VIPClass Join Page");

    }

    /**
     * Opens the review fragment for the current level and type only when a level is known, then
     * calls testReward in every case that passes the fast-click check.
     */
    @OnClick(R.id.review_tv)
    void goReview(){
        if(mClickManager.isFastClick()){
            return;
        }
        if(mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.lv)){
            Fragment fragment = ReviewFragment.instantiate(this, ReviewFragment.FRAGMENT_TAG);
            Bundle args = new Bundle();
            args.putString("lv", mcTemplete.data.lv);
            args.putString("typ", mType);
            if (fragment.isAdded()) {
                Bundle arguments = fragment.getArguments();
                if (arguments != null) {
                    arguments.clear();
                    arguments.putAll(args);
                }
            } else {
                fragment.setArguments(args);
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if(!fragment.isAdded()){
                fragmentTransaction.add(R.id.new_roadmap_root, fragment, ReviewFragment.FRAGMENT_TAG);
                fragmentTransaction.addToBackStack(ReviewFragment.FRAGMENT_TAG);
            } else {
                fragmentTransaction.show(fragment);
            }
            fragmentTransaction.commitAllowingStateLoss();

            Map<String, Object> evenMap = new HashMap<>();
            evenMap.put("ID", mcTemplete.data.lv);
            AnalyticsTracker.getInstance().trackEvent("Review View", evenMap);
        }
        testReward();
    }

    private void testReward() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
    /**
     * Only lesson rows (types 1 and 2) react, with a guard against fast taps; any exception, such
     * as an out-of-range position, is swallowed.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
       try {
           List<MultipleItem<McTemplete.RoadmapBean>> data = adapter.getData();
           MultipleItem<McTemplete.RoadmapBean> bean = data.get(position);
           if(bean.getItemType() == 2 || bean.getItemType() == 1){
               if(mClickManager.isFastClick()){
                   return;
               }
               doOnItemClick(position);
           }

       } catch (Exception e){

       }
    }

    /**
     * Opens the audio deep link stored in the listen button's tag, appending from=roadmap with an
     * ampersand; nothing happens when no link has been set.
     */
    @OnClick(R.id.listen_tv)
    public void gotoAudioPlay(){
        if(mClickManager.isFastClick()){
            return;
        }
        String url = (String) mListenTv.getTag();
        if(!TextUtils.isEmpty(url)){
            DeepLinkRouter.open(this, url + "&from=roadmap");
            reportListen();
        }
    }

    /**
     * Reports the listen click with a fixed type value.
     */
    private void reportListen() {
        Map<String, Object> maps = new HashMap<>();
        maps.put("Type", "B1MC");
        AnalyticsTracker.getInstance().trackEvent("Listen Roadmap Click",maps);
    }
}
