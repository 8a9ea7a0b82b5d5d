/*
 * Shows one sub-lesson card of a course and starts that sub-lesson when the card is tapped.
 * onCreateView picks the icon, label, colours and overlay from sub.typ. A one-shot layout listener
 * then sizes the thumbnail, and updateDone reflects the locked or completed status. A tap on the
 * card goes first through share, bind-to-unlock and pay checks (these go to the host's
 * ShareDialogListener), then through the sign-in and onboarding checks, and finally to
 * handleSubCourseStart, which opens the activity for the lesson type. An unrecognised type offers
 * an app upgrade instead: DownloadService fetches the APK, the DownloadReceiver registered in
 * onCreate reports progress, and the package is installed only if its package name and signatures
 * match the running app. setSub (or restored state) must supply sub before the view is created,
 * because onViewCreated reads sub.typ.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.BaseNoticeDialog;
import com.alvetro.niuwa.common.dialog.DownloadNetworkDialog;
import com.alvetro.niuwa.common.dialog.DownloadProgressDialog;
import com.alvetro.niuwa.common.util.AgeUtil;
import com.alvetro.niuwa.common.util.AndroidVersion;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.util.xutils.util.TaskExecutor;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.course.main.lisetners.ShareDialogListener;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.flashcard.activity.FlashCardActivity;
import com.alvetro.niuwa.module.interact.course.CheckPermissionListener;
import com.alvetro.niuwa.module.interact.course.detail.InteractLessonDetailActivity;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.matchgame.MatchGameActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.speak.SpeakActivity;
import com.alvetro.niuwa.module.story.StoryActivity;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.write.WriteActivity;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class SubCourseFragment extends BaseFragment implements View.OnClickListener, PrepareInteractResView.CallBack {
    public static final String FRAGMENT_TAG = SubCourseFragment.class.getCanonicalName();
    private static final String TAG = SubCourseFragment.class.getSimpleName();

    public static final int FIRST_PAGE = 0;
    /**
     * Bundle keys that handleSubCourseStart puts into the launch intent for the speak and write
     * screens.
     */
    public static final String RID = "rid";
    public static final String COURSE_ID = "courseId";
    public static final String SUB = "sub";
    public static final String SUB_RES_TYPE = "sub_res_type";
    /**
     * Keys under which sub and mCourseData are saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String KEY_SUB_OBJ = "SUB_OBJ";
    private static final String KEY_COURSE_OBJ = "COURSE_OBJ";
    private View innerContainer;
    private ImageView taskThmb;
    private ImageView taskThmbMask;

    private ImageView startTaskBtn;

    /**
     * Id of the last view passed to onClick, or -1 when none. handleUnLoginAndNoBaby starts a
     * lesson only when this equals course_container, and then resets it to -1.
     */
    private int mCurClickId = -1;
    /**
     * Course id given to setSub; it is copied into the SubCourseTicket and into the speak and
     * write bundles.
     */
    private String courseId;

    /**
     * White overlay on the card. setAlpha makes it half-opaque (128) for locked cards and fully
     * transparent (0) for other cards.
     */
    private RoundedImageView topMask;

    /**
     * The sub-lesson shown by this card. Its typ drives the visuals, the sizing and the activity
     * to launch, and its status drives updateDone.
     */
    public UnitDataTemplate.SubData sub;

    /**
     * Parent course of the card. Its lock, share, pay and bind-to-unlock flags decide what a tap
     * does. It can be null.
     */
    public UnitDataTemplate.CourseData mCourseData;

    /**
     * Listens for DownloadService broadcasts. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    private DownloadReceiver mDownloadReceiver;

    /**
     * Index of this card among its siblings. It goes into the ticket and the analytics event, and
     * 0 triggers the bind-to-unlock prompt in onViewCreated.
     */
    private int position;

    /**
     * Root view, non-null once onCreateView has run. setSub checks it to decide whether the status
     * can be applied right away.
     */
    private View view;

    private RoundedImageView outerBackGround;

    /**
     * Dialog offering the app upgrade for unknown lesson types. It is rebuilt on each
     * showUpdateDialog call.
     */
    private Dialog updateDialog;

    /**
     * Progress dialog for the APK download. downloadInterface shows it, updates it and dismisses
     * it.
     */
    private DownloadProgressDialog dpdlgFragment;

    /**
     * Dialog asking whether to download over mobile data. It is kept in a field so its click
     * listener can dismiss it.
     */
    private BaseNoticeDialog networkDlg;

    /**
     * Filters rapid repeat taps on the card in onClick.
     */
    private ClickManager mClickManager = new ClickManager();

    private View thmbOuterContainer;

    /**
     * Host callback for the share, bind and unlock popups. Each call in this class checks it for
     * null, so without a listener those taps do nothing.
     */
    private ShareDialogListener mShareDialogListener;

    /**
     * Only built for "interaction" cards in onCreateView, so it stays null for other types; hence
     * the null checks in goToInteractCourseActivity and onDestroy.
     */
    private PrepareInteractResView mPrepareInteractResView;

    /**
     * Reuses a page fragment kept by the FragmentManager, looking it up by the tag format
     * FragmentPagerAdapter gives its pages; viewId V and tab 2 give "android:switcher:V:2". If no
     * fragment has that tag, it returns a new instance that is not yet added.
     */
    public static SubCourseFragment findOrCreateFragment(FragmentManager fm, int viewId, int tabIndex) {
        Fragment fragment = fm.findFragmentByTag(makeFragmentName(viewId, tabIndex));
        if (fragment == null) {
            return new SubCourseFragment();
        }
        return (SubCourseFragment) fragment;
    }

    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Stores the data, and applies the lock and completed state at once if the view already
     * exists; otherwise onViewCreated applies it. The type-specific visuals built in onCreateView
     * are not rebuilt here.
     */
    public void setSub(String courseId, UnitDataTemplate.SubData sub, UnitDataTemplate.CourseData courseData) {
        this.courseId = courseId;
        this.mCourseData = courseData;
        this.sub = sub;
        if (view != null) {
            updateDone(this.sub);
        }
    }

    /**
     * alpha runs from 0 to 255. From Jelly Bean on, setImageAlpha is used; older releases fall
     * back to ImageView.setAlpha(int).
     */
    private void setAlpha(int alpha) {
        if (AndroidVersion.hasJellyBean()) {
            topMask.setImageAlpha(alpha);
        } else {
            topMask.setAlpha(alpha);
        }
    }

    /**
     * True only for a non-null typ outside the nine names listed. A null sub or null typ counts as
     * known, so "quiz" gives true while null gives false.
     */
    private boolean isUnknownType(UnitDataTemplate.SubData sub) {
        return sub != null && sub.typ != null
                && !sub.typ.equals("listen")
                && !sub.typ.equals("watch")
                && !sub.typ.equals("exam")
                && !sub.typ.equals("speak")
                && !sub.typ.equals("card")
                && !sub.typ.equals("story")
                && !sub.typ.equals("speakcard")
                && !sub.typ.equals("write")
                && !sub.typ.equals("interaction");
    }

    /**
     * Makes the card's tap target and look match sub.status. sub.status must not be null, because
     * equalsIgnoreCase is called on it. The method must run after onCreateView has bound
     * innerContainer, topMask and startTaskBtn.
     */
    public void updateDone(UnitDataTemplate.SubData sub) {
        if (sub.status.equalsIgnoreCase("locked")) {
            // For a locked card of a known type, taps are switched off unless the course's weike
            // is unavailable. An unknown type keeps its earlier listener, so a tap can still reach
            // the upgrade dialog.
            if (mCourseData != null && !mCourseData.weike.isUnAvailable()) {
                if (!isUnknownType(sub)) {
                    innerContainer.setClickable(false);
                    innerContainer.setOnClickListener(null);
                }
            }

            // These checks come after the disable step on purpose: interactive, bind-to-unlock and
            // shareable courses must stay tappable while locked, so that onClick can offer their
            // unlock route.
            if (mCourseData != null && mCourseData.isInteractCourse()) {
                innerContainer.setClickable(true);
                innerContainer.setOnClickListener(this);
            }

            // 微信解锁课程
            if (mCourseData != null && mCourseData.isWeiChatUnlockCourse()) {
                innerContainer.setClickable(true);
                innerContainer.setOnClickListener(this);
            }

            // 分享解锁课程
            if (mCourseData != null && mCourseData.isShareable()) {
                innerContainer.setClickable(true);
                innerContainer.setOnClickListener(this);
            }

            // 128 of 255 leaves the white overlay at about half opacity, which dims the locked
            // card.
            setAlpha(128);
            startTaskBtn.setImageResource(R.drawable.card_icon_locked);
        } else {
            // Unlocked cards are always tappable, the overlay is cleared, and the icon returns to
            // the type icon.
            innerContainer.setClickable(true);
            innerContainer.setOnClickListener(this);
            setAlpha(0);
            setIconBySubStatus(sub);

            // A completed sub-lesson replaces the type icon with the done icon; any other unlocked
            // status keeps the type icon.
            if (sub.status.equalsIgnoreCase("completed")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_done);
            }
        }
    }

    /**
     * Saves sub and mCourseData as Parcelables so that onCreateView can restore them after the
     * fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable(KEY_SUB_OBJ, sub);
            outState.putParcelable(KEY_COURSE_OBJ, mCourseData);
        }
    }

    /**
     * Re-enables the card, which handleUnLoginAndNoBaby disabled before launching a lesson, so the
     * card can be tapped again after returning. It also clears the stop flag read by hasStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHasStop = false;
        if (innerContainer != null) {
            innerContainer.setClickable(true);
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Restored values replace any passed earlier through setSub or setCourseData.
        if (savedInstanceState != null) {
            sub = savedInstanceState.getParcelable(KEY_SUB_OBJ);
            mCourseData = savedInstanceState.getParcelable(KEY_COURSE_OBJ);
        }
        view = inflater.inflate(R.layout.sub_course_fragment_layout, null);
        innerContainer = view.findViewById(R.id.course_container);
        // The listener is set unconditionally here. updateDone later removes it for locked cards
        // of a known type.
        innerContainer.setOnClickListener(this);
        dpdlgFragment = DownloadProgressDialog.getInstance(getChildFragmentManager());
        // Without a sub, only the root, the card and the progress dialog are bound, and the root
        // is returned.
        if (sub != null) {
            ImageView thmb = (ImageView) view.findViewById(R.id.task_item_thmb);
            thmbOuterContainer = view.findViewById(R.id.image_inner_container);

            outerBackGround = (RoundedImageView) view.findViewById(R.id.outer_back_ground);

            topMask = (RoundedImageView) view.findViewById(R.id.top_mask);
            // The overlay starts as plain white; setAlpha only changes its transparency.
            topMask.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().
                    getColor(android.R.color.white)));


            taskThmb = (ImageView) view.findViewById(R.id.task_item_thmb);
            taskThmbMask = (ImageView) view.findViewById(R.id.task_item_thmb_mask);

            String url = sub.pic;

            // The tag holds the raw url of the last image requested, so re-entering with the same
            // url skips a second load.
            if (thmb.getTag() == null || !thmb.getTag().equals(url)) {
                String thumbUrl;
                // Null or empty urls pass through unchanged; any other url gets a thumbnail query
                // suffix appended.
                if (TextUtils.isEmpty(url)) {
                    thumbUrl = url;
                } else {
                    //640
                    thumbUrl = url + "?imageMogr2/thumbnail/640x";
                }
                ImageLoader.getInstance().displayImage(thumbUrl, thmb, ImageOptionsProvider.getInstance().getThumbnailOptions());
                thmb.setTag(url);
            }

            startTaskBtn = (ImageView) view.findViewById(R.id.start_task_item);
            final TextView typeDescTv = (TextView) view.findViewById(R.id.type_desc_tv);
            // The thumbnail size depends on thmbOuterContainer's width, which is known only after
            // layout. The listener removes itself after the first pass so the sizing runs once;
            // releases before Jelly Bean only have removeGlobalOnLayoutListener.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    onMeasureAndLayout();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            // Each type sets the icon, label, background colour and overlay mask. "card" and
            // "speakcard" share the flashcard look, and "exam" and "write" reuse the flashcard
            // mask.
            if (sub.typ.equals("listen")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_listen);
                typeDescTv.setText(R.string.type_desc_listen);
                outerBackGround.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().
                        getColor(R.color.listen_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_listen);

            } else if (sub.typ.equals("watch")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_watch);
                typeDescTv.setText(R.string.type_desc_watch);
                outerBackGround.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().
                        getColor(R.color.watch_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_watch);

            } else if (sub.typ.equals("exam")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_exam);
                typeDescTv.setText(R.string.type_desc_exam);
                outerBackGround.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().
                        getColor(R.color.exam_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_flashcard);

            } else if (sub.typ.equals("speak")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_speak);
                typeDescTv.setText(R.string.type_desc_speak);
                outerBackGround.setImageDrawable(new ColorDrawable(
                        AppContext.getContext().getResources().getColor(R.color.speak_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_speak);

            } else if (sub.typ.equals("card") || sub.typ.equals("speakcard")) {
                // Shared branch for "card" and "speakcard". On a tap, "speakcard" still opens
                // SpeakActivity, not FlashCardActivity.
                startTaskBtn.setImageResource(R.drawable.card_icon_flashcard);
                typeDescTv.setText(R.string.type_desc_flashcard);
                outerBackGround.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().
                        getColor(R.color.flashcard_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_flashcard);

            } else if (sub.typ.equals("story")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_reading);
                typeDescTv.setText(R.string.type_desc_reading);
                outerBackGround.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().
                        getColor(R.color.reading_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_reading);

            } else if (sub.typ.equals("write")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_write);
                typeDescTv.setText(R.string.type_desc_write);
                outerBackGround.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().
                        getColor(R.color.writting_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_flashcard);

            } else if (sub.typ.equals("interaction")) {
                startTaskBtn.setImageResource(R.drawable.card_icon_interaction);
                typeDescTv.setText(R.string.type_desc_interact);

                // 互动的描述以及icon隐藏，呈现新的View
                startTaskBtn.setVisibility(View.GONE);
                typeDescTv.setVisibility(View.GONE);

                // Interactive lessons replace the hidden icon and label with a
                // resource-preparation view in the bottom area of the card.
                mPrepareInteractResView = new PrepareInteractResView(getActivity());
                mPrepareInteractResView.setType(InteractLessonTypeEnum.NORMAL.code);

                if (mCourseData != null) {
                    // Shows the unpaid or the paid state according to needInteractCoursePay.
                    if (mCourseData.needInteractCoursePay()) {
                        mPrepareInteractResView.updateUIToUnPayView();
                    } else {
                        mPrepareInteractResView.updateUIToPaySuccessUI();
                    }
                    // This local sub shadows the field and is the course's first sub, not this
                    // card's sub. uniqueName joins the two ids, so course "c1" with sub "s9" gives
                    // "c1s9".
                    if (mCourseData.hasSub()) {
                        UnitDataTemplate.SubData sub = mCourseData.subs.get(0);
                        String uniqueName = "" + mCourseData._id + sub._id;
                        mPrepareInteractResView.initData(mCourseData._id, sub._id, uniqueName);

                        UnitDataTemplate.ResourseData resource = sub.resource;
                        // The action script id is passed only when the first sub's resource has a
                        // non-empty id.
                        if (resource != null && !TextUtils.isEmpty(resource._id)) {
                            mPrepareInteractResView.setActionScriptId(resource._id);
                        }
                    }
                }

                // The package list is handed over only when it is non-empty.
                if (mCourseData != null && mCourseData.weike != null
                        && !CollectionUtils.isEmpty(mCourseData.weike.packages)) {
                    mPrepareInteractResView.setData(mCourseData.weike.packages);
                }

                // Callbacks land in the PrepareInteractResView.CallBack methods at the end of this
                // class.
                mPrepareInteractResView.setCallBack(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE, which switches on CENTER_IN_PARENT.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                RelativeLayout cardBottomContainer =
                        (RelativeLayout) view.findViewById(R.id.card_bottom_container);
                cardBottomContainer.addView(mPrepareInteractResView, params);

                outerBackGround.setImageDrawable(new ColorDrawable(AppContext.getContext().getResources().
                        getColor(R.color.interaction_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_interaction);

            } else {
                // Fallback for any unrecognised type; together with handleSubCourseStart's last
                // branch, it leads to the upgrade prompt.
                startTaskBtn.setImageResource(R.drawable.card_icon_unknown);
                typeDescTv.setText(R.string.type_desc_unknown);
                outerBackGround.setImageDrawable(new ColorDrawable(
                        AppContext.getContext().getResources().getColor(R.color.unknown_color)));
                taskThmbMask.setImageResource(R.drawable.course_mask_unknown);
            }
        }
        return view;
    }

    /**
     * Does nothing without course data. An unpaid course opens the lesson detail page; a paid one
     * starts the resource download in PrepareInteractResView.
     */
    public void goToInteractCourseActivity() {
        if (mCourseData != null) {
            if (mCourseData.needInteractCoursePay()) {
                // The launch runs through TaskExecutor.executeShort. Any exception, such as
                // getActivity() returning null once the fragment is detached, is caught and
                // printed.
                TaskExecutor.getInstance().executeShort(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent interactLessonDetailIntent = new Intent(getActivity(), InteractLessonDetailActivity.class);
                            // COURSE_ID and ITEM_ID are sent only when the course id is non-empty;
                            // otherwise the detail page opens without them.
                            if (mCourseData != null && !TextUtils.isEmpty(mCourseData._id)) {
                                interactLessonDetailIntent.putExtra("COURSE_ID", mCourseData._id);
                                interactLessonDetailIntent.putExtra("ITEM_ID", mCourseData.itemid);
                            }
                            getActivity().startActivity(interactLessonDetailIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                if (getPrepareInteractResView() != null) {
                    // 如果用户没有打开过录音权限，则首先打开权限
                    boolean hasOpenPermission = isUserHasOpenRecordPermission();
                    if (hasOpenPermission) {
                        getPrepareInteractResView().startDownload();
                    } else {
                        getPrepareInteractResView().checkPermisson(new CheckPermissionListener() {
                            @Override
                            public void hasRecordPermission() {
                                // Stores the granted result before downloading, so the next tap
                                // skips the permission check.
                                PrefsUtils.putBooleanSync("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", true);
                                getPrepareInteractResView().startDownload();
                            }

                            @Override
                            public void hasNotOpenRecordPermission() {
                                // The download does not start, so the card that
                                // handleUnLoginAndNoBaby disabled is made tappable again.
                                innerContainer.setClickable(true);
                                PrefsUtils.putBooleanSync("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", false);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Sets only the type icon. "interaction" falls to the else branch, but its icon view was
     * hidden in onCreateView.
     */
    public void setIconBySubStatus(UnitDataTemplate.SubData sub) {
        if (sub.typ.equals("listen")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_listen);

        } else if (sub.typ.equals("watch")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_watch);

        } else if (sub.typ.equals("exam")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_exam);

        } else if (sub.typ.equals("speak")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_speak);

        } else if (sub.typ.equals("card") || sub.typ.equals("speakcard")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_flashcard);

        } else if (sub.typ.equals("story")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_reading);

        } else if (sub.typ.equals("write")) {
            startTaskBtn.setImageResource(R.drawable.card_icon_write);

        } else {
            startTaskBtn.setImageResource(R.drawable.card_icon_unknown);
        }

    }

    /**
     * Sizes the thumbnail and its mask identically, so the mask lies exactly over the image.
     * onViewCreated runs this before layout, when getWidth() is 0; the layout listener's pass
     * supplies the real width.
     */
    private void onMeasureAndLayout() {
        int mWidth = thmbOuterContainer.getWidth();
        thmbOuterContainer.getHeight();

        RelativeLayout.LayoutParams rlThmbLp = (RelativeLayout.LayoutParams) taskThmb.getLayoutParams();
        RelativeLayout.LayoutParams rlThmbMaskLp = (RelativeLayout.LayoutParams) taskThmbMask.getLayoutParams();


        int height, width, margin;
        // Ratios by type: "watch", "speak" and "interaction" take 90% of the width at 3:2, so a
        // 500 px container gives 450x300. "listen", "exam", "card", "write" and "story" are 60%
        // squares (300x300). Anything else, including "speakcard", is a 90% square.
        if (sub.typ.equals("listen")) {
            width = (int) (mWidth * 0.6f);
            height = width;
            margin = DensityUtil.dip2px(20f);

        } else if (sub.typ.equals("watch") || sub.typ.equals("speak") || sub.typ.equals("interaction")) {
            width = (int) (mWidth * 0.9f);
            height = (int) (width * 2f / 3f);
            margin = DensityUtil.dip2px(20f);

        } else if (sub.typ.equals("exam") || sub.typ.equals("card") || sub.typ.equals("write")) {
            width = (int) (mWidth * 0.6f);
            height = width;
            margin = DensityUtil.dip2px(20f);

        } else if (sub.typ.equals("story")) {
            width = (int) (mWidth * 0.6f);
            height = width;
            margin = DensityUtil.dip2px(20f);

        } else {
            width = (int) (mWidth * 0.9f);
            height = width;
            margin = DensityUtil.dip2px(20f);
        }

        // When the view has no params yet, a fresh set is made; its width and height are
        // overwritten just below.
        if (rlThmbLp == null) {
            rlThmbLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // 2dp of padding is taken off the top and the bottom; at density 2 that is 4 px each, so a
        // 300 px height becomes 292.
        int padding = DensityUtil.dip2px(2f);
        rlThmbLp.height = height - padding * 2;
        rlThmbLp.width = width;
        // The bottom margin is 0, so the image sits against the bottom of the container.
        rlThmbLp.setMargins(margin, margin, margin, 0);
        rlThmbLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        taskThmb.setLayoutParams(rlThmbLp);
        taskThmb.setPadding(0, padding, 0, padding);

        if (rlThmbMaskLp == null) {
            rlThmbMaskLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        rlThmbMaskLp.height = height - padding * 2;
        rlThmbMaskLp.width = width;
        rlThmbMaskLp.setMargins(margin, margin, margin, 0);
        rlThmbMaskLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        taskThmbMask.setLayoutParams(rlThmbMaskLp);
        taskThmb.setPadding(0, padding, 0, padding);
    }

    /**
     * Applies a first sizing pass and the status, then may open an unlock or pay flow as soon as
     * the card is shown, without a tap.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onMeasureAndLayout();
        updateDone(sub);

        // An unpaid interactive course goes to the bind-to-unlock flow when wechatget is set, and
        // otherwise to the detail page.
        if (sub.typ.equals("interaction") && mCourseData != null && mCourseData.needInteractCoursePay()) {
            if (mCourseData.wechatget) {
                goToWeiChatUnlockPage(false, true);
            } else {
                goToInteractCourseActivity();
            }
        }

        // 微信解锁课程被锁住时，第一页直接弹出解锁提示
        if (mCourseData != null && mCourseData.isWeiChatUnlockCourse() && mCourseData.isLocked() && position == 0) {
            // Only the card at position 0 prompts on its own, so a locked course that unlocks by
            // binding asks once, not once per card.
            goToWeiChatUnlockPage(false, false);
        }
    }

    /**
     * An unbound user is shown the bind popup. A bound user gets the description popup, which
     * receives whether a tap started the flow and whether the course is interactive. A bind that
     * finishes later arrives as a bus event in addEventObserver.
     */
    private void goToWeiChatUnlockPage(boolean isClick, boolean isInteract) {
        boolean hasBindWeChat = UserInfoManager.getInstance().isWechatBound();
        if (!hasBindWeChat) {
            if (mShareDialogListener != null) {
                mShareDialogListener.showWetChatBindPop();
            }
        } else {
            if (mShareDialogListener != null) {
                mShareDialogListener.showWetChatUnBindDescPop(isClick, isInteract);
            }
        }
    }

    /**
     * The bus subscription and the download receiver are set up before any view exists, so events
     * that arrive while the view is being recreated still reach this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventObserver();
        initDownloadReceiver();
    }

    /**
     * Releases the application-context receiver registered in onCreate, which would otherwise
     * outlive the fragment, and also the one held by the resource view, if any.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        if (mPrepareInteractResView != null) {
            mPrepareInteractResView.unRegisterReceiver();
        }
    }

    /**
     * Gate in front of a lesson start. A user who is not signed in is sent to sign-in, but only
     * when the card was the last tap. A user with no babies goes to onboarding whatever the last
     * tap. Otherwise, a card tap disables the card and starts the lesson.
     */
    private void handleUnLoginAndNoBaby() {
        if (!UserInfoManager.getInstance().isLoggedIn()) {
            if (mCurClickId == R.id.course_container && isAdded()) {
                SystemMsgService.showResource(R.string.course_login_info);
                Intent intent = SignInActivity.makeIntent(getActivity());
                startActivity(intent);
            }

        } else if (!UserInfoManager.getInstance().hasBabies()) {
            if (isAdded()) {
                Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }

        } else if (mCurClickId == R.id.course_container) {
            // Disabling first stops a second tap from opening the lesson twice. onResume,
            // enableInnerContainer and some failure paths turn the card back on.
            innerContainer.setClickable(false);
            handleSubCourseStart(getActivity());
            mCurClickId = -1;
        }
    }

    /**
     * "Lesson Type" is sent as a boolean from isFromRoadMap, not as the type string; "Type"
     * carries sub.typ.
     */
    private void reportSubLessonView() {
        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("ID", sub._id);
        mapAmp.put("Position", position);
        mapAmp.put("Type", sub.typ);
        mapAmp.put("Lesson Type", isFromRoadMap());

        AnalyticsTracker.getInstance().trackEvent("Sub Lesson View", mapAmp);
    }

    /**
     * True only when the host activity is MainActivity; false when detached.
     */
    private boolean isFromRoadMap() {
        if (getActivity() == null) {
            return false;
        }
        return getActivity() instanceof MainActivity;
    }

    /**
     * Records the tapped id before any checks, so the gate can later tell where it started. The
     * first matching branch wins; for example, a shareable course gets the share dialog even if it
     * is also locked for bind-to-unlock.
     */
    @Override
    public void onClick(View v) {
        if (isAdded()) {
            mCurClickId = v.getId();
            switch (mCurClickId) {
                case R.id.course_container: {
                    // A fast repeat tap returns here, and mCurClickId is still updated.
                    if (mClickManager.isFastDoubleClick()) {
                        return;
                    }

                    if (mCourseData != null && mCourseData.isShareable()) {
                        // 先分享，后解锁
                        if (mShareDialogListener != null) {
                            mShareDialogListener.showUnitShareDialog();
                        }

                    } else if (mCourseData != null && mCourseData.weike.isUnAvailable() && mCourseData.isLocked()) {
                        // 分享解锁课程
                        if (mShareDialogListener != null) {
                            mShareDialogListener.showCourseShareDialog();
                        }

                    } else if (mCourseData != null && mCourseData.isLocked() && mCourseData.isWeiChatUnlockCourse()) {
                        // 微信解锁课程并且课程被锁住必须跳过去
                        goToWeiChatUnlockPage(true, false);

                    } else if (mCourseData != null && !mCourseData.hasInteractCoursePay() && mCourseData.wechatget) {
                        // Same condition as the one used after a bind event: no interactive
                        // purchase yet, and wechatget is set.
                        goToWeiChatUnlockPage(true, true);

                    } else {
                        // Every other case, including a null mCourseData, goes through the sign-in
                        // and onboarding gate.
                        handleUnLoginAndNoBaby();
                    }

                }

                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Set in onStop and cleared in onResume; exposed through hasStop to the resource view.
     */
    private boolean mHasStop;

    @Override
    public void onStop() {
        super.onStop();
        mHasStop = true;
    }

    @Override
    public boolean hasStop() {
        return mHasStop;
    }

    /**
     * Builds a ticket from the resource id (when present), course id, sub id, position and type,
     * then opens the screen that matches sub.typ, each with the same slide-in transition. "speak",
     * "speakcard" and "write" also read sub.resource._id directly, so they need a resource.
     */
    public void handleSubCourseStart(Activity activity) {
        // A null activity returns before the analytics event is sent.
        if (activity == null) {
            return;
        }

        reportSubLessonView();

        final Intent intent = new Intent();
        SubCourseTicket ticket = new SubCourseTicket();

        UnitDataTemplate.ResourseData resource = sub.resource;
        // The resource id is optional in the ticket; without one, the ticket carries only course,
        // task, position and type.
        if (sub.resource != null && !TextUtils.isEmpty(sub.resource._id)) {
            ticket.setResourceId(resource._id);
        }
        // Setters return the ticket, so the fields are filled in one chain.
        ticket.setCourseId(courseId).setTaskId(sub._id).setTaskPostion(position).setTaskType(sub.typ);
        intent.putExtra("PARAM_COURSE_TICKET", ticket);
        intent.putExtra("from_practise", true);
        if (sub.typ.equals("listen")) {
            intent.setClass(activity, AudioActivity.class);
            intent.putExtra("extra", true);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        } else if (sub.typ.equals("watch")) {
            intent.setClass(activity, VideoActivity.class);
            intent.putExtra("extra", false);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        } else if (sub.typ.equals("exam")) {
            intent.setClass(activity, MatchGameActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        } else if (sub.typ.equals("speak") || sub.typ.equals("speakcard")) {
            // Speak lessons also receive the course id, resource id, resource type and the
            // Serializable sub in a bundle.
            Bundle bundle = new Bundle();
            intent.setClass(activity, SpeakActivity.class);
            bundle.putString(COURSE_ID, courseId);
            bundle.putString(RID, sub.resource._id);
            bundle.putString(SUB_RES_TYPE, sub.resource.typ);
            bundle.putSerializable(SUB, sub);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        } else if (sub.typ.equals("card")) {
            intent.setClass(activity, FlashCardActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        } else if (sub.typ.equals("story")) {
            intent.setClass(activity, StoryActivity.class);
            intent.putExtra("PARAM_STORY_FROM_COURSE", true);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        } else if (sub.typ.equals("write")) {
            Bundle bundle = new Bundle();
            bundle.putString(RID, sub.resource._id);
            bundle.putString("COURSE_ID", this.courseId);
            bundle.putSerializable(SUB, sub);
            intent.setClass(activity, WriteActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        } else if (sub.typ.equals("interaction")) {
            // Interactive lessons take the pay or download path instead of a direct activity
            // launch.
            goToInteractCourseActivity();

        } else {
            // No lesson screen opens here, so the card disabled by handleUnLoginAndNoBaby is
            // turned back on right away.
            innerContainer.setClickable(true);
            if (isAdded()) {
                String url = AppContext.getDownloadUrl();
                showUpdateDialog(url);
            }
        }
    }

    /**
     * The dialog is 90% of the screen wide; a 1080 px screen gives 972 px. Cancel only dismisses;
     * confirm dismisses in every case and checks the network only when the link is non-empty.
     */
    private void showUpdateDialog(final String downloadLink) {

        updateDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        updateDialog.getWindow().getAttributes();
        updateDialog.setContentView(R.layout.update_dialog);

        ((TextView) updateDialog.findViewById(R.id.alert_text)).setText("Oops! 需要升级App才能使用此功能");
        ((Button) updateDialog.findViewById(R.id.confirm)).setText("立即升级");
        ((Button) updateDialog.findViewById(R.id.cancel)).setText("等等");

        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        updateDialog.getWindow().setLayout(width, height);
        updateDialog.setCancelable(true);
        updateDialog.setCanceledOnTouchOutside(true);
        updateDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        updateDialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(downloadLink)) {
                    checkNetwork(downloadLink);
                }
                updateDialog.dismiss();
            }
        });

        // Exceptions from show() are swallowed, so a failed show leaves no dialog and no error.
        try {
            updateDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Downloads at once if the app-wide flag already allows non-Wi-Fi downloads, or if the
     * fragment is detached and cannot host a dialog. On mobile data it asks first; on any other
     * network type it downloads at once.
     */
    private void checkNetwork(final String downloadLink) {
        if (MyApplication.ApkResNoneWifiDownloadEnable || !isAdded()) {
            doAppUpGrade(downloadLink);
        } else if (NetworkUtil.getNetworkType(getActivity()) == NetworkUtil.TYPE_MOBILE) {
            networkDlg = DownloadNetworkDialog.getInstance(getChildFragmentManager());
            networkDlg.showDialog(getChildFragmentManager());
            networkDlg.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.confirm:
                            // The choice is stored in a MyApplication static field, so later
                            // upgrades in the same process skip the prompt after a confirm.
                            MyApplication.ApkResNoneWifiDownloadEnable = true;
                            doAppUpGrade(downloadLink);
                            if (networkDlg != null && networkDlg.isAdded()) {
                                networkDlg.dismissAllowingStateLoss();
                            }
                            break;
                        case R.id.cancel:
                            MyApplication.ApkResNoneWifiDownloadEnable = false;
                            if (networkDlg != null && networkDlg.isAdded()) {
                                networkDlg.dismissAllowingStateLoss();
                            }
                            break;
                        default:
                            break;
                    }
                }

            });
        } else {
            doAppUpGrade(downloadLink);
        }
    }

    /**
     * Makes sure the download folder exists, then asks DownloadService to fetch the APK. Failures
     * to start the service are logged, not thrown.
     */
    private void doAppUpGrade(String upgradeUrl) {
        String filePath = StorageUtils.getDownloadDir(AppContext.getContext()).getAbsolutePath();
        FileUtils2.createPath(new File(filePath), true);
        Intent apkDownIntent = new Intent(AppContext.getContext(), DownloadService.class);
        apkDownIntent.setAction(DownloadService.ACTION_DOWNLOAD);
        apkDownIntent.putExtra("type", 6);
        // The id is the MD5 key of the url, so the same link always maps to the same task id.
        apkDownIntent.putExtra("_id", StringUtils.md5Key(upgradeUrl));
        apkDownIntent.putExtra("url", upgradeUrl);
        apkDownIntent.putExtra("download_type", 2);
        apkDownIntent.putExtra("path", filePath);
        try {
            AppContext.getContext().startService(apkDownIntent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * The receiver is registered on the application context for the ACTION_DOWNLOAD action, which
     * is also the action the upgrade intent uses.
     */
    private void initDownloadReceiver() {
        mDownloadReceiver = new DownloadReceiver(downloadInterface);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_DOWNLOAD);
        AppContext.getContext().registerReceiver(mDownloadReceiver, filter);
    }

    private void unregisterReceiver() {
        AppContext.getContext().unregisterReceiver(mDownloadReceiver);
    }

    // download_type 2 为App安装包下载
    private DownloadReceiver.DownloadTaskListener downloadInterface = new DownloadReceiver.DownloadTaskListener() {

        // Shows the progress dialog when it is not yet added or is not hidden, and only while this
        // fragment is attached.
        @Override
        public void onDownloadTaskAdded(final String id, final String url, int download_type) {
            if (download_type == 2) {
                if (dpdlgFragment != null && isAdded()) {
                    if (dpdlgFragment != null && (!dpdlgFragment.isAdded() || !dpdlgFragment.isHidden())) {
                        dpdlgFragment.showDialog(getChildFragmentManager());
                    }
                }
            }
        }

        @Override
        public void onDownloadTaskStop(String id, String url, int download_type) {
        }

        @Override
        public void onDownloadTaskProgress(String id, String url, int download_type, long progress) {
            // Progress arrives as a long and is narrowed to int for the dialog.
            if (download_type == 2) {
                if (isAdded() && dpdlgFragment != null) {
                    dpdlgFragment.setProgress((int) progress);
                }
            }
        }

        @Override
        public void onDownloadTaskError(String id, String url, int download_type, int errorCode) {
            // On error the dialog closes and a message is shown; nothing retries.
            if (download_type == 2) {
                if (isAdded() && dpdlgFragment != null) {
                    dpdlgFragment.dismissAllowingStateLoss();
                    SystemMsgService.show("网络不给力，请稍后再试");
                }
            }
        }

        // After a 500 ms delay, closes the dialog and installs the file, but only if
        // isSignedAsThisApp accepts it; any other file is left uninstalled.
        @Override
        public void onDownloadTaskComplete(String id, String url, final String full_path, int download_type) {
            if (download_type == 2) {
                if (isAdded()) {
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dpdlgFragment != null) {
                                dpdlgFragment.dismissAllowingStateLoss();
                            }
                            if (isSignedAsThisApp(AppContext.getContext(), full_path)) {
                                AgeUtil.installApk(getActivity(), full_path);
                            }
                        }
                    }, 500);
                }
            }
        }
    };

    /**
     * Accepts the archive only if it parses, has the running app's package name, carries at least
     * one signature, and its signature array equals the installed one element by element. Any
     * exception is logged and gives false.
     */
    private static boolean isSignedAsThisApp(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
    }

    /**
     * Subscribes to SourceEvent on the bus and adds the subscription to getSubscriptions(). The
     * error handler ignores errors.
     */
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new Action1<Object>() {

            // Codes 4097 and 4103 resume the start gate. 4117 marks the user as bound, closes the
            // bind popup and opens the description popup.
            public void onEvent(SourceEvent loginEvent) {
                int eventType = loginEvent.eventType;
                switch (eventType) {
                    case 4097:
                        onLoginSucceed();
                        break;
                    case 4103:
                        onChildGained();
                        break;
                    case 4117:
                        SystemMsgService.show("绑定成功");
                        UserInfoManager.getInstance().setWechatBind(true);
                        if (mShareDialogListener != null) {
                            mShareDialogListener.disMissWeChatBindPop();

                            // 绑定成功后，跳到微信解锁课程描述的弹窗
                            boolean isInteract = false;
                            // isInteract uses the same test as onClick's fourth branch, so the
                            // popup matches the flow a tap would have taken.
                            if (mCourseData != null && !mCourseData.hasInteractCoursePay() && mCourseData.wechatget) {
                                isInteract = true;
                            }
                            mShareDialogListener.showWetChatUnBindDescPop(false, isInteract);
                        }
                        break;
                    default:
                        break;
                }
            }

            // The observable is built from SourceEvent.class, so each event is cast back to
            // SourceEvent here.
            @Override
            public void call(Object eventObjcet) {
                onEvent((SourceEvent) eventObjcet);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {

            }
        }));
    }

    /**
     * Resumes the start gate only when mCurClickId equals start_task_item.
     */
    public void onLoginSucceed() {
        if (mCurClickId == R.id.start_task_item) {
            handleUnLoginAndNoBaby();
        }
    }

    /**
     * Same rule as onLoginSucceed: the gate runs again only when mCurClickId equals
     * start_task_item.
     */
    public void onChildGained() {
        if (mCurClickId == R.id.start_task_item) {
            handleUnLoginAndNoBaby();
        }
    }

    /**
     * Set by the host; without it, share, bind and description popups are skipped.
     */
    public void setShareDialogListener(ShareDialogListener listener) {
        this.mShareDialogListener = listener;
    }

    public void setCourseData(UnitDataTemplate.CourseData courseData) {
        this.mCourseData = courseData;
    }

    /**
     * Null for any card whose type is not "interaction".
     */
    public PrepareInteractResView getPrepareInteractResView() {
        return mPrepareInteractResView;
    }

    /**
     * The methods from here on implement PrepareInteractResView.CallBack; this one reports
     * isVisible().
     */
    @Override
    public boolean isInteractCourseFragmentVisible() {
        return isVisible();
    }

    /**
     * Walks two fragments up; only when that grandparent is a UnitFragment is exitUnit called.
     */
    @Override
    public void exitCurrentSubCourse() {
        if (getParentFragment() != null) {
            Fragment fragment = getParentFragment().getParentFragment();
            if (fragment != null && fragment instanceof UnitFragment) {
                UnitFragment unitFragment = (UnitFragment) fragment;
                unitFragment.exitUnit();
            }
        }
    }

    /**
     * Lets the resource view make the card tappable again after its own flow ends.
     */
    @Override
    public void enableInnerContainer() {
        if (innerContainer != null) {
            innerContainer.setClickable(true);
        }
    }

    /**
     * Reports false when there is no course data.
     */
    @Override
    public boolean hasCoursePay() {
        if (mCourseData == null) {
            return false;
        }
        return mCourseData.hasInteractCoursePay();
    }

    // 本地记录的用户是否曾经打开过录音权限
    private boolean isUserHasOpenRecordPermission() {
        // Reads the flag saved by goToInteractCourseActivity; it defaults to false until a result
        // is stored.
        return PrefsUtils.getBoolean("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", false);
    }

    /**
     * Clears the dim overlay after a payment result and updates the course data in place, so later
     * checks on mCourseData see the new status.
     */
    public void updateUIAndDataSourceOnReceivedPayResult() {
        setAlpha(0);
        // The status is changed only when a non-empty status already exists; a null weike or empty
        // status is left alone.
        if (mCourseData != null && mCourseData.weike != null && !TextUtils.isEmpty(mCourseData.weike.status)) {
            mCourseData.weike.status = "interactionavailable";
        }
    }
}
