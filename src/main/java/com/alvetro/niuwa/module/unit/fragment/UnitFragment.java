/*
 * Shows one learning unit: a header with titles, progress and a share button, a strip of day tabs,
 * and a child CourseFragment for the selected course. Unit data is requested from UnitPresenter
 * when the fragment's transition animation ends, and it comes back through onRequestDataSuccess.
 * That method keeps the previous template, resizes the tab adapter, jumps to the course index the
 * server chose and rebuilds the child fragment through switchCourse. Tab selection, UnitEvent bus
 * messages, the course report broadcast and share callbacks all feed refreshes or report flows. A
 * per-course completion snapshot taken before each refresh is how the code spots a course that has
 * just been completed and opens its report automatically.
 */
package com.alvetro.niuwa.module.unit.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.widget.viewpagerindicator.IndicatorPagerAdapter;
import com.alvetro.niuwa.common.widget.viewpagerindicator.TitlePageIndicator;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.http.entity.WeiKeEntity;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.RecommendCoursePopTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.course.main.CourseActivity;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.alvetro.niuwa.module.course.main.fragment.CourseShareOptionsFragment;
import com.alvetro.niuwa.module.course.main.fragment.UnitShareFragment;
import com.alvetro.niuwa.module.course.main.fragment.WeiKeShareFragment;
import com.alvetro.niuwa.module.course.main.lisetners.ShareDialogListener;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.login.LoginActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.unit.presenter.UnitPresenter;
import com.alvetro.niuwa.module.unit.presenter.UnitView;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.receivers.SendCourseReportReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.dialog.RecommendCourseDialog;
import com.alvetro.niuwa.dialog.StandPopup;
import com.alvetro.niuwa.watchers.HomeKeyWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Serves as UnitPresenter's view, the listener for the day-tab pager, the click target for the
 * header and the bind popup, and the callback for share dialogs and the course report broadcast.
 * Each of these entry points reads or replaces mUnitDataTemplate and the child course fragment.
 */
