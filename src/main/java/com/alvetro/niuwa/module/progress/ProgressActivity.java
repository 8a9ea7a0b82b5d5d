/*
 * Shows one month of the chosen child's learning records as a calendar grid, with a list below
 * that holds the details of a selected day. Each month change goes through enterPrevMonth or
 * enterNextMonth, from a swipe on the grid or a tap on an arrow. These build a fresh grid and
 * adapter for the new jumpMonth offset, animate it into the ViewFlipper, update the title and
 * start a server request for that month. Replies are applied only when their range matches the
 * latest request, so mData always belongs to the month on screen. Tapping a day fills the detail
 * list or shows an empty tip, and tapping a finished entry opens the course viewer.
 */
package com.alvetro.niuwa.module.progress;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.CustomGirdView;
import com.alvetro.niuwa.common.widget.CustomListView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.MonthlyProgressTemplate;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.alvetro.niuwa.module.progress.adapter.CalendarAdapter;
import com.alvetro.niuwa.module.progress.adapter.DetailListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ProgressActivity extends BaseActivity implements Animation.AnimationListener {

    private static final String TAG = ProgressActivity.class.getSimpleName();

    /**
     * 每月统计量
     */
    private int m_audio_target;

    private int m_video_target;

    private int m_audio_total;

    private int m_video_total;

    private ArrayList<Integer> m_audios_date;

    private ArrayList<Integer> m_audios_secs;

    private ArrayList<Integer> m_videos_date;

    private ArrayList<Integer> m_videos_secs;

    private TextView currentMonth;

    private ImageView prevMonth;

    private ImageView nextMonth;

    /**
     * Month offset from the current month: 0 is this month, negative values are earlier months. It
     * is passed to each new CalendarAdapter and to DateUtils when a request's range is built.
     */
    private int jumpMonth = 0;

    private int jumpYear = 0;

    private GestureDetector gestureDetector = null;

    private CalendarAdapter calV = null;

    private ViewFlipper flipper = null;

    private CustomGirdView gridView = null;

    private int year_c = 0;

    private int month_c = 0;

    private int day_c = 0;

    private String currentDate = "";

    /**
     * Stays 0 in all the code shown, so button taps add the new grid at flipper index 1, the same
     * as swipes.
     */
    private int gvFlag = 0;

    private CustomListView detailListView;

    private DetailListAdapter detailListAdapter;

    private View emptyView;

    private TextView emptyViewTv;

    private static final String HTML_STYLE_PRE_AUDIO = "总共听了(分钟)";

    private static final String HTML_STYLE_PRE_VIDEO = "总共看了(分钟)";

    private static final String HTML_STYLE_SUFFIX = "分钟";

    private MonthlyProgressTemplate mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the adapter is built below, because it fills year_c, month_c and day_c,
        // which the adapter takes.
        getCurrentDate();
        setContentView(R.layout.activity_progress);

        AnalyticsTracker.getInstance().trackEvent("Progress View");
        
        detailListView = (CustomListView)findViewById(R.id.daily_proress_listview);
        detailListAdapter = new DetailListAdapter(this);
        detailListView.setAdapter(detailListAdapter);
        emptyView = findViewById(R.id.empty_container);
        emptyView.setVisibility(View.INVISIBLE);
        emptyViewTv = (TextView)emptyView.findViewById(R.id.empty_tips);
        detailListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        detailListView.setDivider(null);
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                MonthlyProgressTemplate.DetailModel detail = (MonthlyProgressTemplate.DetailModel)detailListAdapter.getItem(position);
                // Only entries typed "done" or "alldone" open the course viewer, with the entry's
                // _id as the KEY_COURSE_ID extra. Any other type ignores the tap, and the course
                // viewer opens only when isFastClick() returns false.
                if(detail!= null && (detail.typ.equals("done") || detail.typ.equals("alldone"))) {
                    if (!mClickManager.isFastClick()) {
                        Intent intent = new Intent(ProgressActivity.this, CoursePeekerActivity.class);
                        intent.putExtra("KEY_COURSE_ID", detail._id);
                        startActivity(intent);
                    }
                }
            }
            
        });

        currentMonth = (TextView)findViewById(R.id.currentMonth);
        prevMonth = (ImageView)findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(mOnClickListener);
        nextMonth = (ImageView)findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(mOnClickListener);
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this)); // 创建手势动作监听器
        flipper = (ViewFlipper)findViewById(R.id.flipper);

        // Clearing first leaves the flipper with a single grid. The month switch code relies on
        // this, because it always puts the new grid at index 1 and then removes index 0.
        flipper.removeAllViews(); // 清除所有视图并加入新的GridView

        calV = new CalendarAdapter(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);

        addGridView();
        gridView.setAdapter(calV);
        flipper.addView(gridView);
        // Must follow the adapter's creation, since the title text is read from calV.
        addTextToTopTextView(currentMonth);

        findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        TextView actionTitle = (TextView) findViewById(R.id.title_tv);
        actionTitle.setText(UserInfoManager.getInstance().getChosenBabyNick() + "的学习记录");

        doServerRequest();
    }

    /**
     * Range of the most recent request. onMonthlyDataLoaded compares each reply against these two
     * values, so a late reply for a month the user has already left is dropped.
     */
    private long requestStart;
    private long requestEnd;

    private void doServerRequest() {
        // Clearing mData first stops grid taps from showing the previous month's details while
        // this month's reply is still pending. If no baby id is chosen, it stays null and taps
        // keep doing nothing.
        mData = null;
        String babyId = UserInfoManager.getInstance().getChosenBabyId();
        if (babyId == null) {
            return;
        }
        long ofst = DateUtils.getTimeZoneOffset();
        // The same helper is called with jumpMonth and jumpMonth + 1 to get the start and end
        // bounds. The timezone offset goes to the server with them.
        requestStart = DateUtils.getMonthStartMillis(jumpMonth);
        requestEnd = DateUtils.getMonthStartMillis(jumpMonth + 1);
        if (!TextUtils.isEmpty(babyId)) {
            getSubscriptions().add(ApiClient.getInstance().apiService().fetchMonthlyProgress(babyId, ofst, requestStart, requestEnd)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<MonthlyProgressTemplate>() {

                        @Override
                        public void onCompleted() {
                            
                        }
    
                        @Override
                        public void onError(Throwable e) {
                            
                        }
    
                        @Override
                        public void onNext(MonthlyProgressTemplate monthlyProgressTemplate) {
                            onMonthlyDataLoaded(monthlyProgressTemplate);
                        }
                    }));
        }
    }

    // Ignores responses that belong to a month other than the last requested one
    private void onMonthlyDataLoaded(MonthlyProgressTemplate data) {
        // For example, if the user swipes twice quickly, the first month's reply carries the first
        // range, which no longer equals requestStart and requestEnd, so it is ignored.
        if (data == null || requestStart != data.data.start || requestEnd != data.data.end) {
            return;
        }
        mData = data;
        // The calendar gets the daily records and the audio and video targets before the list is
        // updated, so the grid and the list both reflect the same reply.
        calV.updateData(mData.data.month, mData.data.start, mData.data.end, mData.data.audios_target, mData.data.videos_target);
        int day = -1;
        try {
            day = Integer.valueOf(String.valueOf(day_c));
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        // day_c is today's day of the month. After a month switch, the list shows the entry with
        // that same day number in the loaded month. If none matches, the list is cleared.
        if (day != -1) {
            for (MonthlyProgressTemplate.DailyModel daily : mData.data.month) {
                if (day == daily.day) {
                    detailListAdapter.updateData(daily.detail);
                    return;
                }
            }
        }
        detailListAdapter.clear();
    }

    /**
     * Holds the activity through a WeakReference, so the detector can call back into it without
     * the listener keeping it alive. Each callback returns false once the activity is gone.
     */
    private static class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        private WeakReference<ProgressActivity> activityRef;

        public SwipeGestureListener(ProgressActivity activity) {
            activityRef = new WeakReference<ProgressActivity>(activity);
        }

        /** 用户按下触摸屏、快速移动后松开由1个MotionEvent ACTION_DOWN, 多个ACTION_MOVE,
         * 1个ACTION_UP触发 velocityX：X轴上的移动速度，像素/秒 velocityY：Y轴上的移动速度，像素/秒 */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // While the flipper's in-animation runs, flings are refused. This keeps a second swipe
            // from starting a new switch during the slide.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isDurningAnimation.get()) {
                return false;
            }

            int gvFlag = 0; // 每次添加gridview到viewflipper中时给的标记

            // Only the horizontal distance counts, and the velocity is ignored. For example, a
            // fling from x=400 to x=250 gives 150, which is over 120, so the finger moved left and
            // the next month is shown. A move from 250 to 400 gives -150 and shows the previous
            // month.
            if (e1.getX() - e2.getX() > 120) {
                // 像左滑动
                activityRef.get().enterNextMonth(gvFlag);
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                // 向右滑动
                activityRef.get().enterPrevMonth(gvFlag);
                return true;
            }
            return false;
        }
    }

    /**
     * Before the call the flipper holds only the old grid, at index 0. The new grid goes in at
     * index 1. showPrevious wraps from index 0 to the last child, so it lands on the new grid.
     * removeViewAt(0) then drops the old grid, leaving one child again. Steps must keep this
     * order: jumpMonth changes before the adapter is built, and the adapter is replaced before the
     * title is read.
     */
    private void enterPrevMonth(int gvFlag) {
        addGridView(); // 添加一个gridView
        jumpMonth--; // 上一个月

        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth); // 移动到上一个月后，将当月显示在头标题中
        flipper.addView(gridView, gvFlag + 1);

        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        // Only the in-animation reports to this activity, and its start and end toggle
        // isDurningAnimation.
        flipper.getInAnimation().setAnimationListener(this);
        flipper.showPrevious();
        flipper.removeViewAt(0);
        doServerRequest();
    }

    /**
     * Mirror of enterPrevMonth with the offset increased. With two children, showNext moves from
     * index 0 to index 1, the new grid, before the old grid at index 0 is removed.
     */
    private void enterNextMonth(int gvFlag) {
        addGridView(); // 添加一个gridView
        jumpMonth++; // 下一个月

        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth); // 移动到下一个月后，将当月显示在头标题中
        flipper.addView(gridView, gvFlag + 1);

        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));

        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));

        flipper.getInAnimation().setAnimationListener(this);

        flipper.showNext();
        flipper.removeViewAt(0);
        // The request starts after jumpMonth has changed, so its range and the stored requestStart
        // and requestEnd refer to the month now shown.
        doServerRequest();
    }

    /**
     * 移动到下一个月后，将当月显示在头标题中
     * 
     * @param view
     */
    public void addTextToTopTextView(TextView view) {
        // Builds the year, the character 年, the month, the character 月 and a tab from the
        // adapter's shown year and month. It therefore reflects whichever calV is current.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
    }

    /**
     * Makes a new, unattached grid and stores it in the gridView field, which the caller then
     * gives an adapter and adds to the flipper. Each month switch replaces the field, so the
     * listeners always act on the current calV and mData.
     */
    private void addGridView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        int Width = display.getWidth();
        int Height = display.getHeight();

        gridView = new CustomGirdView(this);
        gridView.setNumColumns(7);
        gridView.setColumnWidth(40);
        if (Width == 720 && Height == 1280) {
            gridView.setColumnWidth(40);
        }
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除gridView边框
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);

        gridView.setOnTouchListener(new View.OnTouchListener() {
            // 将gridview中的触摸事件回传给gestureDetector
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwarding touches to the shared detector lets swipes on the calendar reach
                // SwipeGestureListener, since the grid would otherwise consume them.
                return ProgressActivity.this.gestureDetector.onTouchEvent(event);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The cell's date tag is a String. A tag of -1 clears the list and hides the empty
                // view. Clicks do nothing until the shown month's reply has set mData.
                Object obj = arg1.getTag(R.id.tag_date);
                if (obj instanceof String && mData != null) {
                    int day = Integer.valueOf(String.valueOf(obj));

                    if(day == -1) {
                        detailListAdapter.clear();
                        emptyView.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // The first daily record whose day matches is used. The tapped cell's
                    // highlight is moved through calV, and the list is refilled. If no record
                    // matches, the list and the highlight stay as they were.
                    for (MonthlyProgressTemplate.DailyModel daily : mData.data.month) {
                        if (day == daily.day) {
                            View selectBg = arg1.findViewById(R.id.select_date_bg);
                            selectBg.setVisibility(View.VISIBLE);
                            calV.clearFocus(selectBg);
                            calV.setFocus(selectBg);
                            detailListAdapter.updateData(daily.detail);
                            // A matched day with no entries shows a tip chosen by updateText. A
                            // day with entries hides the empty view.
                            if(daily.detail.size() == 0) {
                                updateText(day);
                            } else {
                                emptyView.setVisibility(View.INVISIBLE);
                            }
                            return;
                        }
                    }

                    
                }
            }

        });
        gridView.setLayoutParams(params);

    }

    /**
     * Picks the empty tip by comparing the shown month and day with today. For example, with
     * jumpMonth 0 and day_c 15, day 20 gives the future tip and day 15 the "now" tip. With
     * jumpMonth -1, every day gives the past tip.
     */
    public void updateText(int day) {
        emptyView.setVisibility(View.VISIBLE);
        if(jumpMonth == 0) {
            if(day == day_c) {
                emptyViewTv.setText(R.string.empty_tips_now);
            } else if(day > day_c) {
                emptyViewTv.setText(R.string.empty_tips_future);
            } else if(day < day_c) {
                emptyViewTv.setText(R.string.empty_tips_past);
            }
        } else if(jumpMonth > 0) {
            emptyViewTv.setText(R.string.empty_tips_future);
        } else if(jumpMonth < 0) {
            emptyViewTv.setText(R.string.empty_tips_past);
        }
    }

    private void getCurrentDate() {
        Date date = new Date();
        // The pattern "yyyy-M-d" has no zero padding, so a date in month 3 on day 7 formats with
        // "3" and "7". Splitting on "-" always gives three numeric parts, read in order as year,
        // month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); // 当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    @Override
    public void onBackPressed() {
        // The transition is set after finish(), so the screen leaves with the left-in and
        // right-out slide animations.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    };

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent's pause and resume calls are paired with the lifecycle for session
        // tracking. onResume also logs the "Progress View" event on every resume, while onCreate
        // logs through AnalyticsTracker only once.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "Progress View");
    }

    /**
     * Handles the back button and both month arrows. This path does not check isDurningAnimation,
     * so only swipes are held back during a slide.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.prevMonth:
                enterPrevMonth(gvFlag);
                break;
            case R.id.nextMonth:
                enterNextMonth(gvFlag);
                break;
            }
        }
    };

    @Override
    public void onAnimationStart(Animation animation) {
        // Set from the flipper's in-animation only. The flag is read by SwipeGestureListener to
        // reject flings until onAnimationEnd clears it.
        isDurningAnimation.set(true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        isDurningAnimation.set(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }

    /**
     * An AtomicBoolean holds this flag, read by the gesture listener and written by the animation
     * callbacks.
     */
    private AtomicBoolean isDurningAnimation = new AtomicBoolean(false);
    private ClickManager mClickManager = new ClickManager();
}
