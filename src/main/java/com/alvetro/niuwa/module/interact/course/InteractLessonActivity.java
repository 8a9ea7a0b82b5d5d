/*
 * Runs an interactive video lesson: a full-screen SurfaceView plays the lesson video through
 * InteractLessonPresenter, and at interaction points the presenter calls back through InteractView
 * so the activity overlays a drag, tap or speak widget in a mask container sized to match the
 * video. Startup waits for the first layout before requesting the lesson script. The surface
 * callbacks hand the holder to the presenter and take it away again, and a successful unzip starts
 * the opening. Widget results go back to the presenter as scores and jump ids, and the scores are
 * collected by a CourseProgressUploader. At the end, progress is either uploaded or sent as a
 * phonics sub-task, then a finish animation and an optional reward dialog are chained before exit,
 * with delayed UI work routed through a weakly referencing Handler.
 */
package com.alvetro.niuwa.module.interact.course;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.util.CourseProgressUploader;
import com.alvetro.niuwa.common.widget.StandardExitDialogFragment;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.TicketEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.http.entity.DragWidget;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetBase;
import com.alvetro.niuwa.logic.network.http.entity.SpeakWidget;
import com.alvetro.niuwa.logic.network.http.entity.TapWidget;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.NewRoadMap.SendLessonProgressManager;
import com.alvetro.niuwa.module.game.GameExitFragment;
import com.alvetro.niuwa.module.game.GuavatarRewardDialog;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.interact.course.view.InteractView;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractListener;
import com.alvetro.niuwa.module.interact.course.viewwidget.base.InterBaseView;
import com.alvetro.niuwa.module.interact.course.viewwidget.drag.DragItemGenerator;
import com.alvetro.niuwa.module.interact.course.viewwidget.drag.InterDragView;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.UnzipFileInterface;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.InterSpeakView;
import com.alvetro.niuwa.module.interact.course.viewwidget.tap.InterTapView;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;
import com.alvetro.niuwa.receivers.SendCourseReportReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.ScreenStateWatcher;
import com.alvetro.progressbar.vertical.VerticalProgressBar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class InteractLessonActivity extends BaseMvpActivity<InteractLessonPresenter, InteractView>
        implements SurfaceHolder.Callback2, View.OnClickListener,
        CourseProgressUploader.ReportCallback, SendLessonProgressManager.CallBack,
        GameExitFragment.CallBack,
        InteractView,
        InteractListener, UnzipFileInterface, ScreenStateWatcher.ScreenStateListener {

    private final static String TAG = InteractLessonActivity.class.getSimpleName();

    private static final String ARG_FOLDER_NAME = "folder_name";
    private static final String ARG_SUB_COURSE_ID = "sub_course_id";

    private static final String PARAM_FOLDER_NAME = "FOLDER_NAME";
    private static final String PARAM_SCORE_NUM = "SCORE_NUM";
    private static final String PARAM_CURRENT_WIDGET = "CURRENT_WIDGET";
    private static final String PARAM_COURSE_ID = "COURSE_ID";
    private static final String PARAM_SUB_COURSE_ID = "SUB_COURSE_ID";
    private static final String PARAM_REPORT_TEMPLATE = "REPORT_TEMPLATE";
    /**
     * Message codes for WeakActivityHandler. Each is one more than the previous, so every case in
     * handleMessage gets a distinct value.
     */
    private static final int MSG_ADD_MASK_VIEW = 0x1000;
    private static final int MSG_REMOVE_MASK_VIEW = MSG_ADD_MASK_VIEW + 1;
    private static final int MSG_UPDATE_SCORE_PROGRESS = MSG_REMOVE_MASK_VIEW + 1;
    private static final int MSG_SHOW_ACTION_BACK_BTN = MSG_UPDATE_SCORE_PROGRESS + 1;
    private static final int MSG_HIDE_ACTION_BACK_BTN = MSG_SHOW_ACTION_BACK_BTN + 1;
    private static final int MSG_EXIT_INTERACT_LESSON = MSG_HIDE_ACTION_BACK_BTN + 1;

    /**
     * Loading dialog created on the first global layout in onCreate. showDialog and dismissDialog
     * both check isAdded, so a second show or dismiss call does nothing.
     */
    ProgressDialogFragment dialog;

    private String mFolderName;
    /**
     * Last speak score. A widget score of -1 is stored as 0, and values above 60 select the
     * animated bar in showScoreView.
     */
    private int mScoreNum;
    private String mCourseId;
    private String mSubCourseId;
    /**
     * Stays null only when the launching intent is null. It collects per-widget scores through
     * reportScore and uploads them at the end of a NORMAL lesson, reporting back through
     * reportSuccess or reportFail.
     */
    private CourseProgressUploader mReporter;

    /**
     * Widget currently overlaid. It is saved across state restore, decides whether a score view
     * applies, and supplies the widget id for exit analytics.
     */
    private InteractWidgetBase mCurWidget;
    /**
     * Overlay view built for mCurWidget. It is replaced for each new widget only after its sound
     * resources have been released.
     */
    private InterBaseView mInterBaseView;
    FrameLayout mMaskContainer;
    View mProgress;
    private FrameLayout mActionContainer;
    private ImageView mActionBack;
    private ImageView mActionPlay;
    private GameExitFragment mGameExitFragment;
    /**
     * Last value passed to onWindowFocusChanged, exposed to the presenter through hasFocus().
     */
    private boolean hasFocus;

    /**
     * Size the surface was last laid out at by requestSurfaceLayout. It is static so the drag item
     * layout can read it through getVideoW and getVideoH, and both values are 0 until the first
     * layout.
     */
    private static int sVideoW;
    private static int sVideoH;

    /**
     * Set once a speak widget is shown, so later speak widgets are skipped until
     * resetShowSpeakFlag clears it.
     */
    private boolean mHasShowSpeak;
    /**
     * Keeps showScoreView from adding a second score overlay; removeMaskAllView clears it.
     */
    private boolean isScoreViewShowing = false;

    private View mScoreView;
    private VerticalProgressBar progressBar;
    private TextView score;
    private View topBox;

    /**
     * Lesson kind from the intent, defaulting to NORMAL. onEndOfLesson compares it with
     * InteractLessonTypeEnum codes to choose how progress is sent.
     */
    private int mType;
    private String mActionScriptId;
    private McPcSubTaskTicket mcPcSubTaskTicket;

    private StandardExitDialogFragment standardExitFragment;
    private WeakActivityHandler mCustomHandler;

    private ScreenStateWatcher mScreenStateWatcher;
    SurfaceView mSurfaceView;
    /**
     * Used by onBackPressed so that rapid repeated back presses open the exit dialog only once.
     */
    private ClickManager clickManager = new ClickManager();

    /**
     * Builds the launch intent, and onCreate reads back the same keys. An empty folder name makes
     * the activity finish at once, and without a ticket no exit analytics are sent.
     */
    public static Intent makeIntentForWholeLesson(Context context, String folderName,
                                                  String courseId,
                                                  String sub_course_id,
                                                  String actionScriptId,
                                                  int type,
                                                  McPcSubTaskTicket mcPcSubTaskTicket) {
        Intent intent = new Intent();

        intent.setClass(context, InteractLessonActivity.class);
        intent.putExtra(ARG_FOLDER_NAME, folderName);
        intent.putExtra(PARAM_COURSE_ID, courseId);
        intent.putExtra("ACTION_SCRIPT_ID", actionScriptId);
        intent.putExtra(ARG_SUB_COURSE_ID, sub_course_id);
        intent.putExtra("type", type);
        intent.putExtra("mc_pc_sub_task_ticket", mcPcSubTaskTicket);

        return intent;
    }

    public static int getVideoW() {
        return sVideoW;
    }

    public static int getVideoH() {
        return sVideoH;
    }

    /**
     * Registers screen on/off callbacks. It is called from surfaceCreated, so each new valid
     * surface creates a new watcher; surfaceDestroyed and onDestroy unregister it.
     */
    private void addScreenStateWatcher() {
        mScreenStateWatcher = new ScreenStateWatcher(this);
        mScreenStateWatcher.setListener(this);
        mScreenStateWatcher.register();
    }

    private void stopScreenStateWatcher() {
        if (mScreenStateWatcher != null) {
            mScreenStateWatcher.unregister();
        }
    }

    @Override
    protected InteractLessonPresenter createPresenter() {
        return new InteractLessonPresenter();
    }

    @Override
    protected InteractView getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (intent != null) {
            mFolderName = intent.getStringExtra(ARG_FOLDER_NAME);
            mCourseId = intent.getStringExtra(PARAM_COURSE_ID);
            mSubCourseId = intent.getStringExtra(ARG_SUB_COURSE_ID);
            mActionScriptId = intent.getStringExtra("ACTION_SCRIPT_ID");
            mType = intent.getIntExtra("type", InteractLessonTypeEnum.NORMAL.code);
            mcPcSubTaskTicket = (McPcSubTaskTicket) intent.getSerializableExtra("mc_pc_sub_task_ticket");

            // The upload outcome comes back to this activity through reportSuccess and reportFail.
            mReporter = new CourseProgressUploader(this,
                    mCourseId, mSubCourseId,
                    getPresenter().getSubscriptions());
            mReporter.setReportCallback(this);
        }

        // Nothing else can be set up without a folder name, so the activity shows a message and
        // finishes before any content view is set.
        if (TextUtils.isEmpty(mFolderName)) {
            SystemMsgService.show("Empty folder. Fail to start.");
            finish();
        } else {
            // Cleared here and set back to true in releaseResAndExit, so the flag stays false for
            // as long as the lesson runs.
            MainActivity.S_IS_SUB_COURSE_VISIBLE = false;
            mCustomHandler = new WeakActivityHandler(this);
            getPresenter().setFolderName(mFolderName);
            getPresenter().setReplay(true);
            setContentView(R.layout.activity_interact);
            initView();

            // The script request waits for the first global layout so that the surface view
            // already has its size. The listener then removes itself, so the request and the
            // loading dialog happen only once.
            mSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(16)
                @Override
                public void onGlobalLayout() {
                    dialog = ProgressDialogFragment.getInstance(getSupportFragmentManager());
                    // fetch lesson script
                    getPresenter().requestLessonContent(mActionScriptId);
                    showDialog();
                    // removeOnGlobalLayoutListener exists only from API 16; older devices use the
                    // deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= 16) {
                        mSurfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mSurfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            toggleOnFullScreen();
        }
    }

    private void showDialog() {
        if (dialog != null && !dialog.isAdded()) {
            dialog.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * dismissAllowingStateLoss is used and any exception is swallowed, so a dismiss after the
     * state was saved does not throw out of this method.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isAdded()) {
            try {
                dialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                // ignored;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;

        // Losing focus moves the presenter to background. Regaining it moves the presenter back to
        // foreground and reapplies immersive mode, which a dialog or the system UI may have
        // cleared.
        if (!this.hasFocus || isExitDialogShowing()) {
            getPresenter().setAsBackGround();

        } else {
            getPresenter().setAsForeGround();
            toggleOnFullScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only between onResume and onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reporter progress is saved with the other fields so that collected scores survive
        // recreation. It is restored only if a reporter was created from the intent.
        if (outState != null) {
            outState.putString(PARAM_FOLDER_NAME, mFolderName);
            outState.putInt(PARAM_SCORE_NUM, mScoreNum);
            outState.putSerializable(PARAM_CURRENT_WIDGET, mCurWidget);
            outState.putString(PARAM_COURSE_ID, mCourseId);
            outState.putString(PARAM_SUB_COURSE_ID, mSubCourseId);
            outState.putSerializable(PARAM_REPORT_TEMPLATE, mReporter.getProgress());
        }
        getPresenter().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mFolderName = savedInstanceState.getString(PARAM_FOLDER_NAME);
            mScoreNum = savedInstanceState.getInt(PARAM_SCORE_NUM);
            mCurWidget = (InteractWidgetBase) savedInstanceState.getSerializable(PARAM_CURRENT_WIDGET);
            mCourseId = savedInstanceState.getString(PARAM_COURSE_ID);
            mSubCourseId = savedInstanceState.getString(PARAM_SUB_COURSE_ID);
            if (mReporter != null) {
                mReporter.setProgress((CourseProgressTemplate) savedInstanceState.getSerializable(PARAM_REPORT_TEMPLATE));
            }
        }
        getPresenter().onRestoreInstanceState(savedInstanceState);
    }

    private void toggleOnFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SystemUtils.applyImmersiveMode(this);
    }

    private void toggleOffFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SystemUtils.showSystemUi(this);
    }

    private void initView() {

        mActionContainer = (FrameLayout) findViewById(R.id.action_container);
        mActionBack = (ImageView) findViewById(R.id.action_back);
        mActionPlay = (ImageView) findViewById(R.id.action_play);
        mActionContainer.setVisibility(View.GONE);
        mActionBack.setOnClickListener(this);
        mActionPlay.setOnClickListener(this);

        // The debug next button shows only when SdkConfig.STAT_ENABLED is set; tapping it calls
        // the presenter's debugJump.
        findViewById(R.id.action_debug_next).setVisibility(SdkConfig.STAT_ENABLED ? View.VISIBLE : View.GONE);
        findViewById(R.id.action_debug_next).setOnClickListener(this);

        // add surfaceview first
        findViewById(R.id.surface_view).setOnClickListener(this);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // The activity is the holder callback, so surfaceCreated and surfaceDestroyed drive player
        // setup and teardown.
        mSurfaceView.getHolder().addCallback(this);

        mProgress = findViewById(R.id.progress_bar);
        mProgress.setVisibility(View.GONE);
        mMaskContainer = (FrameLayout) findViewById(R.id.mask_container);
    }

    /**
     * Each overlay type has its own release method. A null view or any other view type is left
     * alone.
     */
    private void releaseSoundPlayerRes() {
        if (mInterBaseView != null && mInterBaseView instanceof InterDragView) {
            InterDragView interDragView = (InterDragView) mInterBaseView;
            interDragView.releaseMediaPlay();
        }
        if (mInterBaseView != null && mInterBaseView instanceof InterTapView) {
            InterTapView interTapView = (InterTapView) mInterBaseView;
            interTapView.releaseSoundRes();
        }
        if (mInterBaseView != null && mInterBaseView instanceof InterSpeakView) {
            InterSpeakView interSpeakView = (InterSpeakView) mInterBaseView;
            interSpeakView.releaseSoundRes();
        }
    }

    /**
     * True only while the exit fragment exists and its dialog is showing; onWindowFocusChanged
     * treats that case like lost focus.
     */
    private boolean isExitDialogShowing() {
        return standardExitFragment != null &&
                standardExitFragment.getDialog() != null &&
                standardExitFragment.getDialog().isShowing();
    }

    @Override
    public void onBackPressed() {
        // isFastClick filters rapid repeats. findOrCreateFragment reuses an existing fragment, and
        // show is skipped when it is already showing, so the exit dialog is not stacked.
        if (!clickManager.isFastClick() && !isFinishing()) {
            mGameExitFragment = GameExitFragment.findOrCreateFragment(getSupportFragmentManager());
            mGameExitFragment.setCallBack(this);
            if (!mGameExitFragment.isShowing()) {
                mGameExitFragment.show(getSupportFragmentManager());
            }
        }
    }

    /**
     * Sends analytics only for phonics sub-lessons, where a ticket is present. WidgetID is added
     * only when a widget with an id was on screen, and Time is always sent as 0.
     */
    public void reportSubLessonExit() {
        if (mcPcSubTaskTicket != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("ID", mcPcSubTaskTicket.getResId());
            map.put("Position", mcPcSubTaskTicket.getPosition());
            Lessons.SubsBean sub = mcPcSubTaskTicket.getSub();
            if (sub != null) {
                map.put("Type", sub.typ);
            }
            if (mCurWidget != null && !TextUtils.isEmpty(mCurWidget.id)) {
                map.put("WidgetID", mCurWidget.id);
            }
            map.put("Time", 0);
            AnalyticsTracker.getInstance().trackEvent("Sub Lesson Exit", map);
        }
    }

    /**
     * Every exit path ends here. The holder callback is removed before the surface is released, so
     * this activity gets no further surface callbacks. Then the media player is released and the
     * activity finishes.
     */
    @Override
    public void releaseResAndExit() {
        MainActivity.S_IS_SUB_COURSE_VISIBLE = true;
        if (mSurfaceView != null) {
            mSurfaceView.getHolder().removeCallback(this);
            mSurfaceView.getHolder().getSurface().release();
        }
        if (getPresenter() != null) {
            getPresenter().releaseMediaPlayer();
        }
        finish();
    }

    @Override
    public void onPrepareAdjustVideoSize(int w, int h) {
        requestSurfaceLayout(w, h);
    }

    /**
     * Fits the video into the decor view at its own aspect ratio and gives the same size to the
     * surface and the mask container, so overlays line up with the picture. Example: a 1000x500
     * video (ratio 2.0) in a 1800x1200 view (ratio 1.5) is relatively wider, so the height becomes
     * 1800/2 = 900 and the width 900*2 = 1800.
     */
    private void requestSurfaceLayout(int w, int h) {
        int newW = SystemUtils.getDecorViewWidth(this);
        int newH = SystemUtils.getDecorViewHeight(this);
        float videoScale = (float) w / (float) h;
        float viewScale = (float) newW / (float) newH;
        if (videoScale >= viewScale) {
            newH = (int) ((float) newW / videoScale);
        } else {
            newW = (int) ((float) newH * videoScale);
        }

        // Width is recomputed from the final height and ratio in either branch, so the result is
        // always width = height × ratio, truncated.
        newW = (int) ((float) newH * videoScale);
        // Stored statically before the zero check, so a zero-sized result still overwrites the
        // previous values.
        sVideoW = newW;
        sVideoH = newH;

        // A zero width or height leaves the current layout params untouched.
        if (mSurfaceView != null &&
                newW != 0 && newH != 0) {
            FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams)
                    mSurfaceView.getLayoutParams();
            llp.width = newW;
            llp.height = newH;
            mSurfaceView.setLayoutParams(llp);
            mSurfaceView.requestLayout();
            // set mask view layoutparam.
            mMaskContainer.setLayoutParams(llp);
            mMaskContainer.requestLayout();
        }
    }

    @Override
    public void removeMaskAllView() {
        isScoreViewShowing = false;
        mCustomHandler.sendEmptyMessageDelayed(MSG_REMOVE_MASK_VIEW, 300);
    }

    /**
     * The view is added through the handler after 300 ms. MSG_ADD_MASK_VIEW first removes any
     * existing children, so the container holds at most one overlay at a time.
     */
    private void addMaskView(View child, FrameLayout.LayoutParams fl) {
        MaskViewHolder obj = new MaskViewHolder(child, fl);
        Message msg = mCustomHandler.obtainMessage(MSG_ADD_MASK_VIEW);
        msg.obj = obj;
        mCustomHandler.sendMessageDelayed(msg, 300);
    }

    /**
     * Any child means an overlay is active. onClick then ignores play/pause and action-bar taps.
     */
    public boolean hasMaksView() {
        return mMaskContainer != null && mMaskContainer.getChildCount() > 0;
    }

    @Override
    public void showInteractView(InteractWidgetBase widget) {
        if (widget != null) {

            releaseSoundPlayerRes();

            mCurWidget = widget;

            switch (widget.widgetType) {
                case "drag":
                    mInterBaseView = null;
                    mInterBaseView = new InterDragView(this);

                    // Drag items are laid out against the static video size, so
                    // requestSurfaceLayout must have run before a drag widget arrives.
                    DragItemGenerator generator = new DragItemGenerator(((DragWidget) widget));
                    generator.setFolderName(mFolderName).renderData(
                            (InterDragView) mInterBaseView, this,
                            getVideoW(), getVideoH());
                    ((InterDragView) mInterBaseView).setInteractListener(this).
                            setFolderName(mFolderName);
                    addMaskView(mInterBaseView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    break;
                case "tap":
                    mInterBaseView = null;
                    mInterBaseView = new InterTapView(this);
                    ((InterTapView) mInterBaseView).setInteractListener(this).
                            setFolderName(mFolderName);
                    ((InterTapView) mInterBaseView).setData((TapWidget) widget);
                    addMaskView(mInterBaseView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    break;
                case "speak":
                    // Any further speak widget is ignored until resetShowSpeakFlag(false) is
                    // called.
                    if (!mHasShowSpeak) {
                        mInterBaseView = null;
                        mInterBaseView = new InterSpeakView(this);
                        ((InterSpeakView) mInterBaseView).setData((SpeakWidget) widget);
                        ((InterSpeakView) mInterBaseView).setInteractListener(this).
                                setFolderName(mFolderName);
                        addMaskView(mInterBaseView, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));

                        // reset state.
                        mHasShowSpeak = true;
                    }
                    break;
            }

        }
    }

    /**
     * NORMAL lessons upload the collected scores, with the outcome arriving in reportSuccess or
     * reportFail. MC_PHONICS lessons send a progress record with the chosen baby, course and
     * sub-course, with the outcome arriving in onSendProgressSuccess or onSendProgressFail. Any
     * other type does nothing here.
     */
    @Override
    public void onEndOfLesson() {

        if (mType == InteractLessonTypeEnum.NORMAL.code) {
            if (mReporter != null) {
                mReporter.upload();
            }
        }else if (mType == InteractLessonTypeEnum.MC_PHONICS.code) {
            ProgressTemplete data = new ProgressTemplete();
            data.bid = UserInfoManager.getInstance().getChosenBabyId();
            data.lid = mCourseId;
            data.subtaskid = mSubCourseId;
            SendLessonProgressManager sendLessonProgressManager =new SendLessonProgressManager();
            sendLessonProgressManager.setCallBack(this);
            sendLessonProgressManager.sendProgress(data);
        }
    }

    /**
     * Records without a widget id are dropped, and an empty score is recorded as "0".
     */
    private void reportScore(String widgetType, String id, String url, String score) {
        if (mReporter != null && !TextUtils.isEmpty(id)) {
            String s = TextUtils.isEmpty(score) ? "0" : score;
            mReporter.addRecord(widgetType, id, url, s);
        }
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {

    }

    /**
     * Only a valid surface gets a screen watcher and is handed to the presenter's media player. An
     * invalid surface is logged, and the view's visibility is cycled off and back on.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Surface surface = holder.getSurface();

        if (surface != null && surface.isValid()) {
            addScreenStateWatcher();
            // prepare video
            if (holder != null && holder.getSurface().isValid()) {
                getPresenter().setMediaPlayer(holder);
            }
        } else {
            CrashReporter.log("[set visibility]...surface is inValid.");
            CrashReporter.logException(new Exception("Invalid surface view."));
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Teardown order: release the surface, let the presenter save its state, leave full screen,
     * stop the watcher, mark background, and only then destroy the player. A release failure is
     * logged and does not stop the remaining steps.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            holder.getSurface().release();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        CrashReporter.log("[surfaceDestroyed]");
        if (getPresenter() != null) {
            getPresenter().saveStateWhileDestroy();
        }
        toggleOffFullScreen();
        stopScreenStateWatcher();
        getPresenter().setAsBackGround();
        getPresenter().destoryMediaPlayer();
    }

    /**
     * Only a speak widget removes the hide watcher and hides the transition here; drag and tap
     * leave it. With no current widget model the lesson exits.
     */
    @Override
    public void removeTransition() {
        InteractWidgetBase widgetBase = getPresenter().getCurrentWidgetModel();
        if (widgetBase != null) {
            switch (widgetBase.widgetType) {
                case "drag":
                    break;
                case "tap":
                    break;
                case "speak":
                    getPresenter().removeTransitionHideWatcher();
                    hideTransition();
                    break;
            }
        } else {
            releaseResAndExit();
        }
    }

    @Override
    public void notifyInteractLayerTimeOut() {
        if (mInterBaseView != null) {
            mInterBaseView.onInteractTimeOut();
        }
    }

    @Override
    public void dismissLoadingProgress() {
        dismissDialog();
    }

    @Override
    public void onTimeOut() {
    }

    @Override
    public void onGainResult(String jumpId) {
        getPresenter().onGainResult(jumpId);
    }

    /**
     * Applies only to a speak widget that did not time out, and at most once until
     * removeMaskAllView resets the flag. Scores above 60 get the animated bar and 60 or below get
     * an image, so 61 shows the bar and 60 shows the image.
     */
    @Override
    public void showScoreView() {
        if (mCurWidget != null && mCurWidget.widgetType.equals("speak")
                && !isScoreViewShowing && !getPresenter().isTimeOut()) {
            if (mScoreNum > 60) {
                addScoreView(mScoreNum);
            } else {
                addTextScoreView();
            }
            isScoreViewShowing = true;
        }
    }

    /**
     * A fixed 200dp square, 75dp from the left. Its top margin is half the screen height minus
     * 100dp, which centres it vertically.
     */
    private void addTextScoreView() {
        ImageView imageView = new ImageView(AppContext.getContext());
        imageView.setImageResource(R.drawable.img_do_it);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(200), DensityUtil.dpToPx(200));
        params.leftMargin = DensityUtil.dpToPx(75);
        params.topMargin = SystemUtils.getScreenHeight() / 2 - DensityUtil.dpToPx(100);
        addMaskView(imageView, params);
    }

    @Override
    public void onRequestIteractLessonScriptError() {
        releaseResAndExit();
    }

    /**
     * Animates the bar's "progress" property from 0 to the target over 1.5 s at a constant rate.
     * At start, MSG_UPDATE_SCORE_PROGRESS begins a 20 ms update loop for the text and box. At end,
     * the loop is stopped and the exact mScoreNum replaces the rounded value.
     */
    private void startProgressAnim(final View view, int dstProgress) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "progress", 0, dstProgress);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCustomHandler.sendEmptyMessage(MSG_UPDATE_SCORE_PROGRESS);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCustomHandler.hasMessages(MSG_UPDATE_SCORE_PROGRESS)) {
                    mCustomHandler.removeMessages(MSG_UPDATE_SCORE_PROGRESS);
                }
                score.setText("" + mScoreNum);
                view.clearAnimation();
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    /**
     * A score of -1 is stored as 0. The transition is hidden and the jump id is passed on to the
     * presenter.
     */
    @Override
    public void onScoreAnswer(int socre, String nextId) {
        getPresenter().removeTransitionHideWatcher();
        hideTransition();
        mScoreNum = socre == -1 ? 0 : socre;
        onGainResult(nextId);
    }

    @Override
    public int getScoreNum() {
        return mScoreNum;
    }

    @Override
    public String getCourseId() {
        return mCourseId;
    }

    /**
     * Asks whether to resume from the saved record or start over: the cancel button plays from the
     * start and confirm plays from the record. Back presses and outside taps do not close it.
     */
    @Override
    public void showReplayDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.layout_standardexitfragment);

        // Width is 4/5 of the shorter screen side, so 1080x1920 gives 864 px; the height wraps the
        // content.
        int minScreenW = Math.min(SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
        int windowW = minScreenW * 4 / 5;

        int windowH = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(windowW, windowH);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getPresenter().actionPlayFromStart();
            }
        });

        ((TextView) dialog.findViewById(R.id.title)).setText("欢迎回来!");
        ((TextView) dialog.findViewById(R.id.alert_text)).setText("继续上一次的学习进度吗？");

        ((Button) dialog.findViewById(R.id.cancel)).setText("从头学习");
        ((Button) dialog.findViewById(R.id.confirm)).setText("继续学习");

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        dialog.dismiss();
                        getPresenter().actionPlayFromStart();
                        break;
                    case R.id.confirm:
                        dialog.dismiss();
                        getPresenter().actionPlayFromRecord();
                        break;
                }
            }
        };
        dialog.findViewById(R.id.cancel).setOnClickListener(listener);
        dialog.findViewById(R.id.confirm).setOnClickListener(listener);

        dialog.show();
    }

    @Override
    public void toastReplay() {
        // Posted 200 ms later through the handler.
        mCustomHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemMsgService.show("上次学习到此环节，为您续播");
            }
        }, 200);
    }

    /**
     * Inflates the rating layout with the avatar hidden and queues it as a mask view. The bar
     * animation starts only once the view has been laid out after the delayed add, when the bar's
     * height is known.
     */
    private void addScoreView(int scoreNum) {
        mScoreView = LayoutInflater.from(this).inflate(
                R.layout.interact_speak_rating_layout, null, false);
        RoundedImageView icon = (RoundedImageView)
                mScoreView.findViewById(R.id.baby_avatar_iv);
        icon.setVisibility(View.GONE);
        score = (TextView) mScoreView.findViewById(R.id.score_text);
        topBox = mScoreView.findViewById(R.id.score_box);
        progressBar = (VerticalProgressBar) mScoreView.findViewById(R.id.rating_bar);
        progressBar.setProgressTextVisibility(VerticalProgressBar.ProgressTextVisibility.Invisible);
        UserInfoManager.getInstance().getChosenBabyAvatar();
        final FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.bottomMargin = DensityUtil.dpToPx(-5);
        addMaskView(mScoreView, fl);
        mScoreView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(16)
            @Override
            public void onGlobalLayout() {
                // Target is the score scaled to the bar's max and rounded up; for example, score
                // 85 with a max of 1000 gives 850.
                int dst = (int) Math.ceil(((float) scoreNum * progressBar.getMax() / 100f));
                startProgressAnim(progressBar, dst);
                if (Build.VERSION.SDK_INT >= 16) {
                    mScoreView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mScoreView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Runs every 20 ms during the animation. The text shows progress/10 rounded up, so 850 shows
     * 85. With max 1000, progress 850 and a 400 px bar, bottom is -60 and the top margin becomes
     * 60 px + 40dp, so the box rises as the bar fills.
     */
    private void updateTextAndUpdateProgress() {
        int totalHeight = progressBar.getHeight();

        int result = (int) Math.ceil(((float) progressBar.getProgress() / 10));
        score.setText("" + result);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) topBox.getLayoutParams();
        int bottom = -(int) (((float) (progressBar.getMax() - progressBar.getProgress()) / (float) (progressBar.getMax())) * totalHeight);
        rl.setMargins(rl.leftMargin, -bottom + DensityUtil.dpToPx(40), rl.rightMargin, 0);
        topBox.setLayoutParams(rl);
    }

    @Override
    public void onStartInteract() {

    }

    @Override
    public void onStopInteract() {
        // Shows the transition spinner, which also starts the presenter's hide watcher, then
        // pauses the video.
        showTransition();
        getPresenter().pausePlay();
    }

    @Override
    public void reportInteractScoreToServer(String widgetType, String widgetId, String url, String totalScore) {
        reportScore(widgetType, widgetId, url, totalScore);
    }

    @Override
    public void resetShowSpeakFlag(boolean flag) {
        mHasShowSpeak = flag;
    }

    @Override
    public void showTransition() {
        mProgress.setVisibility(View.VISIBLE);
        getPresenter().startTransitionHideWatcher();
    }

    @Override
    public void hideTransition() {
        // The spinner is hidden after 800 ms rather than at once.
        mProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgress.removeCallbacks(this);
                mProgress.setVisibility(View.GONE);
            }
        }, 800);
    }

    /**
     * Only a speak overlay records, so this does nothing for other widgets.
     */
    private void toggleRecord() {
        if (mInterBaseView instanceof InterSpeakView) {
            InterSpeakView interSpeakView = (InterSpeakView) mInterBaseView;
            interSpeakView.toggleRecord();
        }
    }

    @Override
    public void onScreenOn() {
        // Turning the screen on toggles recording; turning it off saves presenter state, as
        // surface destruction does.
        toggleRecord();
    }

    @Override
    public void onScreenOff() {
        if (getPresenter() != null) {
            getPresenter().saveStateWhileDestroy();
        }
    }

    @Override
    public void refreshUnZipFileProgress(String downloadUrl, int progress, String id) {
    }

    @Override
    public void onUnZipSuccess(String md5name) {
        // Playback of the opening waits until the lesson archive has been unzipped.
        getPresenter().startPlayOpening();
    }

    @Override
    public void onUnZipFail() {
        // fail to unzip assets.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the screen watcher and releases overlay sounds; the window flags are set back to
        // full screen.
        toggleOnFullScreen();
        stopScreenStateWatcher();
        releaseSoundPlayerRes();
    }

    @Override
    public void updateTimeOutProgress(int progress) {
        // These timeout-progress calls do nothing before an overlay has been built.
        if (mInterBaseView != null) {
            mInterBaseView.updateTimeOutProgress(progress);
        }
    }

    @Override
    public void resetTimeOutProgress() {
        if (mInterBaseView != null) {
            mInterBaseView.resetTimeOutProgress();
        }
    }

    @Override
    public void hideTimeOutProgress() {
        if (mInterBaseView != null) {
            mInterBaseView.hideTimeOutProgress();
        }
    }

    @Override
    public void showTimeOutProgress() {
        if (mInterBaseView != null) {
            mInterBaseView.showTimeOutProgress();
        }
    }

    @Override
    public boolean hasFocus() {
        return hasFocus;
    }

    @Override
    public void reportSuccess(UnitDataTemplate template) {
        // Any pending exit message is dropped so only the latest template is used. A 0 ms delay
        // runs the finish flow on the handler after this callback returns.
        if (mCustomHandler.hasMessages(MSG_EXIT_INTERACT_LESSON)) {
            mCustomHandler.removeMessages(MSG_EXIT_INTERACT_LESSON);
        }
        Message message = Message.obtain();
        message.what = MSG_EXIT_INTERACT_LESSON;
        message.obj = template;
        mCustomHandler.sendMessageDelayed(message, 0);
    }

    /**
     * Shows the finish animation. Its dismissal leads to the reward dialog, or straight to
     * sendAndBack.
     */
    public void onExitInteractLesson(final UnitDataTemplate unitDataTemplate) {
        CourseFinishAnimDlg courseFinishAnimDlg = CourseFinishAnimDlg.findOrCreateFragment(getSupportFragmentManager());
        courseFinishAnimDlg.show(getSupportFragmentManager());
        courseFinishAnimDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
            @Override
            public void onDismiss() {
                showInteractReward(unitDataTemplate);
            }
        });
    }

    private void showInteractReward(UnitDataTemplate template) {
        // The reward dialog appears only when the response carries a guavatar; either way the flow
        // ends in sendAndBack.
        if (template != null && template.data != null && template.data.guavatar != null) {// 展示奖励
            GuavatarRewardDialog grd = GuavatarRewardDialog.findOrCreateFragment(getSupportFragmentManager());
            grd.setGuavatar(template.data.guavatar, mSubCourseId);
            grd.setDismissListener(new GuavatarRewardDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    sendAndBack();
                }
            });
            grd.show(getSupportFragmentManager());
        } else {
            sendAndBack();
        }
    }

    private void sendAndBack() {
        // Broadcasts ACTION_SEND_COURSE_REPORT before exiting.
        Intent intent = new Intent(SendCourseReportReceiver.ACTION_SEND_COURSE_REPORT);
        sendBroadcast(intent);
        releaseResAndExit();
    }

    @Override
    public void reportFail() {
        releaseResAndExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.action_debug_next:
                getPresenter().debugJump();
                break;
            case R.id.action_play:
                if (!hasMaksView()) {
                    getPresenter().actionStartOrPause();
                }
                break;
            case R.id.surface_view:
                // Surface taps toggle the back/play bar unless an overlay is up. A pending show is
                // cleared before a fresh one is sent.
                if (!hasMaksView()) {
                    if (!isActionContainterVisible()) {
                        if (mCustomHandler.hasMessages(MSG_SHOW_ACTION_BACK_BTN)) {
                            mCustomHandler.removeMessages(MSG_SHOW_ACTION_BACK_BTN);
                        }
                        mCustomHandler.sendEmptyMessage(MSG_SHOW_ACTION_BACK_BTN);
                    } else {
                        mCustomHandler.sendEmptyMessage(MSG_HIDE_ACTION_BACK_BTN);
                    }
                }
                break;
        }
    }

    @Override
    public void setBtnPlay(boolean isPaused) {
        // The paused state shows the play icon; playing shows the pause icon.
        mActionPlay.setBackgroundResource(isPaused ? R.drawable.btn_play_sm : R.drawable.btn_pause_sm);
    }

    public boolean isActionContainterVisible() {
        return mActionContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onSendProgressSuccess(final LessonProgressTemplate template) {
        // Phonics success path, mirroring onExitInteractLesson after a 400 ms delay: finish
        // animation first, then the reward.
        mCustomHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCustomHandler.removeCallbacks(this);
                CourseFinishAnimDlg courseFinishAnimDlg = CourseFinishAnimDlg.findOrCreateFragment(getSupportFragmentManager());
                courseFinishAnimDlg.show(getSupportFragmentManager());
                courseFinishAnimDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                    @Override
                    public void onDismiss() {
                        showMcPhReward(template);
                    }
                });
            }
        }, 400);
    }

    private void showMcPhReward(final LessonProgressTemplate template) {
        if (template != null && template.data != null && template.data.guavatar != null) {// 展示奖励
            GuavatarRewardDialog grd = GuavatarRewardDialog.findOrCreateFragment(getSupportFragmentManager());
            // The reward is tagged with the ticket's sub id, or an empty string when the ticket or
            // its sub is missing.
            String subLessonId = "";
            if (mcPcSubTaskTicket != null && mcPcSubTaskTicket.getSub() != null) {
                subLessonId = mcPcSubTaskTicket.getSub()._id;
            }
            grd.setGuavatar(template.data.guavatar, subLessonId);
            grd.setDismissListener(new GuavatarRewardDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    postAndBack();
                }
            });
            grd.show(getSupportFragmentManager());
        } else {
            postAndBack();
        }
    }

    private void postAndBack() {
        // Posts a TicketEvent carrying the ticket on RxBus so listeners learn the outcome, then
        // exits; the failure path posts a different code.
        RxBus.getInstance().post(new TicketEvent(4131, mcPcSubTaskTicket));
        releaseResAndExit();
    }

    @Override
    public void onSendProgressFail() {
        RxBus.getInstance().post(new TicketEvent(4133, mcPcSubTaskTicket));
        releaseResAndExit();
    }

    @Override
    public void onExitClick() {
        // Exit was chosen in GameExitFragment: analytics are sent first, then the lesson is torn
        // down.
        reportSubLessonExit();
        releaseResAndExit();
    }

    @Override
    public void onResumeClick() {
        // Resuming dismisses the exit dialog and toggles recording back, as onCancel also does.
        if (mGameExitFragment != null) mGameExitFragment.dismiss();
        toggleRecord();
    }

    @Override
    public void onCancel() {
        toggleRecord();
    }

    /**
     * Holds the activity through a WeakReference so pending delayed messages do not keep a
     * finished activity alive. Messages that arrive after it has been collected are ignored.
     */
    static class WeakActivityHandler extends Handler {
        private WeakReference<InteractLessonActivity> activity;

        public WeakActivityHandler(InteractLessonActivity activity) {
            this.activity = new WeakReference<InteractLessonActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity != null && activity.get() != null) {
                switch (msg.what) {
                    case MSG_ADD_MASK_VIEW:
                        if (activity.get().mMaskContainer.getChildCount() > 0) {
                            activity.get().mMaskContainer.removeAllViews();
                        }
                        MaskViewHolder obj = (MaskViewHolder) msg.obj;
                        activity.get().mMaskContainer.addView(obj.view, obj.params);
                        break;
                    case MSG_REMOVE_MASK_VIEW:
                        if (activity.get().mMaskContainer.getChildCount() > 0) {
                            activity.get().mMaskContainer.removeAllViews();
                        }
                        break;
                    case MSG_UPDATE_SCORE_PROGRESS:
                        activity.get().updateTextAndUpdateProgress();
                        // Reposts itself every 20 ms until onAnimationEnd removes it.
                        this.sendEmptyMessageDelayed(MSG_UPDATE_SCORE_PROGRESS, 20);
                        break;
                    case MSG_SHOW_ACTION_BACK_BTN:
                        if (activity.get().mActionContainer != null) {
                            activity.get().mActionContainer.setVisibility(View.VISIBLE);
                            if (this.hasMessages(MSG_HIDE_ACTION_BACK_BTN)) {
                                this.removeMessages(MSG_HIDE_ACTION_BACK_BTN);
                            }
                            // Auto-hides after 3 s. Any earlier pending hide is removed first, so
                            // the timer restarts on each show.
                            this.sendEmptyMessageDelayed(MSG_HIDE_ACTION_BACK_BTN, 3000);
                        }
                        break;
                    case MSG_HIDE_ACTION_BACK_BTN:
                        if (activity.get().mActionContainer != null) {
                            activity.get().mActionContainer.setVisibility(View.GONE);
                        }
                        break;
                    case MSG_EXIT_INTERACT_LESSON:
                        activity.get().onExitInteractLesson((UnitDataTemplate) msg.obj);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Carries a view and its layout params in Message.obj for MSG_ADD_MASK_VIEW.
     */
    static class MaskViewHolder {
        public View view;
        public FrameLayout.LayoutParams params;

        public MaskViewHolder(View viewToAdd, FrameLayout.LayoutParams fl) {
            view = viewToAdd;
            params = fl;
        }
    }
}