public class UnitFragment extends BaseFragment

        implements ViewPager.OnPageChangeListener,

        View.OnClickListener,

        StandPopup.ButtonClickListener,

        ShareDialogListener,

        ShareSuccessListener,

        UnitView,

        SendCourseReportReceiver.CourseReportCallback {

    /**
     * The same key is used in two different bundles. In the fragment arguments it holds a
     * serializable BabyIntiationTemplete.Units. In the saved instance state it holds the
     * parcelable UnitDataTemplate.
     */
    public final static String KEY_UNIT_OBJ = "UNIT_OBJ";

    /**
     * The canonical class name serves as a fragment tag, so callers can look this fragment up in a
     * FragmentManager.
     */
    public final static String FRAGMENT_TAG = UnitFragment.class.getCanonicalName();

    private final static String TAG = UnitFragment.class.getSimpleName();

    /**
     * Set in onViewCreated from the chosen baby in UserInfoManager, and passed to every presenter
     * request.
     */
    String babyId;

    /**
     * Taken from mUnitObj in onViewCreated. It stays null when the fragment was created without
     * arguments.
     */
    String unitId;

    /**
     * The current course of the argument unit, used as the course id for requestUnitData and
     * refreshUnitDataAfterCourseReport. It is not updated when the user switches tabs.
     */
    String courseId;

    /**
     * Created and registered in registerReceiver, and unregistered in onDestroy. Its only job here
     * is to close the share dialog when the home key is pressed.
     */
    private HomeKeyWatcher homeKeyWatcher;

    /**
     * 标识是否跳转至未完成的子课程内容
     */
    boolean mJumpInfoSubCourseContent = false;

    /**
     * Registered on the activity in onCreate and removed in onDestroy, so its callback
     * sendCourseReportSuccess can arrive at any time while the fragment exists.
     */
    private SendCourseReportReceiver mSendCourseReportReceiver;

    /**
     * 标识是否正在加载数据
     */
    private final AtomicBoolean isInflating = new AtomicBoolean(false);

    /**
     * Unit模型对象
     */
    private UnitDataTemplate mUnitDataTemplate;

    /**
     * 分享按钮
     */
    private TextView mShare;

    /**
     * Title
     */
    private TextView mUnitTitle, mUnitDesc, mDoneUsers, mCourseProgress, mCourseTitle, mCourseChineseTitle;

    /**
     * viewPager Indicator
     */
    private TitlePageIndicator mDaysIndicator;

    /**
     * Course 容器
     */
    private FrameLayout mCourseContainer;

    /**
     * ViewPager
     */
    private ViewPager mFakeVp;

    /**
     * Adapter
     */
    private FakeVPAdapter mFakeVPAdapter;

    /**
     * 上一次的Unit模型
     */
    private UnitDataTemplate mLastUnitTemplete;

    /**
     * 服务端返回的当前课程位置
     */
    private int mCurServerIndex;

    /**
     * 当前在Indicator上的位置
     */
    private int mCurIndicatorIndex;

    /**
     * Replaced by a fresh instance on every switchCourse call. Its getLastSubCourseIndex is read
     * before the replacement, so the sub-course position survives a data refresh.
     */
    private CourseFragment mCourseFragment;

    /**
     * Stays null until onRecommendCourseSuccess delivers it. Until then, showRecommendPop and
     * getContinueStudyDialog do nothing.
     */
    private RecommendCoursePopTemplete mRecommendCoursePopTemplete;

    /**
     * Built lazily by getContinueStudyDialog, using the target and uuid the template held at that
     * first call.
     */
    private RecommendCourseDialog mConinueStudyPop;

    /**
     * Built once, on the first showWeChatBindDialog call, and reused for every later show.
     */
    private StandPopup mBindWeChatPopDialog;

    /**
     * Obtained once through WxUnlockDlg.findOrCreateFragment. Its course data is set only at that
     * first creation.
     */
    private WxUnlockDlg mUnBindDescPopDialog;

    /**
     * Read from the arguments in onCreate. It supplies unitId, courseId and the initial unit type,
     * and its relay flag controls how exitUnit leaves.
     */
    private BabyIntiationTemplete.Units mUnitObj;

    /**
     * Guards addCourseFinishWatcher, so the presenter can call it repeatedly without creating
     * duplicate UnitEvent subscriptions.
     */
    private boolean isAddCourseFinishWatcher;

    /**
     * Becomes true once unlockWeChatCourse has triggered a refresh. After that,
     * showWetChatUnBindDescPop shows the description only when the presenter passes showDesc as
     * true.
     */
    private boolean hasRefresh;

    /**
     * A Handler created with no arguments is bound to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * Kept from onCreateView so that onResume can reset its background.
     */
    private View mRootView;

    /**
     * 记录名当前点击的类型
     * courseShare
     * reportShare
     */
    private int mCurClickId;

    /**
     * Returns true only when the pager is on the last tab and the last sub-course of the last
     * course reports itself completed. Any exception, such as no template yet or an empty courses
     * or subs list, leaves the result false. Example: with 3 courses on tab 2 and 4 subs in course
     * 2, it returns subs.get(3).isCompleted().
     */
    public boolean isUnitCompleted() {

        boolean ret = false;

        try {

            if (isOnLastDay()) {

                // Because isOnLastDay held, this index equals the current pager item.
                final int lastCourseIndex = mUnitDataTemplate.data.courses.size() - 1;

                UnitDataTemplate.CourseData course = mUnitDataTemplate.data.courses.get(lastCourseIndex);

                ArrayList<UnitDataTemplate.SubData> subs = course.subs;

                int lastSubIndex = subs.size() - 1;

                UnitDataTemplate.SubData subCourse = subs.get(lastSubIndex);

                ret = subCourse.isCompleted();
            }

        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Holds one course's completion state from the data seen before the latest refresh. It is
     * compared with new server data to detect courses that have just been finished.
     */
    static class CourseFinishState {

        boolean completed;

        /**
         * Maps a sub-course position to its completed flag at snapshot time.
         */
        SparseArray<Boolean> subCompleted = new SparseArray<>();
    }

    /**
     * Maps a course position to its CourseFinishState. generateCourseState rebuilds it.
     * switchCourse reads it before the rebuild, so it still reflects the previous data when the
     * comparison happens.
     */
    SparseArray<CourseFinishState> mCourseFinishState = new SparseArray<>();

    private UnitPresenter mUnitPresenter;

    private DelayRunnable mDelayRunnable;

    /**
     * The presenter is created first because every later callback and request goes through it. The
     * receivers are registered here so that their lifetime matches the unregister call in
     * onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mUnitPresenter = new UnitPresenter(this);

        Bundle bundle = getArguments();

        if (bundle != null) {

            // Without arguments mUnitObj stays null. unitId and courseId then become null, and
            // exitUnit would dereference null.
            mUnitObj = (BabyIntiationTemplete.Units) bundle.getSerializable(KEY_UNIT_OBJ);

        }

        registerReceiver();

    }

    /**
     * Listens for the course report action through a receiver registered on the host activity.
     * This needs getActivity to be non-null, which holds from onCreate onward.
     */
    private void registerReceiver() {

        mSendCourseReportReceiver = new SendCourseReportReceiver(this);

        IntentFilter filter = new IntentFilter();

        filter.addAction(SendCourseReportReceiver.ACTION_SEND_COURSE_REPORT);

        getActivity().registerReceiver(mSendCourseReportReceiver, filter);

        homeKeyWatcher = new HomeKeyWatcher(getContext());

        homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {

            @Override

            public void onHomePressed() {

                // Pressing home closes any share dialog without animation, so it is not left open
                // when the app returns.
                ShareDialogFragment.dismissNoAnim(getFragmentManager());

            }

            @Override

            public void onHomeLongPressed() {

            }

        });

        homeKeyWatcher.register();

    }

    /**
     * Each listener is unregistered only if it was created, because registerReceiver could have
     * failed part way through.
     */
    private void unRegisterReceiver() {

        if (mSendCourseReportReceiver != null) {

            getActivity().unregisterReceiver(mSendCourseReportReceiver);

        }

        if (homeKeyWatcher != null) {

            homeKeyWatcher.unregister();

        }
    }

    /**
     * Subscribes once to UnitEvent messages on the bus and dispatches on the event's unitType
     * code. The subscription is added to the base fragment's subscription container, and the
     * boolean flag prevents a second subscription.
     */
    @Override

    public void addCourseFinishWatcher() {

        if (!isAddCourseFinishWatcher) {

            getSubscriptions().add(RxBus.getInstance().toObservable(UnitEvent.class).subscribe(new rx.functions.Action1<Object>() {

                @Override

                public void call(Object o) {

                    // The observable is typed to UnitEvent, so this cast holds for every item
                    // delivered here.
                    UnitEvent courseEvent = (UnitEvent) o;

                    switch (courseEvent.unitType) {

                        // Event type 4114 carries fresh unit data. It is handled as a normal data
                        // success, then a lesson view is reported, then a sub-lesson completion is
                        // logged for the server's current course.
                        case 4114:

                            onRequestDataSuccess(courseEvent.getUnitData());

                            // No view is reported when switchCourse decided to jump into an
                            // unfinished sub-course.
                            if (!mJumpInfoSubCourseContent) {

                                report(mCurIndicatorIndex);

                            }

                            if (courseEvent.getUnitData() != null && courseEvent.getUnitData().data != null) {

                                // An out-of-range courseindex throws inside the try below. course
                                // then stays null and the completion report is skipped.
                                int index = courseEvent.getUnitData().data.courseindex;

                                UnitDataTemplate.CourseData course = null;

                                try {

                                    course = courseEvent.getUnitData().data.courses.get(index);

                                } catch (Exception e) {

                                }

                                if (course != null) {

                                    fetchCourseInfoAndReport(course, courseEvent.getSubTaskId(), index);
                                }

                            }

                            break;

                        // Event type 4116 only reports a lesson view for the selected tab.
                        case 4116:

                            report(mCurIndicatorIndex);

                            break;

                        // Event type 4128 acts only once after an automatic report flow set
                        // mIsAutoCourseReport. The recommendation pop appears on the last tab, or
                        // when the next course is locked or unavailable, and the flag is cleared
                        // whether or not the pop was shown.
                        case 4128:

                            if (mIsAutoCourseReport) {

                                if (isOnLastDay()) {

                                    showRecommendPop();

                                } else if (isNextCourseLocked()) {

                                    showRecommendPop();

                                }

                                mIsAutoCourseReport = false;

                            }

                            break;

                        // Event type 4130 triggers refreshUnitUnlockSuccess.
                        case 4130:

                            refreshUnitUnlockSuccess();

                            break;

                    }
                }

            }, new rx.functions.Action1<Throwable>() {

                // Errors from the bus are ignored here.
                @Override

                public void call(Throwable throwable) {

                }

            }));

            isAddCourseFinishWatcher = true;

        }

    }

    /**
     * Re-requests unit data for the course under the selected tab, but only for roadmap units.
     * mUnitDataTemplate must already be loaded, because it is dereferenced before any check.
     */
    public void refreshUnitUnlockSuccess() {

        if (mUnitDataTemplate.data.isRoadMap()) {

            UnitDataTemplate.CourseData course = mUnitDataTemplate.data.courses.get(mCurIndicatorIndex);

            if (mUnitPresenter != null && course != null) {

                mUnitPresenter.refreshUnitData(babyId, unitId, course._id, false, false, false);
            }

        }

    }

    /**
     * Fills the dialog from the recommendation template each time it is shown. Continue opens the
     * template's deep link when one is present, closes the dialog and leaves the unit.
     */
    private void showRecommendPop() {

        if (mRecommendCoursePopTemplete != null && mRecommendCoursePopTemplete.data != null && getContinueStudyDialog() != null) {
            /** 展示图片 **/
            getContinueStudyDialog().loadCenterIcon(mRecommendCoursePopTemplete.data.img);
            /** 展示文本 **/
            getContinueStudyDialog().setChineseText(mRecommendCoursePopTemplete.data.text);
            /** 设置button */
            getContinueStudyDialog().setButtonText(mRecommendCoursePopTemplete.data.button);

            getContinueStudyDialog().setClickListener(new RecommendCourseDialog.ContinueListener() {

                @Override

                public void onContinue() {

                    // The target is read when the button is pressed, so a template that arrived
                    // later is still honoured here.
                    String target = mRecommendCoursePopTemplete.data.target;

                    if (!TextUtils.isEmpty(target)) {

                        DeepLinkRouter.open(getActivity(), target);

                    }

                    getContinueStudyDialog().dismiss();

                    exitUnit();

                }

            });

            getContinueStudyDialog().show();

        }

    }

    /**
     * Looks at the course found by getNextCourseIndex, which is the first course flagged current,
     * or otherwise the tab after the current one. A missing index or any exception yields false.
     */
    private boolean isNextCourseLocked() {
        boolean ret = false;

        try {

            UnitDataTemplate.CourseData courseData = mUnitDataTemplate.data.courses.get(getNextCourseIndex());

            boolean locked = courseData.isLocked();

            boolean unAvailable = courseData.isUnAvailable();

            if (locked || unAvailable) {
                ret = true;
            }

        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Checks the course one tab after the selected one. On the last tab the lookup throws and the
     * answer is false.
     */
    private boolean isCurrentNextItemCourseCompleted() {

        boolean ret = false;

        try {

            UnitDataTemplate.CourseData courseData = mUnitDataTemplate.data.courses.get(getCurrentItem() + 1);

            ret = courseData.isCompleted();

        } catch (Exception e) {

        }

        return ret;

    }

    /**
     * Returns null when no recommendation template is loaded, because reading its data throws and
     * the catch leaves dialog null. Callers check for null before using it.
     */
    private RecommendCourseDialog getContinueStudyDialog() {

        RecommendCourseDialog dialog = null;

        try {

            if (mConinueStudyPop == null) {
                mConinueStudyPop = new RecommendCourseDialog(getActivity(), mRecommendCoursePopTemplete.data.target, mRecommendCoursePopTemplete.data.uuid);
                mConinueStudyPop.setCancelable(true);
                mConinueStudyPop.setDismissible(true);
            }

            dialog = mConinueStudyPop;

        } catch (Exception e) {

        }

        return dialog;

    }

    @Override

    public void onDestroyView() {

        super.onDestroyView();

    }

    /**
     * Receivers are unregistered here rather than in onDestroyView, matching registration in
     * onCreate, so they outlive view recreation.
     */
    @Override

    public void onDestroy() {

        super.onDestroy();

        unRegisterReceiver();

    }

    /**
     * Saves the latest server template so a recreated fragment can show the same unit.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (outState != null) {

            outState.putParcelable(KEY_UNIT_OBJ, mUnitDataTemplate);

        }

    }

    /**
     * A restored template counts as the previous data, so the next onRequestDataSuccess stores it
     * as mLastUnitTemplete instead of the new data.
     */
    @Override

    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {

            mUnitDataTemplate = savedInstanceState.getParcelable(KEY_UNIT_OBJ);

        }

    }

    @Nullable

    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is kept for onResume. No parent is passed to inflate.
        mRootView = inflater.inflate(R.layout.unit_layout, null);

        return mRootView;

    }

    @Override

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The views must exist before any data arrives, because onRequestDataSuccess writes to
        // them directly.
        initUIComponent(view);

        babyId = UserInfoManager.getInstance().getChosenBabyId();

        // The ids used by later presenter requests are fixed here from the arguments.
        unitId = mUnitObj == null ? null : mUnitObj._id;

        courseId = mUnitObj != null && mUnitObj.curcourse != null ? mUnitObj.curcourse._id : null;

        // Only one DelayRunnable is made, so that onActivityResult always posts the same instance.
        if (mDelayRunnable == null) {

            mDelayRunnable = new DelayRunnable(this);
        }

    }

    /**
     * Opens the weike share dialog only when the course at this index is locked and its weike is
     * unavailable. A missing weike or a bad index throws inside the try and shows nothing.
     */
    private void showWeiKeDialog(int currentIndex) {

        try {
            UnitDataTemplate.CourseData courseData = mUnitDataTemplate.data.courses.get(currentIndex);
            if (courseData.weike.isUnAvailable() && courseData.isLocked()) {

                showCourseShareDialog();

            }
        } catch (Exception e) {

        }


    }

    @Override

    public void onResume() {

        super.onResume();

        if (mRootView != null) {
            // The background is reset on every resume.
            mRootView.setBackgroundResource(R.drawable.top_bar);
        }

    }

    /**
     * Set before an automatic report flow and consumed by bus event 4128, which then decides
     * whether to show the recommendation pop.
     */
    private boolean mIsAutoCourseReport;

    /**
     * After the unlock description dialog closes, this refreshes the selected tab's course when it
     * can be unlocked through WeChat. It requires at least one earlier data load. hasRefresh is
     * set so that later description pops are shown only on explicit request. isFromClick is passed
     * on to tell the presenter whether the user confirmed.
     */
    private void unlockWeChatCourse(boolean isFromClick) {

        if (mLastUnitTemplete != null && mLastUnitTemplete.data != null && mUnitDataTemplate.data.hasCourse()) {

            UnitDataTemplate.CourseData courseData = mUnitDataTemplate.data.courses.get(mCurIndicatorIndex);

            if (courseData.isWeiChatUnlockCourse() || courseData.wechatget) {

                hasRefresh = true;

                mUnitPresenter.refreshUnitData(UserInfoManager.getInstance().getChosenBabyId(), unitId, courseData._id, false, true, isFromClick);

            }

        }

    }

    /**
     * Finds the header views and wires the tab indicator to a placeholder pager. The title views
     * must be looked up before updateVisibilityAccordingToType, which touches them.
     */
    private void initUIComponent(View parentView) {

        parentView.findViewById(R.id.top_back).setOnClickListener(this);

        mUnitDesc = (TextView) parentView.findViewById(R.id.unit_desc);

        mUnitDesc.setOnClickListener(this);

        mUnitTitle = (TextView) parentView.findViewById(R.id.unit_title);

        mDoneUsers = (TextView) parentView.findViewById(R.id.done_users);

        mCourseProgress = (TextView) parentView.findViewById(R.id.progress);

        mShare = (TextView) parentView.findViewById(R.id.share_tv);

        mShare.setVisibility(View.GONE);

        mShare.setOnClickListener(this);

        mDaysIndicator = (TitlePageIndicator) parentView.findViewById(R.id.days_indicator);

        mDaysIndicator.setTextColor(getResources().getColor(R.color.color_default_gray));
        mDaysIndicator.setSelectedColor(getResources().getColor(R.color.color_green));
        mDaysIndicator.setFooterLineHeight(0);
        // The selection underline is 2dp high and has no base line beneath it, since the footer
        // line height is 0.
        mDaysIndicator.setFooterIndicatorHeight(DensityUtil.dpToPx(2.0F));
        mDaysIndicator.setFooterColor(getResources().getColor(R.color.color_green));

        mCourseTitle = (TextView) parentView.findViewById(R.id.course_title);

        mCourseChineseTitle = (TextView) parentView.findViewById(R.id.course_title_chinese);

        // Applies the argument's unit type right away, so the layout is correct before the first
        // server response.
        if (mUnitObj != null && mUnitObj.typ != null) {

            updateVisibilityAccordingToType(mUnitObj.typ);
        }


        mFakeVp = (ViewPager) parentView.findViewById(R.id.fake_vp);

        mFakeVp.addOnPageChangeListener(this);

        mFakeVPAdapter = new FakeVPAdapter(getActivity());

        mFakeVp.setAdapter(mFakeVPAdapter);

        // Swiping is turned off on the indicator. Tab changes come from taps or from
        // setCurrentItem.
        mDaysIndicator.setScrollEnable(false);

        mDaysIndicator.setViewPager(mFakeVp);

        // On first creation mCourseFragment is null, so this commits an empty transaction.
        addOrReplaceSubCourse();

    }

    /**
     * Hooks the transition animation so that unit data is requested only after the animation
     * finishes, which keeps network work off the transition. If neither super nor nextAnim yields
     * an animation, this path makes no request. The enter flag is not checked, so the listener is
     * attached to both entering and exiting transitions.
     */
    @Override

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        if (isAdded()) {

            if (anim == null && nextAnim != 0) {

                try {

                    // A missing animation resource is ignored. anim stays null, and no request is
                    // scheduled from here.
                    anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

                } catch (Resources.NotFoundException e) {

                }
            }

            if (anim != null) {

                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override

                    public void onAnimationStart(Animation animation) {

                    }

                    @Override

                    public void onAnimationEnd(Animation animation) {

                        mUnitPresenter.requestUnitData(babyId, unitId, courseId);

                    }

                    @Override

                    public void onAnimationRepeat(Animation animation) {

                    }

                });

            }
        }

        return anim;

    }

    /**
     * Puts the current course fragment into the container. commitAllowingStateLoss lets this run
     * even after state has been saved, and any exception, for example when the fragment is
     * detached, is swallowed.
     */
    private void addOrReplaceSubCourse() {

        try {

            FragmentManager fm = getChildFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();

            if (mCourseFragment != null) {

                ft.replace(R.id.unit_course_container, mCourseFragment, CourseFragment.FRAGMENT_TAG);

            }

            ft.commitAllowingStateLoss();

        } catch (Exception e) {

        }

    }

    @Override

    public void onDetach() {

        super.onDetach();
    }

    /**
     * Compares case-insensitively. For roadmap it shows the day tabs and the unit title and
     * description and hides the single-course titles. For single it does the reverse. Any other
     * value leaves visibility unchanged. INVISIBLE keeps the layout space, so the header height
     * does not jump.
     */
    private void updateVisibilityAccordingToType(String type) {

        if (type.toLowerCase().equals("roadmap")) {

            mCourseTitle.setVisibility(View.INVISIBLE);

            mCourseChineseTitle.setVisibility(View.INVISIBLE);

            mDaysIndicator.setVisibility(View.VISIBLE);

            mUnitTitle.setVisibility(View.VISIBLE);

            mUnitDesc.setVisibility(View.VISIBLE);

        } else if (type.toLowerCase().equals("single")) {

            mCourseTitle.setVisibility(View.VISIBLE);

            mCourseChineseTitle.setVisibility(View.VISIBLE);

            mDaysIndicator.setVisibility(View.INVISIBLE);

            mUnitTitle.setVisibility(View.INVISIBLE);

            mUnitDesc.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * A single unit shows its first course's English and Chinese titles. The unit title is always
     * the title and the Chinese title joined by one space.
     */
    private void updateTitle(UnitDataTemplate unitDataTemp) {

        if (unitDataTemp.data.typ.toLowerCase().equals("single")) {

            if (unitDataTemp.data.courses != null && unitDataTemp.data.courses.size() >= 1) {

                mCourseTitle.setText(unitDataTemp.data.courses.get(0).ttl);

                mCourseChineseTitle.setText(unitDataTemp.data.courses.get(0).cttl);

            }

        }

        mUnitTitle.setText(unitDataTemp.data.title + " " + unitDataTemp.data.ctitle);

    }

    @Override

    public void onClick(View v) {

        // Each case handles one clickable header view registered in initUIComponent.
        final int id = v.getId();

        switch (id) {

            case R.id.share_tv:

                // The label stays empty unless the pager is on the last tab and the host is one of
                // the three listed activities.
                String shareText = "";

                if (isOnLastDay()) {

                    if (getActivity() instanceof MainActivity) {

                        if (mUnitDataTemplate != null && mUnitDataTemplate.data != null) {

                            // Single units share a course report. A completed roadmap unit shares
                            // the unit report. Anything else falls back to the course report.
                            if (mUnitDataTemplate.data.isSingle()) {

                                shareText = "分享课程报告";

                            } else if (isUnitCompleted() && !mUnitDataTemplate.data.isSingle()) {

                                shareText = "分享单元报告";

                            } else {

                                shareText = "分享课程报告";

                            }

                        }

                    } else if (getActivity() instanceof CourseActivity) {

                        shareText = "分享课程报告";

                    } else if (getActivity() instanceof CoursePeekerActivity) {

                        shareText = "分享课程报告";

                    }

                }

                // Single units skip the options sheet and go straight to the report flow. In that
                // case the unit-report choice is true only when the label above says unit report.
                boolean courseShare = getShowCourseShare();

                if (!courseShare) {

                    boolean unitShareReport = "分享单元报告".equalsIgnoreCase(shareText);

                    mCurClickId = R.id.share_course_report;

                    handleUnLoginAndNoBabyThenShareCourseReport(unitShareReport);

                } else {

                    // For roadmap units, a sheet offers either the course share or the report
                    // share. setArguments cannot be called on a fragment that is already active,
                    // so an added sheet has its existing argument bundle rewritten instead.
                    CourseShareOptionsFragment courseShareOptionsFragment = CourseShareOptionsFragment.findOrCreateFragment(getFragmentManager());

                    Bundle bundle = new Bundle();

                    bundle.putBoolean("COURSE_SHARE", courseShare);

                    if (courseShareOptionsFragment.isAdded()) {

                        Bundle args = courseShareOptionsFragment.getArguments();

                        if (args != null) {

                            args.clear();

                            args.putAll(bundle);

                        }

                    } else {
                        courseShareOptionsFragment.setArguments(bundle);
                    }

                    courseShareOptionsFragment.setShareText(shareText);

                    courseShareOptionsFragment.setOptionChoiceInterface(new CourseShareOptionsFragment.OptionChoiceInterface() {

                        @Override

                        public void onCourseShareChosen() {

                            doShareCourseShare();

                        }

                        @Override

                        public void onCourseReportShareChosen(boolean isUnitCompleted) {

                            // Records that the report button was the trigger, so the login gate in
                            // handleUnLoginAndNoBabyThenShareCourseReport sends signed-out users
                            // to sign-in.
                            mCurClickId = R.id.share_course_report;

                            handleUnLoginAndNoBabyThenShareCourseReport(isUnitCompleted);

                        }

                    });

                    courseShareOptionsFragment.show(getFragmentManager());

                }

                break;

            case R.id.top_back:

                exitUnit();

                break;

            case R.id.unit_desc:

                // Returns early when the fragment is detached or no data has arrived, because the
                // intro URL comes from the template.
                if (!isAdded() || mUnitDataTemplate == null) {

                    break;

                }

                // Opens the unit introduction page in the in-app browser, along with the
                // discussion link, and logs an analytics event.
                String intro = mUnitDataTemplate.data.intro;

                Intent intent = new Intent(getActivity(), InternalWebActivity.class);

                intent.putExtra("key_url", intro);

                intent.putExtra("key_need_more", true);

                intent.putExtra("key_disscuss_link", mUnitDataTemplate.data.discuss);

                startActivity(intent);

                AnalyticsTracker.getInstance().trackEvent("Unit Instruction View");

                break;

        }

    }

    /**
     * Does nothing when the fragment is detached. A relay unit hands back handling to the
     * activity. Otherwise the top back-stack entry is popped synchronously, and nothing happens on
     * an empty stack. Failures while popping are logged rather than thrown.
     */
    public void exitUnit() {

        if (!isAdded()) {
            return;
        }

        if (mUnitObj.relay) {

            getActivity().onBackPressed();
        } else {
            FragmentManager fm = getFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                try {
                    fm.popBackStackImmediate();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }


    }

    /**
     * Defaults to true, which also covers the case where the template is missing and isSingle
     * throws. Only single-course units turn it off.
     */
    private boolean getShowCourseShare() {

        boolean ret = true;

        try {

            if (mUnitDataTemplate.data.isSingle()) {

                //单课程单元

                ret = false;
            }

        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * 是否在最后一天
     */
    private boolean isOnLastDay() {

        boolean ret = false;

        try {

            int currentItem = getCurrentItem();

            // Example: 5 courses give total 4, so the result is true only on tab 4. An empty list
            // gives -1 and is never matched, and a missing template throws and gives false.
            int total = mUnitDataTemplate.data.courses.size() - 1; //0base

            if (currentItem == total) {

                ret = true;

            }

        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * 更新完成人数、进度和分享按钮
     */
    private void updateTextAndBtn(UnitDataTemplate.CourseData courseData) {

        // The completion count is shown followed by the Chinese word for "people completed", and
        // the progress string as is. For non-weike courses the share button is hidden while the
        // status is locked or unavailable. Weike courses always hide it here.
        if (null != courseData) {

            mDoneUsers.setText(courseData.doneusers + "人完成");

            mCourseProgress.setText(courseData.progress);

            if (!courseData.isWeiKe()) {

                if (courseData.status.equalsIgnoreCase("locked") ||

                        courseData.status.equalsIgnoreCase("unavailable")) {

                    mShare.setVisibility(View.GONE);
                } else {
                    mShare.setVisibility(View.VISIBLE);
                }

            } else {

                mShare.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Rebuilds the completion snapshot from the given data, clearing it first so that entries from
     * an older unit do not linger. The loop bound is data.coursecount, so the courses list must
     * hold at least that many entries. Null course entries are skipped and leave a gap.
     */
    private void generateCourseState(UnitDataTemplate unitDataTemp) {

        final int courseSize = unitDataTemp.data.coursecount;

        mCourseFinishState.clear();

        for (int index = 0; index < courseSize; index++) {

            UnitDataTemplate.CourseData courseData = unitDataTemp.data.courses.get(index);

            if (courseData != null) {

                CourseFinishState state = new CourseFinishState();

                state.completed = "completed".equalsIgnoreCase(courseData.status);

                state.subCompleted.clear();

                final int subSize = courseData.subs.size();

                for (int subIndex = 0; subIndex < subSize; subIndex++) {

                    state.subCompleted.put(subIndex, courseData.subs.get(subIndex).isCompleted());

                }

                mCourseFinishState.put(index, state);


            }

        }

    }

    /**
     * A course with no snapshot entry counts as not finished.
     */
    private boolean getCourseFinishState(int index) {

        return mCourseFinishState.get(index) == null ? false : mCourseFinishState.get(index).completed;

    }

    /**
     * SparseArray.get returns null for a missing sub index. Unboxing that null into boolean
     * throws, and the catch turns it into false.
     */
    private boolean getSubCourseFinishState(int courseIndex, int subCourseIndex) {

        CourseFinishState state = mCourseFinishState.get(courseIndex);

        boolean ret = false;

        if (state != null && state.subCompleted != null) {

            try {

                ret = state.subCompleted.get(subCourseIndex);

            } catch (Exception e) {

            }

        }

        return ret;

    }

    /**
     * Applies new server data. The old template becomes mLastUnitTemplete and the tabs are
     * rebuilt. switchCourse runs for the server's course before the snapshot is refreshed, so it
     * can compare old and new completion. On the first call the snapshot is built from the new
     * data itself, so nothing counts as newly finished. On later calls the old snapshot remains
     * until after switchCourse.
     */
    @Override

    public void onRequestDataSuccess(UnitDataTemplate unitDataTemp) {

        if (null == unitDataTemp || null == unitDataTemp.data) {

            return;

        }

        // Stops when the fragment is detached, before any view is touched.
        if (!isAdded()) {

            return;

        }

        updateTitle(unitDataTemp);

        if (mUnitDataTemplate == null && unitDataTemp != null) {

            generateCourseState(unitDataTemp);

        }

        // On the very first load there is no older template, so the new one also serves as the
        // previous one. switchCourse can then read mLastUnitTemplete without null checks.
        if (mUnitDataTemplate == null) {

            mLastUnitTemplete = unitDataTemp;

        } else {

            mLastUnitTemplete = mUnitDataTemplate;
        }

        mUnitDataTemplate = unitDataTemp;

        if (mUnitDataTemplate != null) {

            mCurServerIndex = unitDataTemp.data.courseindex;

            if (mUnitDataTemplate.data != null && mUnitDataTemplate.data.typ != null) {

                updateVisibilityAccordingToType(mUnitDataTemplate.data.typ);
            }

            // Tab count equals courses.size. The indicator titles then read Day 1 up to Day n.
            mFakeVPAdapter.updateData(mUnitDataTemplate.data.courses.size());

            mFakeVPAdapter.notifyDataSetChanged();

            // Changing the item runs onPageSelected, which calls switchCourse with scroll true
            // before the explicit call below. If the index does not change, only the explicit call
            // runs.
            mFakeVp.setCurrentItem(mCurServerIndex, false);

            // mCourseData is the server's current course. switchCourse reads it to decide whether
            // the course is interactive, so it has to be set before that call.
            mCourseData = mUnitDataTemplate.data.courses.get(mCurServerIndex);

            switchCourse(mCurServerIndex, false);

            // The snapshot is refreshed only now, so the next refresh compares against this data.
            generateCourseState(mUnitDataTemplate);

            // Non-weike courses show share unless locked or unavailable, and only when the status
            // is non-empty. Weike courses show it unless the weike is unavailable.
            if (!mCourseData.isWeiKe()) {

                /**如果可以分享课程报告，则显示分享按钮 **/

                if (!TextUtils.isEmpty(mCourseData.status)) {

                    if (mCourseData.status.equalsIgnoreCase("locked") ||

                            mCourseData.status.equalsIgnoreCase("unavailable")) {

                        mShare.setVisibility(View.GONE);

                    } else {

                        mShare.setVisibility(View.VISIBLE);
                    }

                }

            } else if (mCourseData.weike != null) {

                mShare.setVisibility(mCourseData.weike.isUnAvailable() ? View.GONE : View.VISIBLE);

            }

            showWeiKeDialog(mCurServerIndex);

            checkWeChatUnBindDescDialog();

        }

        // Clears the loading flag, so page selections report views again.
        isInflating.set(false);

    }

    /**
     * Once the server's current course is available, the unlock instructions are no longer needed,
     * so their dialog is closed.
     */
    private void checkWeChatUnBindDescDialog() {

        if (mCourseData != null) {

            if (mCourseData.isAvailable()) {
                /**  dismiss UnBindDialog **/
                dismissUnBindDescDialog();
            }

        }


    }

    private void showShare() {

        // Waits one second before opening the report. A weak reference keeps the pending post from
        // holding a destroyed fragment.
        mFakeVp.postDelayed(new ShareReportRunnable(this), 1000);

    }

    @Override

    public void report(int index) {

        // Nothing is reported before the first data load.
        if (mUnitDataTemplate != null) {

            mUnitPresenter.reportLessonViewAmplitude(mUnitDataTemplate, index);
        }

    }

    /**
     * Presenter callback after a refresh. For an interactive course with a weike URL it marks the
     * flow as automatic, asks for a recommendation and opens the interactive report. mCourseData
     * must already be set by a data load.
     */
    @Override
    public void refreshUnitDataSuccess() {

        if (mCourseData.isInteractCourse() && mCourseData.weike != null) {

            if (!TextUtils.isEmpty(mCourseData.weike.url)) {

                mIsAutoCourseReport = true;

                mUnitPresenter.requestRecommendCourse();

                doShareInteractLessonCourseReport(mCourseData.weike.url);
            }

        }

    }

    @Override
    public int getCurrentIndicatorIndex() {
        return mCurIndicatorIndex;
    }

    @Override
    public void onRecommendCourseSuccess(RecommendCoursePopTemplete recommendCoursePopTemplete) {

        // Only stored here. showRecommendPop reads it when bus event 4128 arrives.
        this.mRecommendCoursePopTemplete = recommendCoursePopTemplete;

    }

    /**
     * Rebuilds the child fragment for the course at index. When the snapshot says the course was
     * unfinished, the new status says completed and the server's current course is not
     * interactive, the report opens after one second and a completion is logged. Example: course 2
     * becomes completed while snapshot entry 2 is false, so the share fires. Any exception, such
     * as a bad index or an older template that is too short, aborts the switch and leaves the old
     * child in place.
     */
    private void switchCourse(int index, boolean needScrollToIndicator) {

        try {

            UnitDataTemplate.CourseData courseData = mUnitDataTemplate.data.courses.get(index);

            updateTextAndBtn(courseData);

            boolean newCourseFinished = courseData.status.equalsIgnoreCase("completed");

            courseFinishedBeforeRefresh = getCourseFinishState(index);

            // The interactive test reads mCourseData, the server's course, not courseData at this
            // index. Interactive courses get their report through refreshUnitDataSuccess instead.
            if (!mCourseData.isInteractCourse() && !courseFinishedBeforeRefresh && newCourseFinished) {

                showShare();

                mUnitPresenter.reportLessonCompleteAmplitude(mUnitDataTemplate);

            }

            // A refresh without a tab change keeps the child's last sub-course. A tab change
            // starts again at sub-course 0.
            int subCourseIndex = (mCourseFragment != null && !needScrollToIndicator) ? mCourseFragment.getLastSubCourseIndex() : 0;

            if (mCourseFragment != null && mCourseFragment.isAdded()) {

                // When the snapshot shows this sub-course unfinished, the new child is told to
                // jump into its content, and view reporting is suppressed for bus event 4114.
                boolean subFinished = getSubCourseFinishState(index, subCourseIndex);

                mJumpInfoSubCourseContent = !subFinished;

            } else {

                mJumpInfoSubCourseContent = false;

            }

            mCourseFragment = (CourseFragment) CourseFragment.instantiate(getActivity(), CourseFragment.FRAGMENT_TAG);

            mCourseFragment.setShareDialogListener(this);

            // Both the new course data and the same index from the previous template are passed,
            // so the child can compare them. mLastUnitTemplete has to contain this index.
            mCourseFragment.setCourseData(courseData, subCourseIndex, newCourseFinished, mJumpInfoSubCourseContent, needScrollToIndicator, mLastUnitTemplete.data.courses.get(index));

            addOrReplaceSubCourse();

        } catch (Exception e) {

        }

    }


    /**
     * Automatic report after a course finishes, reached from ShareReportRunnable. It sets the auto
     * flag and requests a recommendation, whose arrival lets bus event 4128 show the pop. It then
     * opens the same report the share button would, without the login checks.
     */
    private void doDirectlyShareH5Report() {

        try {

            mIsAutoCourseReport = true;

            mUnitPresenter.requestRecommendCourse();

            if (mUnitDataTemplate != null && mUnitDataTemplate.data != null && mUnitDataTemplate.data.isSingle()) {

                // Single units use the selected tab's course. The roadmap branch uses mCourseData
                // instead.
                UnitDataTemplate.CourseData courseData = mUnitDataTemplate.data.courses.get(getCurrentItem());

                if (courseData.isInteractCourse()) {

                    if (courseData.weike != null) {

                        if (!TextUtils.isEmpty(courseData.weike.url)) {

                            doShareInteractLessonCourseReport(courseData.weike.url);
                        }

                    }

                } else {

                    doShareCourseReport();

                }


            } else if (mUnitDataTemplate != null && mUnitDataTemplate.data != null && mUnitDataTemplate.data.isRoadMap()) {

                if (mCourseData.isInteractCourse()) {

                    if (mCourseData.weike != null) {

                        if (!TextUtils.isEmpty(mCourseData.weike.url)) {

                            doShareInteractLessonCourseReport(mCourseData.weike.url);
                        }

                    }

                } else {

                    // On a roadmap unit whose last course is fully done and whose last tab is
                    // selected, the unit report is opened instead of the course report.
                    if (isUnitCompleted() && !mUnitDataTemplate.data.isSingle()) {

                        doShareUnitReport();

                    } else {

                        doShareCourseReport();

                    }
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Written by switchCourse from the snapshot just before the comparison. It is not read
     * anywhere else.
     */
    private boolean courseFinishedBeforeRefresh = false;

    /**
     * Opens the interactive report URL for the selected tab's course. It only shows a notice if
     * that course is unfinished. Request code 0 routes the return through onActivityResult, which
     * may advance to the next course.
     */
    private void doShareInteractLessonCourseReport(String url) {

        if (mUnitDataTemplate != null && mUnitDataTemplate.data != null) {

            //当前位置
            int currentPosition = mFakeVp.getCurrentItem();

            //课程数据
            UnitDataTemplate.CourseData mCourse = mUnitDataTemplate.data.courses.get(currentPosition);

            if (!mCourse.isCompleted()) {
                SystemMsgService.show("抱歉，课程还未完成！");
            } else {

                Intent intent = new Intent(getActivity(), InternalWebActivity.class);

                intent.putExtra("key_url", url);

                intent.putExtra("NEED_OUTER_BROWSER", false);

                intent.putExtra("SHARE_THUMB", mCourse.thmb);

                intent.putExtra("SHARE_TTL", mCourse.ttl);

                intent.putExtra("SHARE_DESC", "");

                intent.putExtra("SHARE_RID", mCourse._id);

                intent.putExtra("SHOW_DEFALUT_BACK", false);

                if (mCourse != null) {
                    intent.putExtra("SHARE_TYPE", 5);

                } else {
                    intent.putExtra("SHARE_TYPE", 7);

                }
                startActivityForResult(intent, 0);

                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

                Map<String, Object> mapAmp = new HashMap<>();

                mapAmp.put("ID", mCourse._id);

                AnalyticsTracker.getInstance().trackEvent("Lesson Report View", mapAmp);

            }

        }
    }

    /**
     * Delayed trigger for the automatic report. The fragment is held weakly, and the report runs
     * only while the fragment is still added.
     */
    static class ShareReportRunnable implements Runnable {

        public ShareReportRunnable(UnitFragment fragmentRef) {

            this.fragmentRef = new WeakReference<UnitFragment>(fragmentRef);
        }

        WeakReference<UnitFragment> fragmentRef;

        @Override

        public void run() {

            UnitFragment fragment = fragmentRef.get();

            if (fragment != null && fragment.isAdded()) {

                // Removing any other pending copy of this runnable from the pager's queue keeps
                // the report from opening twice.
                fragmentRef.get().mFakeVp.removeCallbacks(this);

                fragment.doDirectlyShareH5Report();

            }
        }
    }

    /**
     * Logs unit completion only for a roadmap unit hosted by MainActivity while its last tab is
     * selected.
     */
    private void reportUnitComplete() {

        if (isLastSubCourseFragmetnOfUnit(mUnitDataTemplate)) {

            Map<String, Object> map = new HashMap<>();

            map.put("Unit ID", mUnitDataTemplate.data.unit);

            AnalyticsTracker.getInstance().trackEvent("Unit Complete", map);

        }
    }

    private boolean isLastSubCourseFragmetnOfUnit(UnitDataTemplate mUnitDataTemplate) {

        // Example: with 6 courses, this is true in MainActivity only when mCurIndicatorIndex is 5.
        boolean ret = (getActivity() instanceof MainActivity && mCurIndicatorIndex == mUnitDataTemplate.data.courses.size() - 1);

        return ret;
    }

    @Override

    public void onRequestDataFail(String errorMsg) {

        // A failed load clears the loading flag, just as a success does.
        isInflating.set(false);
    }

    @Override
    public boolean isFromRoadMapUnit() {
        // Roadmap means hosted by MainActivity. A detached fragment reports false.
        return isFromRoadMap();
    }

    @Override

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Records the tab, reports a view unless a load is in progress, then switches course with
     * scroll true, which starts the child at sub-course 0.
     */
    @Override

    public void onPageSelected(int position) {

        mCurIndicatorIndex = position;

        if (!isInflating.get()) {

            report(mCurIndicatorIndex);

        }

        switchCourse(mCurIndicatorIndex, true);

    }

    @Override

    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 找到SubCourseId匹配的数据并且上报
     */
    private void fetchCourseInfoAndReport(UnitDataTemplate.CourseData course, String subtaskid, int indexOfFragment) {

        // Logs only the first sub-course whose id matches the event's sub task. A null id, or no
        // match, logs nothing.
        for (int pos = 0; pos < course.subs.size(); pos++) {

            if (subtaskid != null && course.subs.get(pos) != null && subtaskid.equals(course.subs.get(pos)._id)) {
                String subType = course.subs.get(pos).typ;

                sendReport(subtaskid, pos, subType);
                break;
            }
        }


    }

    /**
     * Logs a sub-lesson completion with a 0-based position, the sub type, and whether the host is
     * the roadmap activity.
     */
    private void sendReport(String subtaskid, int pos, String subType) {

        Map<String, Object> mapAmp = new HashMap<>();

        mapAmp.put("ID", subtaskid);

        /**位置从0开始**/

        mapAmp.put("Position", pos);

        mapAmp.put("Type", subType);

        mapAmp.put("Lesson Type", isFromRoadMap());

        AnalyticsTracker.getInstance().trackEvent("Sub Lesson Complete", mapAmp);
    }

    /**
     * Returns false while detached, because getActivity is null then.
     */
    private boolean isFromRoadMap() {
        if (getActivity() == null) {
            return false;
        } else {
            return getActivity() instanceof MainActivity;
        }
    }

    /**
     * Shares the server's current course, chosen by courseindex rather than by the selected tab.
     * The dialog opens only when it is not already showing and the course has a thumbnail, a title
     * text and an id.
     */
    private void doShareCourseShare() {

        if (mUnitDataTemplate != null && mUnitDataTemplate.data != null) {

            FragmentManager fm = getFragmentManager();

            ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(fm);

            UnitDataTemplate.CourseData mCourse = mUnitDataTemplate.data.courses.get(mUnitDataTemplate.data.courseindex);

            if ((!fragment.isAdded() || fragment.isHidden())

                    && !TextUtils.isEmpty(mCourse.thmb)

                    && !TextUtils.isEmpty(mCourse.ttl + mCourse.cttl)

                    && !TextUtils.isEmpty(mCourse._id)

                    ) {

                fragment.setData(mCourse.thmb, mCourse.ttl + mCourse.cttl, mCourse.desc, mCourse._id, 6);

                fragment.setSource("lesson");

                fragment.setClassData("", "");

                fragment.show(fm);

                Map<String, Object> mapAmp = new HashMap<>();

                mapAmp.put("ID", mCourse._id);

                AnalyticsTracker.getInstance().trackEvent("Wei Lesson Share Dialog", mapAmp);

            }

        }

    }

    /**
     * Report sharing gated on account state. A signed-out user gets a notice and sign-in, but only
     * when the last click was the report button. A user with no baby is sent to baby onboarding.
     * Otherwise the report matching the unit type and course kind is opened.
     */
    private void handleUnLoginAndNoBabyThenShareCourseReport(boolean isUnitCompleted) {

        if (!UserInfoManager.getInstance().isLoggedIn()) {

            if (mCurClickId == R.id.share_course_report) {

                SystemMsgService.showResource(R.string.course_report_login_info);

                Intent intent = SignInActivity.makeIntent(getActivity());

                startActivity(intent);

            }

        } else if (!UserInfoManager.getInstance().hasBabies()) {

            Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity());

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        } else {

            if (mUnitDataTemplate != null && mUnitDataTemplate.data != null && mUnitDataTemplate.data.isSingle()) {

                // For interactive courses, nothing opens when the weike or its URL is missing.
                if (mCourseData.isInteractCourse()) {

                    if (mCourseData.weike != null) {

                        if (!TextUtils.isEmpty(mCourseData.weike.url)) {

                            doShareInteractLessonCourseReport(mCourseData.weike.url);
                        }

                    }

                } else {

                    doShareCourseReport();

                }


            } else if (mUnitDataTemplate != null && mUnitDataTemplate.data != null && mUnitDataTemplate.data.isRoadMap()) {

                if (mCourseData.isInteractCourse()) {
                    if (mCourseData.weike != null) {

                        if (!TextUtils.isEmpty(mCourseData.weike.url)) {

                            doShareInteractLessonCourseReport(mCourseData.weike.url);
                        }

                    }

                } else {

                    if (isUnitCompleted() && !mUnitDataTemplate.data.isSingle()) {

                        doShareUnitReport();

                    } else {

                        doShareCourseReport();

                    }
                }
            }
        }
    }

    /**
     * Opens a report for the selected tab's course once it is completed. For a single unit, the
     * URL is the first course's weike URL when that course is interactive, and a course preview
     * URL otherwise. For a roadmap unit on its last tab in MainActivity, the URL is the unit
     * preview. The URL stays empty for a single unit with no courses, or for an interactive course
     * without a URL.
     */
    private void doShareCourseReport() {

        if (isAdded() && mUnitDataTemplate != null && mUnitDataTemplate.data != null) {

            //当前位置
            int currentPosition = mFakeVp.getCurrentItem();

            //课程数据
            UnitDataTemplate.CourseData mCourse = mUnitDataTemplate.data.courses.get(currentPosition);

            if (!mCourse.isCompleted()) {
                SystemMsgService.show("抱歉，课程还未完成！");
            } else {

                String uid = UserInfoManager.getInstance().getUserId();

                String bid = UserInfoManager.getInstance().getChosenBabyId();

                String url = "";

                if (mUnitDataTemplate.data.isSingle()) {

                    if (mUnitDataTemplate.data.hasCourse()) {

                        UnitDataTemplate.CourseData courseData = mUnitDataTemplate.data.courses.get(0);

                        if (courseData.isInteractCourse()) {
                            if (courseData.hasWeiKe()) {
                                if (!TextUtils.isEmpty(courseData.weike.url)) {

                                    url = courseData.weike.url;

                                }

                            }

                        } else {

                            url = ShareUrls.buildPreviewUrl(mCourse._id, uid, bid, true);

                        }


                    }

                } else {
                    if (isLastSubCourseFragmetnOfUnit(mUnitDataTemplate)) {

                        url = ShareUrls.buildUnitPreviewUrl(mUnitDataTemplate.data._id);

                    } else {

                        url = ShareUrls.buildPreviewUrl(mCourse._id, uid, bid, true);
                    }


                }

                Intent intent = new Intent(getActivity(), InternalWebActivity.class);

                intent.putExtra("key_url", url);

                intent.putExtra("NEED_OUTER_BROWSER", false);

                intent.putExtra("SHARE_THUMB", mCourse.thmb);

                intent.putExtra("SHARE_TTL", mCourse.ttl);

                intent.putExtra("SHARE_DESC", "");

                intent.putExtra("SHARE_RID", mCourse._id);

                intent.putExtra("SHOW_DEFALUT_BACK", false);

                if (mCourse != null) {
                    intent.putExtra("SHARE_TYPE", 5);

                } else {
                    intent.putExtra("SHARE_TYPE", 7);

                }
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

                Map<String, Object> mapAmp = new HashMap<>();

                mapAmp.put("ID", mCourse._id);

                AnalyticsTracker.getInstance().trackEvent("Lesson Report View", mapAmp);

            }

        }

    }

    /**
     * Request code 0 comes from the report pages opened above. In the roadmap activity, the jump
     * flag is cleared and, for non-interactive courses, DelayRunnable moves on to the next course
     * 300 ms later.
     */
    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0 && getActivity() instanceof MainActivity) {

            mJumpInfoSubCourseContent = false;

            if (mCourseData != null && !mCourseData.isInteractCourse()) {


                mFakeVp.postDelayed(mDelayRunnable, 300);
            }

        }
    }

    /**
     * Returns 0 when no template is loaded.
     */
    private int getCourseSize() {

        int ret = 0;

        try {

            ret = mUnitDataTemplate.data.courses.size();

        } catch (Exception e) {

        }

        return ret;

    }

    /**
     * Picks the first course flagged current. If there is none, it picks the tab after the
     * selected one. Example: no current flag while tab 2 is selected gives 3, which may equal the
     * course count.
     */
    public int getNextCourseIndex() {

        try {

            for (int i = 0; i < mUnitDataTemplate.data.courses.size(); i++) {

                UnitDataTemplate.CourseData course = mUnitDataTemplate.data.courses.get(i);

                if (course.isCurrent()) {
                    return i;
                }
            }

            int currentItem = getCurrentItem() + 1;

            return currentItem;

        } catch (Exception e) {
        }

        int currentItem = getCurrentItem() + 1;

        return currentItem;

    }

    /**
     * Opens the unit report page once the selected tab's course is completed, using the unit's id
     * for the preview URL. Unlike the course report, no back-button extra is set.
     */
    private void doShareUnitReport() {

        if (mUnitDataTemplate != null && mUnitDataTemplate.data != null) {

            //当前位置
            int currentPosition = mFakeVp.getCurrentItem();

            //课程数据
            UnitDataTemplate.CourseData mCourse = mUnitDataTemplate.data.courses.get(currentPosition);

            if (!mCourse.isCompleted()) {

                SystemMsgService.show("抱歉，单元还未完成！");

            } else {

                String uid = UserInfoManager.getInstance().getUserId();

                String bid = UserInfoManager.getInstance().getChosenBabyId();

                String url = ShareUrls.buildUnitPreviewUrl(mUnitDataTemplate.data._id);

                Intent intent = new Intent(getActivity(), InternalWebActivity.class);

                intent.putExtra("key_url", url);

                intent.putExtra("NEED_OUTER_BROWSER", false);

                intent.putExtra("SHARE_THUMB", mCourse.thmb);

                intent.putExtra("SHARE_TTL", mCourse.ttl);

                intent.putExtra("SHARE_DESC", "");

                intent.putExtra("SHARE_RID", mCourse._id);

                if (mCourse != null) {
                    intent.putExtra("SHARE_TYPE", 5);

                } else {
                    intent.putExtra("SHARE_TYPE", 7);

                }
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

                Map<String, Object> mapAmp = new HashMap<>();

                mapAmp.put("ID", mCourse._id);

                AnalyticsTracker.getInstance().trackEvent("Lesson Report View", mapAmp);
            }
        }

    }

    public int getCurrentItem() {

        // Returns 0 before the views exist.
        return mFakeVp != null ? mFakeVp.getCurrentItem() : 0;

    }

    /**
     * mCourseFragment must already exist. It is created by the first switchCourse.
     */
    public void notifyData(UnitDataTemplate unitDataTemplate) {

        mCourseFragment.updateData(unitDataTemplate);

    }

    /**
     * Shows the weike share dialog. The icon, title and URL come from the selected tab's weike,
     * while the description and id come from mCourseData. An IllegalStateException, such as
     * showing after state was saved, is logged. Other exceptions are not caught here.
     */
    private void showDialogFragment() {
        try {
            UnitDataTemplate.CourseData course = mUnitDataTemplate.data.courses.get(getCurrentItem());
            UnitDataTemplate.WeiKe weiKe = course.weike;

            WeiKeShareFragment fragment = (WeiKeShareFragment) WeiKeShareFragment.findOrCreateFragment(getFragmentManager())
                    .setData(weiKe.icon,
                            weiKe.ttl,
                            mCourseData.desc,
                            mCourseData._id,
                            10,
                            "",
                            "",
                            false,
                            0,
                            "0",
                            null,
                            R.drawable.round_corner_fb8295_bg,
                            getString(R.string.weike_title),
                            getString(R.string.weike_content),
                            0.65f);
            fragment.setTopIconRes(R.drawable.img_pop_unlock);
            fragment.setDirectShareUrl(weiKe.url);
            fragment.setSource("wei lesson");
            fragment.setShareSuccessListener(this);
            fragment.show(getFragmentManager());

            reportWeiShareDialog();
        } catch (IllegalStateException ise) {
            CrashReporter.logException(ise);
        }
    }

    private void reportWeiShareDialog() {

        Map<String, Object> map = new HashMap<>();

        map.put("ID", mCourseData._id);

        AnalyticsTracker.getInstance().trackEvent("Wei Lesson Share Dialog", map);
    }

    @Override

    public void showCourseShareDialog() {

        showDialogFragment();
    }

    @Override

    public void showWetChatBindPop() {

        showWeChatBindDialog();
    }

    /**
     * The description pop is shown when the presenter asks for it explicitly, or when no WeChat
     * unlock refresh has happened yet.
     */
    @Override
    public void showWetChatUnBindDescPop(boolean showDesc, boolean isInteract) {

        if (showDesc || !hasRefresh) {

            showUnBindDescPopDialog(isInteract);

        }

    }

    @Override

    public void disMissWeChatBindPop() {

        dismissWeChatBindDialog();

    }

    @Override

    public void disMissUnBindWetChatDescPop() {

        dismissUnBindDescDialog();

    }

    /**
     * Logs the dialog, then shows the unit share dialog with the unit icon and title. A failure to
     * show after state loss is logged instead of thrown.
     */
    @Override

    public void showUnitShareDialog() {

        //分享单元报告

        mUnitPresenter.reportUnitShareDialogAmplitude(unitId);

        try {
            UnitShareFragment fragment = (UnitShareFragment) UnitShareFragment.findOrCreateFragment(getFragmentManager())
                    .setData(getShareIconUrl(),
                            getShareTitle(),
                            "",
                            "",
                            12,
                            "",
                            "",
                            false,
                            0,
                            unitId,
                            null,
                            R.drawable.round_corner_fb8295_bg,
                            getString(R.string.do_good),
                            getString(R.string.complete_course_txt),
                            0.65f);
            fragment.setTopIconRes(R.drawable.img_pop_unlock);

            fragment.setShareSuccessListener(this);

            fragment.show(getFragmentManager());
        } catch (IllegalStateException ise) {
            CrashReporter.logException(ise);
        }
    }

    private String getShareIconUrl() {

        // The icon field is stored without an extension, so ".png" is added here.
        return mUnitDataTemplate.data.icon + ".png";

    }

    private String getShareTitle() {

        // Unlike the header in updateTitle, the two titles are joined without a space.
        return mUnitDataTemplate.data.title + mUnitDataTemplate.data.ctitle;

    }

    /**
     * After a successful weike share, and only when a baby is chosen, the share button is shown
     * and the share is posted on an IO thread. Any returned unit data is handed to the child
     * fragment on the main thread. Errors are ignored.
     */
    @Override

    public void shareComplete() {

        String babyId = UserInfoManager.getInstance().getChosenBabyId();

        if (!TextUtils.isEmpty(babyId)) {

            mShare.setVisibility(View.VISIBLE);

            getSubscriptions().add(ApiClient.getInstance()

                            .apiService()

                            .postWeiKeShare(new WeiKeEntity(mCourseData._id, babyId))

                            .subscribeOn(Schedulers.io())

                            .unsubscribeOn(Schedulers.io())

                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())

                            .subscribe(new Subscriber<UnitDataTemplate>() {

                                @Override

                                public void onCompleted() {

                                }

                                @Override

                                public void onError(Throwable e) {

                                }

                                @Override

                                public void onNext(UnitDataTemplate unitDataTemplate) {

                                    if (unitDataTemplate != null) {

                                        notifyData(unitDataTemplate);

                                    }

                                }

                            }));

        }

    }

    @Override

    public void shareError() {

    }

    @Override

    public void shareCancel() {

    }

    /**
     * The server's current course. It is set only by onRequestDataSuccess, so it can differ from
     * the course under the selected tab.
     */
    private UnitDataTemplate.CourseData mCourseData;

    /**
     * Broadcast callback after a course report is sent. Single-course units log their first
     * sub-course and the lesson completion, and every unit then refreshes with the report flag
     * set.
     */
    @Override

    public void sendCourseReportSuccess() {

        //只对单课程单元上报子课程完成日志

        if (mCourseData != null && mCourseData.hasSub() && mUnitDataTemplate.data.isSingle()) {

            UnitDataTemplate.SubData subData = mCourseData.subs.get(0);

            sendReport(subData._id, 0, subData.typ);

            mUnitPresenter.reportLessonCompleteAmplitude(mUnitDataTemplate);

        }

        refreshUnitDataAfterCourseReport(true);

    }

    /**
     * Full reload using the ids fixed in onViewCreated.
     */
    public void refreshUnitData() {

        if (mUnitPresenter != null) {

            mUnitPresenter.requestUnitData(babyId, unitId, courseId);
        }

    }

    /**
     * Refresh variant that passes the report flag. The last two flags are always false.
     */
    public void refreshUnitDataAfterCourseReport(boolean report) {

        if (mUnitPresenter != null) {

            mUnitPresenter.refreshUnitData(babyId, unitId, courseId, report, false, false);
        }

    }

    /**
     * Bind-popup button. Without WeChat installed it only shows a notice. Otherwise it starts the
     * WeChat binding login.
     */
    @Override

    public void onBtnClick() {

        final boolean wXInstalled = AppInstallChecker.getInstance().isWeChatInstalled();

        if (!wXInstalled) {

            SystemMsgService.show("抱歉，您的设备没有安装微信哦");

        } else {

            bindWechatNow(LoginActivity.LOGIN_TYPE.TYPE_WECHAT);

        }

    }

    /**
     * Logs the dialog on every call. The popup itself is built only once and then reused.
     */
    public void showWeChatBindDialog() {

        reportWeiXinConnectedDialog();

        if (mBindWeChatPopDialog == null) {

            mBindWeChatPopDialog = new StandPopup(getActivity());

            mBindWeChatPopDialog.setShareImageResource(R.drawable.popimg_weixin_unlock);

            mBindWeChatPopDialog.setContent(getString(R.string.unlock_course_tips));

            mBindWeChatPopDialog.setShareButtonText("绑定微信");

            mBindWeChatPopDialog.setCancelableOutside(true);

            mBindWeChatPopDialog.setClickListener(this);

        }

        mBindWeChatPopDialog.show();


    }

    private void reportWeiXinConnectedDialog() {

        if (mCourseData != null) {

            Map<String, Object> map = new HashMap<>();

            map.put("ID", mCourseData._id);

            AnalyticsTracker.getInstance().trackEvent("Wei Xin Connected Dialog", map);

        }

    }


    public void dismissWeChatBindDialog() {

        if (mBindWeChatPopDialog != null) {

            mBindWeChatPopDialog.dismiss();

        }

    }

    public void dismissUnBindDescDialog() {

        if (mUnBindDescPopDialog != null) {

            mUnBindDescPopDialog.dismiss();

        }

    }

    /**
     * Logs the dialog and shows the unlock instructions. Confirming or cancelling both call
     * unlockWeChatCourse, with a different click flag. The course data is bound only when the
     * dialog is first created, so later calls keep the course chosen at that time.
     */
    public void showUnBindDescPopDialog(boolean isInteractCourse) {
        /** 统计 */
        reportUbBindDescDialogAmplitude();

        if (mUnBindDescPopDialog == null) {

            mUnBindDescPopDialog = WxUnlockDlg.findOrCreateFragment(getFragmentManager());

            mUnBindDescPopDialog.setOnActionListener(new WxUnlockDlg.OnActionListener() {

                @Override

                public void onComplete() {

                    unlockWeChatCourse(true);

                }

                @Override

                public void onCancel() {

                    unlockWeChatCourse(false);

                }
            });

            UnitDataTemplate.CourseData courseData = mUnitDataTemplate.data.courses.get(getCurrentItem());

            mUnBindDescPopDialog.setData(courseData, isInteractCourse);

        }

        mUnBindDescPopDialog.show(getFragmentManager());

    }
    //Lesson Unlock Instruction Dialog

    private void reportUbBindDescDialogAmplitude() {
        if (mCourseData != null) {

            Map<String, Object> map = new HashMap<>();

            map.put("ID", mCourseData._id);

            AnalyticsTracker.getInstance().trackEvent("Lesson Unlock Instruction Dialog", map);

        }

    }

    /**
     * Starts LoginActivity with the login type and a source tag, which marks the request as WeChat
     * binding rather than a normal login.
     */
    private void bindWechatNow(int type) {

        Intent intent = new Intent(getActivity(), LoginActivity.class);

        Bundle bundle = new Bundle();

        bundle.putInt("login_type", type);

        bundle.putString("source", "bind_weichat");

        intent.putExtras(bundle);

        getActivity().startActivity(intent);

    }

    /**
     * Placeholder adapter that only drives the day-tab indicator. Each page is a TextView showing
     * its position, while the real content lives in CourseFragment. Titles are "Day " plus
     * position + 1, so position 0 reads Day 1. getCnt returns the total for any position.
     */
    public static class FakeVPAdapter extends PagerAdapter implements IndicatorPagerAdapter {

        @Override

        public int getIconResId(int index) {

            return 0;

        }

        /**
         * A weak reference, so the adapter does not keep the activity alive.
         */
        private WeakReference<Context> mContextRef;

        private int mSize;

        private static final String PREFIX_STR = "Day ";

        public FakeVPAdapter(Context context) {

            mContextRef = new WeakReference<Context>(context);

        }

        public void updateData(int size) {

            // Callers must follow this with notifyDataSetChanged, as onRequestDataSuccess does.
            mSize = size;

        }

        @Override

        public int getCount() {

            return mSize;

        }

        @Override

        public String getResStr(int pos) {

            return PREFIX_STR + (pos + 1);

        }

        @Override

        public int getCnt(int pos) {

            return mSize;

        }

        @Override

        public CharSequence getPageTitle(int position) {

            return getResStr(position);

        }

        @Override

        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override

        public Object instantiateItem(ViewGroup container, int position) {

            TextView tv = new TextView(mContextRef.get());

            tv.setTextColor(Color.parseColor("#00ff00"));

            tv.setTextSize(30);

            tv.setText("" + position);

            container.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return tv;

        }

        @Override

        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the page view that instantiateItem added. Null arguments are ignored.
            if (container != null && object != null) {

                container.removeView((View) object);

            }
        }
    }

    /**
     * Runs 300 ms after a report page returns. It holds the fragment weakly and does nothing once
     * the fragment or its pager is gone.
     */
    public static class DelayRunnable implements Runnable {

        private final WeakReference<UnitFragment> mRef;

        public DelayRunnable(UnitFragment ref) {

            mRef = new WeakReference<UnitFragment>(ref);
        }

        @Override

        public void run() {

            if (mRef.get() != null && mRef.get().mFakeVp != null) {

                int index = mRef.get().getNextCourseIndex();

                int size = mRef.get().getCourseSize();

                // Moves to the next course with animation unless the course after the selected tab
                // is already completed. ViewPager clamps an item past the end to the last page.
                if (!mRef.get().isCurrentNextItemCourseCompleted()) {

                    mRef.get().mFakeVp.setCurrentItem(index, true);

                }

                // When the next index equals the course count, the unit is past its last course,
                // so a view is reported for the last index. Example: with 4 courses and no current
                // flag on tab 3, index 4 equals size 4, and index 3 is reported.
                if (index == size) {

                    mRef.get().report(index - 1);

                }
            }
        }
    }


}
