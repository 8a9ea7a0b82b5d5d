/*
 * Shows one course as a pager of sub-course cards built from the CourseTemplate in the launching
 * intent, with a page indicator, a background image loaded after a delay, and a jump to the
 * requested entry page. The header offers back, discussion through a deep link, and share. The
 * share options fragment and the pager cards call back into this activity to open either the
 * course share dialog or the course report. Sharing the report needs a logged-in user with at
 * least one baby. The choice is held in mCurClickId while the user is sent to sign-in or baby
 * onboarding, and login and child events from RxBus re-run the check so the report opens once both
 * hold.
 */
package com.alvetro.niuwa.module.course.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.widget.MultiViewPager;
import com.alvetro.niuwa.common.widget.viewpagerindicator.CirclePageIndicator;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.CourseTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.course.main.adapter.CoursePagerAdapter;
import com.alvetro.niuwa.module.course.main.fragment.CourseCompleteShareFragment;
import com.alvetro.niuwa.module.course.main.fragment.CourseShareOptionsFragment;
import com.alvetro.niuwa.module.course.main.lisetners.IStartCourseInterface;
import com.alvetro.niuwa.module.course.main.lisetners.ISubCourseFinishListener;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class CourseActivity extends BaseActivity implements View.OnClickListener, CourseShareOptionsFragment.OptionChoiceInterface, IStartCourseInterface, ISubCourseFinishListener {

    private static final String TAG = CourseActivity.class.getSimpleName();
    /**
     * Used both as the intent extra key and as the saved-state key, so the same parcel round-trips
     * through either path.
     */
    public static final String KEY_COURSE_OBJ = "COURSE_OBJ";
    // 进入小课的位置索引，0：开课卡，1 .....n
    public static final String KEY_ENTER_INDEX = "KEY_ENTER_INDEX";
    /**
     * initUI dereferences this without null checks, so the UI is only built once it holds at least
     * one sub-course.
     */
    private CourseTemplate mCourse;
    private MultiViewPager taskVp;
    private CoursePagerAdapter coursePagerAdapter;
    private TextView mCourseFinishState;

    private CirclePageIndicator mCpi;
    private int currentPos;
    private static final int ANIMATION_DURATION = 700;
    /**
     * Pager page to open on entry, where 0 is the start card; it is applied 500 ms after initUI
     * runs.
     */
    private int index;
    /**
     * Kept as a field so the delayed loader runnable reads the URL after any thumbnail suffix has
     * been appended.
     */
    private String url;
    private ImageView courseBgIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When the intent is null, mCourse stays null, so the check below also skips inflating the
        // layout.
        if (intent != null) {
            mCourse = intent.getParcelableExtra(KEY_COURSE_OBJ);
            // 拿到进入是哪个小课程的索引
            index = intent.getIntExtra(KEY_ENTER_INDEX, 0);
        } else {
            finish();
        }
        // Views are only inflated when the course has sub-courses; otherwise the activity finishes
        // with no layout set.
        if (mCourse != null && mCourse.subs != null
                && mCourse.subs.size() != 0) {
            setContentView(R.layout.course_main_layout);

            initUI();
        } else {
            finish();
        }
        addEventObserver();      // 处理登录和创建小孩事件
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replaces mCourse with the saved copy and rebuilds views, adapter and listeners against
        // it. When the intent held a course, onCreate has already run initUI once by this point.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mCourse = savedInstanceState.getParcelable(KEY_COURSE_OBJ);
        }

        initUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_COURSE_OBJ, mCourse);
    }

    private void initUI() {
        mCourseFinishState = (TextView) findViewById(R.id.sub_course_finsh_state);
        // Shows progress as completed over total, for example cur 2 and tot 5 give "已完成 2/5".
        mCourseFinishState.setText("已完成 " + mCourse.cur + "/" + mCourse.tot);
        courseBgIv = (ImageView) findViewById(R.id.course_default_bg_iv);

        // An empty bgcolor falls back to the default green; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException if the string cannot be parsed.
        findViewById(R.id.root).setBackgroundColor(TextUtils.isEmpty(mCourse.bgcolor) ?
                getResources().getColor(R.color.color_default_green) :
                Color.parseColor(mCourse.bgcolor));

        url = mCourse.bg;
        // Adds the thumbnail suffix only for URLs on that CDN host that do not already carry one.
        // For example, ".../a.jpg" becomes ".../a.jpg?imageMogr2/thumbnail/640x".
        if (url != null && !url.contains("?imageMogr2") && url.contains("img.cdn.example")) {
            url += "?imageMogr2/thumbnail/640x";
        }
        // Image loading is deferred 500 ms through the view's message queue rather than done
        // during onCreate.
        courseBgIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(
                    url,
                    courseBgIv,
                    ImageOptionsProvider.getInstance().getBackgroundImageOptions()
                );
            }
        }, 500);
        findViewById(R.id.task_top_back).setOnClickListener(this);
        taskVp = (MultiViewPager) findViewById(R.id.task_view_pager);
        // 延时定位切换到索引位置
        taskVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                taskVp.setCurrentItem(index);
            }
        }, 500);
        coursePagerAdapter = new CoursePagerAdapter(getApplication(), getSupportFragmentManager());
        coursePagerAdapter.updateData(mCourse._id, null, null);
        taskVp.setAdapter(coursePagerAdapter);


        mCpi = (CirclePageIndicator) findViewById(R.id.task_vp_indicator);
        // Binds the indicator to the pager starting at page 0; page changes are observed through
        // the indicator's listener instead of the pager's.
        mCpi.setViewPager(taskVp, 0);
        mCpi.setFillColor(getResources().getColor(R.color.color_search_highlight));
        mCpi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPos = position;
                coursePagerAdapter.getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.discuss_tv).setOnClickListener(this);
        findViewById(R.id.share_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.task_top_back:
                onBackPressed();
                break;
            case R.id.discuss_tv:
                // Opens the course's own link through the deep-link router.
                DeepLinkRouter.open(this, mCourse.link, getSupportFragmentManager());
                break;
            case R.id.share_tv:
                // Reuses an existing options fragment from the manager if there is one, so
                // repeated taps do not stack dialogs.
                CourseShareOptionsFragment courseShareOptionsFragment = CourseShareOptionsFragment.findOrCreateFragment(getSupportFragmentManager());
                courseShareOptionsFragment.show(getSupportFragmentManager());
                break;
            default:
                break;

        }
    }

    /**
     * Opens the report preview URL, built from the course id, the current user id and the chosen
     * baby id, in the internal web activity, passing share metadata as extras, then logs a
     * report-view analytics event. Callers reach it only after the login and baby checks pass.
     */
    private void doShareCourseReport() {
        String uid = UserInfoManager.getInstance().getUserId();
        String bid = UserInfoManager.getInstance().getChosenBabyId();
        //generate share url
        String url = ShareUrls.buildPreviewUrl(mCourse._id, uid, bid, true);
        //call internal web browser
        Intent intent = new Intent(this, InternalWebActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("NEED_OUTER_BROWSER", false);
        intent.putExtra("SHARE_THUMB", mCourse.thmb);
        intent.putExtra("SHARE_TTL", mCourse.ttl);
        intent.putExtra("SHARE_DESC", mCourse.desc);
        intent.putExtra("SHARE_RID", mCourse._id);
        // A finished course uses share type 5 and an unfinished one 7. For example, cur 5 of tot 5
        // gives 5, while cur 3 of tot 5 gives 7.
        if (mCourse != null && mCourse.cur >= mCourse.tot) {
            intent.putExtra("SHARE_TYPE", 5);
        } else {
            intent.putExtra("SHARE_TYPE", 7);
        }
        intent.putExtra("SHARE_COURSE_CAT", mCourse.cat);
        intent.putExtra("SHARE_COURSE_AGE", mCourse.minage + "-" + mCourse.maxage);
        startActivity(intent);
        // 切换Activity的动画效果
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("ID", mCourse._id);
        AnalyticsTracker.getInstance().trackEvent("Lesson Report View", mapAmp);
    }

    /**
     * Shows the completion share popup with fixed share type 5. An IllegalStateException raised
     * while showing the fragment is logged to the crash reporter instead of propagating.
     */
    private void doDirectlyShareCourseReport() {
        try {
            CourseCompleteShareFragment fragment = CourseCompleteShareFragment.findOrCreateFragment(this.getSupportFragmentManager());
            fragment.setTopIconRes(R.drawable.img_pop_complete);
            fragment.setData(mCourse.thmb, mCourse.ttl, mCourse.desc, mCourse._id, 5,
                    mCourse.minage + "-" + mCourse.maxage, mCourse.cat, false, 0, "0", null,
                    R.drawable.round_corner_drak_purple_bg, getString(R.string.do_good),
                    getString(R.string.complete_course_txt), 0.69f);
            fragment.show(this.getSupportFragmentManager());
        } catch (IllegalStateException ise) {
            CrashReporter.logException(ise);
        }
    }

    /**
     * Holds the activity only weakly so a queued task does not keep it alive, and acts only if the
     * activity still exists and onDestroy has not run.
     */
    static class ShareReportTask implements Runnable {

        WeakReference<CourseActivity> activityRef;

        public ShareReportTask(CourseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            CourseActivity activity = activityRef.get();
            if (activity != null && !activity.mIsDestroyed) {
                activity.doDirectlyShareCourseReport();
            }
        }
    }

    /**
     * Opens the course share dialog with share type 6 only when it is not already visible and
     * thumbnail, combined title, description and id are all non-empty. The title passed is ttl
     * followed directly by cttl.
     */
    private void doShareCourseShare() {
        FragmentManager fm = getSupportFragmentManager();
        ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(fm);
        if ((!fragment.isAdded() || fragment.isHidden())
                && !TextUtils.isEmpty(mCourse.thmb) && !TextUtils.isEmpty(mCourse.ttl + mCourse.cttl)
                && !TextUtils.isEmpty(mCourse.desc) && !TextUtils.isEmpty(mCourse._id)) {
            fragment.setData(mCourse.thmb, mCourse.ttl + mCourse.cttl, mCourse.desc, mCourse._id, 6);
            fragment.setClassData(mCourse.cat, mCourse.minage + "-" + mCourse.maxage);
            fragment.show(fm);
            Map<String, Object> mapAmp = new HashMap<>();
            mapAmp.put("ID", mCourse._id);
            AnalyticsTracker.getInstance().trackEvent("Wei Lesson Share Dialog", mapAmp);
        }
    }


    /**
     * Set at the start of onDestroy and read by ShareReportTask to skip work on a dying activity.
     */
    private boolean mIsDestroyed = false;

    @Override
    protected void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onCourseShareChosen() {
        doShareCourseShare();
    }

    @Override
    public void onCourseReportShareChosen(boolean unitShareReport) {
        // Marks the report as the pending action so the login and baby flow below ends by opening
        // it.
        mCurClickId = R.id.share_course_report;
        handleUnLoginAndNoBabyThenShareCourseReport();
    }

    //------------------------Event Bus的绑定--------------------------------------------------------
    // 处理登录和创建小孩事件
    private void addEventObserver() {
        // Listens for SourceEvent on the bus: type 4097 is routed to onLoginSucceed and 4103 to
        // onChildGained, and other types are ignored. The error callback does nothing.
        this.getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new Action1() {
            @Override
            public void call(Object event) {
                handleLoginEvent((SourceEvent) event);
            }

            public void handleLoginEvent(SourceEvent loginEvent) {
                switch (loginEvent.eventType) {
                    case 4097: {
                        CourseActivity.this.onLoginSucceed();
                        break;
                    }
                    case 4103: {
                        CourseActivity.this.onChildGained();
                        break;
                    }
                    default:
                        break;
                }
            }
        }, new Action1() {
            @Override
            public void call(Object throwable) {
                handleError((Throwable) throwable);
            }

            public void handleError(Throwable throwable) {

            }
        }));
    }

    /**
     * The pending action id; it is reset to -1 after the report opens, so later login or child
     * events do not reopen it.
     */
    private int mCurClickId;

    public void onLoginSucceed() {
        handleUnLoginAndNoBabyThenShareCourseReport();
    }

    public void onChildGained() {
        handleUnLoginAndNoBabyThenShareCourseReport();
    }

    /**
     * 处理未登录或者未创建宝宝的流程
     */
    private void handleUnLoginAndNoBabyThenShareCourseReport() {  // 此处只有分享报告
        /****---如果用户未登录，先登录---***/
        if (!UserInfoManager.getInstance().isLoggedIn()) {
            // Sign-in is launched only when a report share is pending. Without one, a logged-out
            // user gets no action here.
            if (mCurClickId == R.id.share_course_report) {
                SystemMsgService.showResource(R.string.course_report_login_info);
                Intent intent = SignInActivity.makeIntent(this);
                startActivity(intent);
            }
            return;
        }
        /****---- 如果用户没有件宝宝，则创建宝宝-----***/
        if (!UserInfoManager.getInstance().hasBabies()) {
            Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            return;
        }
        // Both prerequisites hold; opens the report once and clears the pending marker.
        if (mCurClickId == R.id.share_course_report) {
            doShareCourseReport();
            mCurClickId = -1;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Uses the reverse of the slide animation used when opening screens from here.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    // 开课卡
    @Override
    public void onStartCourse() {
        // Moves from the start card to page 1, the first sub-course, with a smooth scroll. It is
        // posted so it runs on the pager's message queue.
        if (null != taskVp) {
            taskVp.post(new Runnable() {
                @Override
                public void run() {
                    taskVp.setCurrentItem(1, true);
                }
            });
        }
    }

    @Override
    public void onShareCourse() {
        doShareCourseShare();
    }

    @Override
    public void onSubCourseFinished(UnitDataTemplate data, String courseid, String subtaskid) {
        // Do Nothing
    }
}
