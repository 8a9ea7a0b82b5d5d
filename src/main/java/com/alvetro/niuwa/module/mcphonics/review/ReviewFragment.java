/*
 * Review screen that fetches the chosen baby's review progress, shows one of three panels (nothing
 * to review, start reviewing, progress or finished) and launches the review game. The first load
 * comes from onCreateView with courseFinish false. Later loads come from ticket events on RxBus
 * with courseFinish true, which decides between the start panel and the progress panel. The last
 * response is kept in mData and read by the game launch and by analytics. beginCur records where
 * reviewing started, so completion and exit events can report how many lessons were reviewed. A
 * successful WeChat share leads to back navigation.
 */
package com.alvetro.niuwa.module.mcphonics.review;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.bus.event.TicketEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.ReviewsTemplate;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.game.GameLandscapeActivity;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.services.SystemMsgService;
import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ReviewFragment extends BaseFragment implements ShareSuccessListener{

    /**
     * Canonical class name, public so it can serve as the tag when this fragment is added to a
     * FragmentManager.
     */
    public static final String FRAGMENT_TAG = ReviewFragment.class.getCanonicalName();
    private static final String TAG = ReviewFragment.class.getSimpleName();

    @BindView(R.id.bear_icon)
    ImageView bearIcon;

    @BindView(R.id.course_title_has_review)
    TextView courseTxtHasReview;

    @BindView(R.id.icon_has_review)
    RoundedImageView mIconHasReview;

    @BindView(R.id.course_done_txt)
    TextView courseDoneTxt;

    @BindView(R.id.continue_study_container)
    LinearLayout mContainueStudyContainer;

    @BindView(R.id.share_container)
    RelativeLayout mShareContainer;

    @BindView(R.id.review_progress)
    TextView mReviewProgressTxt;

    @BindView(R.id.progess_txt)
    TextView mProgressTxt;

    @BindView(com.alvetro.sgqbniuwa.R.id.icon)
    RoundedImageView icon;

    @BindView(R.id.course_title)
    TextView courseTitle;

    @BindView(R.id.progress_bar)
    MagicProgressBar progressBar;

    @BindView(R.id.no_review_text)
    TextView noReViewTxt;

    @BindView(R.id.no_review_subText)
    TextView noReviewSubTxt;

    @BindView(R.id.no_review_container)
    RelativeLayout noReviewContainer;

    @BindView(R.id.start_review_container)
    RelativeLayout startReviewContainer;

    @BindView(R.id.finish_review_container)
    RelativeLayout finishReviewContainer;

    @BindView(R.id.progress_container)
    RelativeLayout progressContainer;

    @BindView(R.id.finish_tomorrow)
    TextView finishTomorrow;

    @BindView(R.id.finish_continue)
    TextView finishContinue;

    @BindView(R.id.share_to_wechat)
    RelativeLayout weixinContainer;

    @BindView(R.id.share_to_pengyouquan)
    RelativeLayout pengyouquanContainer;

    /**
     * Released in onDestroyView, after which the bound views must not be touched.
     */
    private Unbinder unbinder;
    /**
     * Value of the "typ" argument, passed on as the type of the game's task ticket.
     */
    private String mType;
    /**
     * Value of the "lv" argument, sent with every review request and recorded as Type in the
     * completion event.
     */
    private String mLv;
    /**
     * The review position (cur) seen on the first in-progress load. It stays 0 if that load found
     * nothing pending or everything done. Completion and exit events report mData.cur minus this
     * value.
     */
    private int beginCur;
    /**
     * Latest review data from the server. It is null until the first response arrives, and each
     * reader of this field checks for that.
     */
    private ReviewsTemplate.Data mData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Both mLv and mType stay null when the fragment has no arguments.
        if (arguments != null) {
            mLv = arguments.getString("lv");
            mType = arguments.getString("typ");
        }
        // The bus subscription starts here, before any view exists, and is held in the fragment's
        // subscription holder alongside the network requests.
        addCourseFinishWatcher();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        final View mRootView = inflater.inflate(R.layout.fragment_review, null);
        unbinder = ButterKnife.bind(this, mRootView);
        // The first load passes courseFinish false, which lets showData show the start panel and
        // record beginCur.
        requestServer(false);
        return mRootView;
    }

    /**
     * Fetches review progress for the chosen baby and the level mLv on an IO thread and delivers
     * it on the main thread. courseFinish is forwarded to showData, so a refresh after a finished
     * task shows the progress panel instead of the start panel. A response without data leaves the
     * screen as it is.
     */
    private void requestServer(final boolean courseFinish) {
        String curBabyId = UserInfoManager.getInstance().getChosenBabyId();
        getSubscriptions().add(ApiClient.getInstance().apiService()
                .fetchLessonReviews(curBabyId, mLv)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Raw subscriber, so the item is cast to the reviews template here.
                        ReviewsTemplate template = (ReviewsTemplate) o;
                        handleReviews(template);
                    }

                    public void handleReviews(ReviewsTemplate template) {
                        if (template != null) {
                            if (template.data != null) {
                                showData(template.data, courseFinish);
                            }
                        }
                    }
                }));
    }

    /**
     * Listens on RxBus for TicketEvent. Ticket types 4131 and 4133 both reload the review data
     * with courseFinish true, and every other type is ignored. The second action is the error
     * callback of the bus subscription.
     */
    public void addCourseFinishWatcher() {
        getSubscriptions().add(RxBus.getInstance().toObservable(TicketEvent.class).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                // The raw Action1 receives Object, so the event is cast to TicketEvent before it
                // is handled.
                handleTicketEvent((TicketEvent) o);
            }

            // task finish events refresh the review progress
            public void handleTicketEvent(TicketEvent mcPcEvent) {
                switch (mcPcEvent.ticketType) {
                    case 4131:
                        requestServer(true);
                        break;
                    case 4133:
                        requestServer(true);
                        break;
                    default:
                        break;
                }
            }

        }, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) {
            }
        }));
    }

    /**
     * Chooses the panel from cur and total. Zero of zero means nothing to review. cur equal to
     * total means every lesson is reviewed, so the finished progress panel is shown, and the
     * completion event is sent only on a refresh after a finished task. Otherwise the next lesson
     * number is written, so cur 2 of total 5 gives "3/5". The first load then shows the start
     * panel and stores cur in beginCur, while a refresh shows the progress panel.
     */
    private void showData(final ReviewsTemplate.Data data, boolean courseFinish) {
        // Stored before branching, so the click handlers and analytics always see the newest
        // response.
        mData = data;
        // Checked before cur == total, which would also match 0/0 and show the finished state.
        if (data.cur == 0 && data.total == 0) {
            showNoReview();
        } else if (data.cur == data.total) {
            showProgress(data);
            if (courseFinish) {
                reportReviewComplete();
            }
        } else {
            String progress = (data.cur + 1) + "/" + data.total;
            mProgressTxt.setText(progress);
            if (!courseFinish) {
                showStart(data);
                beginCur = data.cur;
            } else {
                showProgress(data);
            }
        }
    }

    /**
     * Sends "Review Complete" with the number of lessons reviewed during this visit and the level.
     * For example, beginCur 2 and cur 5 give Count 3.
     */
    private void reportReviewComplete() {
        if(mData!=null) {
            Map<String,Object> map= new HashMap<>();
            map.put("Count",mData.cur-beginCur);
            map.put("Type",mLv);
            AnalyticsTracker.getInstance().trackEvent("Review Complete",map);
        }
    }

    /**
     * Shows the empty panel, greeting the chosen baby by nickname, and hides the start and
     * progress panels.
     */
    private void showNoReview() {
        bearIcon.setImageResource(R.drawable.cite_bear_review_2);
        noReViewTxt.setText(UserInfoManager.getInstance().getChosenBabyNick() + "真棒！");
        noReviewSubTxt.setText("学习过的课程都掌握的非常棒了!\r\n快去学习新课程吧");
        noReviewContainer.setVisibility(View.VISIBLE);
        startReviewContainer.setVisibility(View.INVISIBLE);
        finishReviewContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows only the start panel. The title and thumbnail are filled only when the response
     * includes a lesson; otherwise the previous values stay.
     */
    private void showStart(ReviewsTemplate.Data data) {
        bearIcon.setImageResource(R.drawable.cite_bear_review_1);
        noReviewContainer.setVisibility(View.INVISIBLE);
        startReviewContainer.setVisibility(View.VISIBLE);
        finishReviewContainer.setVisibility(View.INVISIBLE);
        if (data.lesson != null) {
            courseTitle.setText(data.lesson.ttl);
            Glide.with(this).load(data.lesson.thmb).into(icon);
        }
    }

    /**
     * Runs the delayed back navigation after a successful share.
     */
    Handler handler = new Handler();
    /**
     * Shows the progress panel in one of two states. When all lessons are done it shows the gold
     * image, the share buttons and the done text. Otherwise it shows the next lesson's title and
     * thumbnail and the continue button. Both states then set the bar to cur/total and the label
     * to "cur/total", so 2 of 5 gives 0.4 and "2/5".
     */
    private void showProgress(ReviewsTemplate.Data data) {
        noReviewContainer.setVisibility(View.INVISIBLE);
        startReviewContainer.setVisibility(View.INVISIBLE);
        finishReviewContainer.setVisibility(View.VISIBLE);
        if (data.cur == data.total) {
            bearIcon.setImageResource(R.drawable.cite_bear_review_2);
            mIconHasReview.setImageResource(R.drawable.img_goldguauga);
            mContainueStudyContainer.setVisibility(View.GONE);
            mShareContainer.setVisibility(View.VISIBLE);
            courseTxtHasReview.setVisibility(View.GONE);
            courseDoneTxt.setVisibility(View.VISIBLE);
            courseDoneTxt.setText(R.string.review_done_txt);
        } else {
            if (data.lesson != null) {
                courseTxtHasReview.setVisibility(View.VISIBLE);
                courseTxtHasReview.setText(data.lesson.ttl);
                courseDoneTxt.setVisibility(View.GONE);
                Glide.with(this).load(data.lesson.thmb).into(mIconHasReview);
            }
            mContainueStudyContainer.setVisibility(View.VISIBLE);
            mShareContainer.setVisibility(View.GONE);
            bearIcon.setImageResource(R.drawable.cite_bear_review_1);
        }
        // Both values are cast to float to keep the fraction; integer division would give 0 for
        // any cur below total.
        float percent = (float) data.cur / (float) data.total;
        progressBar.setPercent(percent);
        String progress = data.cur + "/" + data.total;
        mReviewProgressTxt.setText("已完成" + progress + "课");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.like_back)
    void back(){
        onBakcBtnClick();
    }

    /**
     * Pops the top back stack entry at once when the stack is not empty; with an empty stack
     * nothing happens. Any exception from the pop is logged to CrashReporter rather than
     * propagated.
     */
    private void onBakcBtnClick() {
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

    /**
     * The start button and the finished panel's continue button both launch the game, but only the
     * start button is tracked as "Review Click".
     */
    @OnClick({R.id.action_start_review,R.id.finish_continue})
    void startReview(View v) {
        goToGame();
        if(v.getId() ==R.id.action_start_review) {
            AnalyticsTracker.getInstance().trackEvent("Review Click");
        }
    }

    /**
     * Builds a Lessons object whose only sub is the lesson's review and wraps it in a task ticket
     * at position 0, with the review resource id and mType. It then starts GameLandscapeActivity
     * with that ticket. Nothing happens until data that includes a lesson has loaded.
     */
    private void goToGame() {
        if (mData != null) {
            if (mData.lesson != null) {
                Intent intent = new Intent();
                ReviewsTemplate.Data.Lesson lesson = mData.lesson;
                // The id extra is left out when the id is empty, though the Lessons copy below
                // still carries it.
                if (!TextUtils.isEmpty(lesson._id)) {
                    intent.putExtra("id", lesson._id);
                }
                Lessons mLesson = new Lessons();
                mLesson._id = lesson._id;
                mLesson.ttl = lesson.ttl;
                List<Lessons.SubsBean> subs = new ArrayList<Lessons.SubsBean>();
                Lessons.SubsBean subsBean = new Lessons.SubsBean();
                subsBean._id = lesson.review._id;
                subsBean.desc = lesson.review.desc;
                subsBean.typ = lesson.review.typ;
                Lessons.SubsBean.ResourceBean resource = new Lessons.SubsBean.ResourceBean();
                resource._id = lesson.review.resource._id;
                resource.typ = lesson.review.resource.typ;
                subsBean.resource = resource;
                subs.add(subsBean);
                mLesson.subs = subs;

                McPcSubTaskTicket taskTicket = new McPcSubTaskTicket.Builder().setLessons(mLesson).setPosition(0).setRedId(lesson.review.resource._id).setType(mType).build();
                intent.putExtra("mc_pc_sub_task_ticket", taskTicket);
                // rid and typ go along with the ticket as plain extras taken from the same review.
                intent.putExtra("rid",lesson.review.resource._id);
                intent.putExtra("typ",lesson.review.typ);

                intent.setClass(getContext(),  GameLandscapeActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * Both buttons leave the screen through the same back handling as the back button.
     */
    @OnClick({R.id.finish_tomorrow,R.id.continue_study_container})
    void onReviewTomorrow(){
        back();
    }

    /**
     * Shows a message instead of sharing when WeChat is not installed.
     */
    @OnClick(R.id.share_to_pengyouquan)
    void onPengYouQuanClick() {
        if(!AppInstallChecker.getInstance().isWeChatInstalled()){
            SystemMsgService.showResource(R.string.share_error_for_wechat_not_install);
        }else {
            doShare(pengyouquanContainer);
        }
    }

    /**
     * Same WeChat check as the other share button, passing this container so its view id selects
     * the target.
     */
    @OnClick(R.id.share_to_wechat)
    void onWeiXinClick() {
        if(!AppInstallChecker.getInstance().isWeChatInstalled()){
            SystemMsgService.showResource(R.string.share_error_for_wechat_not_install);
        }else {
            doShare(weixinContainer);
        }
    }

    /**
     * Shares a link built from the base URL with the user id and the chosen baby id, titled with
     * the baby's nickname. The share goes to the platform matching the clicked view's id. This
     * fragment is then registered as the listener, so shareComplete runs on success.
     */
    private void doShare(View v) {
        UserInfoManager accountCenter = UserInfoManager.getInstance();
        String shareUrl = String.format(WebUrls.baseUrl + "/checkin-share.html?user_id=%s&baby_id=%s", accountCenter.getUserId(), accountCenter.getChosenBabyId());
        String abstractTxt = "赶快和宝贝一起来学吧！";
        String title = "我和宝贝" + accountCenter.getChosenBabyNick() + "在「乐学岛」复习了课程！";
        ShareFacade.shareToPlatform(v.getId(), title, abstractTxt, "", "pid", -1, "cat", "age", getActivity(), "",
                shareUrl, "Review");
        ShareFacade.setShareSuccessListener(this);
    }

    /**
     * Unbinds the views and, when the data shows reviewing left unfinished, reports the exit.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        reportReviewExit();
    }

    /**
     * Sends "Review Exit" with the lessons reviewed during this visit, only when data has loaded
     * and cur differs from total. A 0/0 response therefore sends nothing.
     */
    private void reportReviewExit() {
        if(mData!=null && mData.cur!=mData.total) {
            Map<String,Object> map=new HashMap<>();
            map.put("Count",mData.cur-beginCur);
            AnalyticsTracker.getInstance().trackEvent("Review Exit",map);
        }
    }

    /**
     * Posts a SourceEvent with code 4137 on RxBus, then leaves the screen after 300 ms through the
     * same back handling as the back button.
     */
    @Override
    public void shareComplete() {
        RxBus.getInstance().post(new SourceEvent(4137));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBakcBtnClick();
            }
        }, 300L);
    }

    @Override
    public void shareError() {

    }

    @Override
    public void shareCancel() {

    }
}
