/*
 * Builds the end-of-story page shown after a book is read. The constructor wires the page's
 * buttons to this view as click listener, fills in the title, loads the cover through the artwork
 * manager and starts a pulse on the finish button background. All clicks go through onClick, which
 * checks the view id: start over, get reader, an info screen, or finish. Finishing reports story
 * progress. In practice mode it then posts unit progress on an IO thread and, back on the main
 * thread, shows a course-finish dialog whose dismissal leaves the story and posts a bus event;
 * otherwise the activity exits with share. Request subscriptions live in one composite that is
 * created on demand.
 */
package com.alvetro.niuwa.module.story.views.book;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.body.ProgressReporter;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;
import com.alvetro.niuwa.module.story.StoryActivity;
import com.alvetro.niuwa.module.story.StoryBaseActivity;
import com.alvetro.niuwa.module.story.data.Analytics;
import com.alvetro.niuwa.module.story.data.ArtworkManager;
import com.alvetro.niuwa.module.story.data.ReadingExperienceManager;
import com.alvetro.niuwa.module.story.data.StoryAudioManager;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.internal.PostStoryPage;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;
import com.alvetro.niuwa.module.story.fragments.PagingFragment;
import com.alvetro.niuwa.module.story.helpers.GetReaderHelper;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PostStoryPageView extends BasePageView implements View.OnClickListener, StoryAudioManager.StoryAudioPlaybackListener {
    private static final String TAG = PostStoryPage.class.getSimpleName();
    private final StoryBaseActivity mActivity;
    private final ImageLoader mImageLoader;
    /**
     * Nullable because the inflated layout may not contain the recommended-books grid, in which
     * case findViewById leaves this null.
     */
    @Nullable
    private final GridView mRecommendedBooksGrid;
    private final PostStoryPage mPostStoryPage;
    private final ReadingExperienceManager mReadingExperienceManager;
    private final View mYouMayAlsoEnjoyReading;
    /**
     * Created on demand by getSubscriptions; the finish request's subscription is added here.
     */
    private CompositeSubscription mSubscription;
    /**
     * Bound to the looper of the thread that constructs the view; used to delay showing the
     * course-finish dialog.
     */
    private Handler mHandler = new Handler();
    private ImageView mFinishBtnBg;

    /**
     * Set up the reading completion page view.
     */
    public PostStoryPageView(
            @NotNull StoryBaseActivity activity,
            ImageLoader imageLoader,
            ArtworkManager artworkManager,
            PostStoryPage postStoryPage,
            ReadingExperienceManager readingExperienceManager,
            PagingFragment.PageLayoutKind pageLayoutKind) {
        super(activity, pageLayoutKind);

        mActivity = activity;
        mImageLoader = imageLoader;
        mPostStoryPage = postStoryPage;
        mReadingExperienceManager = readingExperienceManager;

        // Each lookup below is null-checked, so a layout lacking one of these ids simply skips
        // that button's setup.
        View feedbackBtn = findViewById(R.id.button_feedback);
        if (null != feedbackBtn) {
            feedbackBtn.setOnClickListener(this);
            feedbackBtn.setVisibility(View.VISIBLE);
        }

        // The get-reader and info buttons are wired but start hidden, so their onClick branches
        // only run once something makes them visible.
        View getReaderButton = findViewById(R.id.button_get_reader);
        if (null != getReaderButton) {
            getReaderButton.setOnClickListener(this);
            getReaderButton.setVisibility(View.GONE);
        }

        View viaButton = findViewById(R.id.button_info);
        if (null != viaButton) {
            viaButton.setOnClickListener(this);
            viaButton.setVisibility(View.GONE);
        }

        View toolbarContainer = findViewById(R.id.post_story_page_buttons);
        if (null != toolbarContainer) {
            toolbarContainer.setVisibility(View.VISIBLE);
        }

        View readAgainBtn = findViewById(R.id.read_again);
        if (null != readAgainBtn) {
            readAgainBtn.setOnClickListener(this);
        }

        mRecommendedBooksGrid = (GridView) findViewById(R.id.recommended_books_grid);

        /** hide the you may also enjoy text*/
        mYouMayAlsoEnjoyReading = findViewById(R.id.text_you_may_also_enjoy_reading);
        if (null != mYouMayAlsoEnjoyReading) {
            mYouMayAlsoEnjoyReading.setVisibility(View.INVISIBLE);
        }

        View finishIcon = findViewById(R.id.story_finish_icon);
        if (null != finishIcon) {
            finishIcon.setOnClickListener(this);
        }

        TextView bookTitleView = (TextView) findViewById(R.id.book_title);
        if (null != bookTitleView) {
            bookTitleView.setText(postStoryPage.getStory().getTitle());
        }
        final ImageView storyThumb = (ImageView) findViewById(R.id.story_thumb);
        /**
         * Set story thumb
         * */
        if (null != storyThumb) {
            // The cover loads asynchronously. The listener casts the generic operation and result
            // to the asset types, so a successful load must deliver a DeferredAsset.
            artworkManager.get(postStoryPage.getStory().getCoverArtwork(), new LiveDataListener() {
                @Override
                public void onLiveDataReady(LiveDataOperation operation, Object result) {
                    handleLoadReady((LoadAssetOperation) operation, (DeferredAsset) result);
                }

                @Override
                public void onLiveDataFailed(LiveDataOperation operation, Exception e) {
                    handleLoadFailure((LoadAssetOperation) operation, e);
                }

                /**
                 * Load failures are ignored.
                 * */
                public void handleLoadFailure(LoadAssetOperation operation, Exception e) {

                }

                /**
                 * Load complete. Show the received cover bitmap as the story thumb.
                 *
                 * @param result
                 */
                public void handleLoadReady(LoadAssetOperation operation, DeferredAsset result) {
                    // Wraps the loaded bitmap with the activity's resources so it is drawn at the
                    // screen density; storyThumb is final so this callback can capture it.
                    storyThumb.setImageDrawable(new BitmapDrawable(activity.getResources(), result.get()));
                }
            });
        }

        mFinishBtnBg = (ImageView) findViewById(R.id.finish_btn_bg);
        // The pulse starts at construction, before the page is attached.
        AnimationHelper.pulseLoop(mFinishBtnBg);
    }

    /**
     * All three layout hooks return the same layout, so the page looks the same on the left, on
     * the right and in portrait.
     */
    @Override
    protected int getLeftLayout() {
        return R.layout.pageview_post_story_page;
    }

    @Override
    protected int getRightLayout() {
        return R.layout.pageview_post_story_page;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.pageview_post_story_page;
    }

    @Override
    public boolean shouldPillarbox() {
        return false;
    }

    @Override
    public void onAttach() {
        super.onAttach();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Opens a recommended book and tags the selection with the end-of-book recommended location
     * for analytics.
     */
    public void openStory(StoryInfo story) {
        mActivity.openStory(story, Analytics.StorySelectLocation.EOB_RECOMMENDED, null);
    }

    /**
     * The id checks are separate ifs, but a view has a single id, so at most one branch runs per
     * click.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.read_again) {
            mReadingExperienceManager.onStartOverTouched();
        }

        if (view.getId() == R.id.button_get_reader) {
            GetReaderHelper.getOrOpenReader(mActivity);
        }

        if (view.getId() == R.id.button_info) {
            // Addresses the activity by this app's package plus a fully qualified class name;
            // startActivity throws ActivityNotFoundException if no such activity is declared.
            Intent promoIntent = (new Intent()).setComponent(
                    new ComponentName(mActivity.getPackageName(), "com.intuary.farfaria.onebook.OneBookPromoActivity")
            );
            promoIntent.putExtra("fullscreen", true);
            mActivity.startActivity(promoIntent);
        }

        /**
         * Finish button: report progress, and in practice mode post the course result
         * */
        if (view.getId() == R.id.story_finish_icon) {
            // Disabled first so repeated taps cannot report or post the course result twice while
            // the request is in flight; the error, data and non-practice paths re-enable it.
            view.setClickable(false);
            // Progress is reported before the practice check, so it is sent in both modes.
            reportServer(view);
            final String bid = UserInfoManager.getInstance().getChosenBabyId();
            final String courseId = mActivity.getCourseid();
            final String subTaskId = mActivity.getSubtaskid();
            boolean isFromPractice = mActivity.isFromPractice();
            if (isFromPractice) {
                // Posts the baby, course and subtask ids with a null speak list. The call runs on
                // an IO thread and its callbacks run on the main thread, where the view and dialog
                // work below must happen.
                getSubscriptions().add(ApiClient.getInstance().apiService().postUnitProgress(generateRequestBody(bid, courseId, subTaskId, null))
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onCompleted() {
                                        RxUtils.unsubscribeSafely((Subscription) mSubscription);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        // On failure: post the cancel event, re-enable the button
                                        // and leave the page through a back press.
                                        cancelSubCourse();
                                        view.setClickable(true);
                                        if (null != mActivity) {
                                            mActivity.onBackPressed();
                                        }
                                        RxUtils.unsubscribeSafely((Subscription) mSubscription);
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        // The raw Subscriber receives Object, so the response is
                                        // cast to UnitDataTemplate here.
                                        onCourseFinishDataReceived((UnitDataTemplate) o);
                                    }

                                    public void onCourseFinishDataReceived(final UnitDataTemplate unitData) {
                                        /**
                                         * 结束绘本成功之后
                                         * */
                                        view.setClickable(true);
                                        ((StoryActivity) mActivity).courseFinish();
                                        // Shows the course-finish dialog 400 ms after
                                        // courseFinish() has run.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mHandler.removeCallbacks(this);
                                                // Reuses a dialog already added under its tag, so a
                                                // second finish does not stack a second dialog.
                                                CourseFinishAnimDlg fragment = CourseFinishAnimDlg.findOrCreateFragment(mActivity.getSupportFragmentManager());
                                                fragment.show(mActivity.getSupportFragmentManager());
                                                // Setting the listener after show() still works,
                                                // because the add transaction commits asynchronously
                                                // and the dialog only calls the listener from its
                                                // 3000 ms timer.
                                                fragment.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                                                    @Override
                                                    public void onDismiss() {
                                                        // Closes the story first, then posts the
                                                        // finished-unit event carrying the unit data and
                                                        // subtask id.
                                                        mActivity.onBackPressed();
                                                        /**
                                                         * 发送已经完成绘本的事件
                                                         * */
                                                        RxBus.getInstance().post(new UnitEvent(4114, unitData, subTaskId));
                                                    }
                                                });
                                            }
                                        }, 400L);
                                    }
                                }));
            } else {
                // Outside practice mode no request is made; the button is re-enabled straight
                // away.
                view.setClickable(true);
                ((StoryActivity) mActivity).exitWithShare();
            }
        }
    }

    private void cancelSubCourse() {
        // Posts a UnitEvent with code 4116 and no payload; used only when posting unit progress
        // fails.
        RxBus.getInstance().post(new UnitEvent(4116));
    }

    /**
     * Copies the ids and speak list into a CourseProgressTemplate, serializes it with JsonHelper
     * and wraps the string as a JSON request body.
     */
    private RequestBody generateRequestBody(String bid, String courseid, String subtaskid, ArrayList<CourseProgressTemplate.SpeakModel> list) {
        CourseProgressTemplate template = new CourseProgressTemplate();
        template.bid = bid;
        template.courseid = courseid;
        template.subtaskid = subtaskid;
        template.speakurl = list;
        String jsonStr = JsonHelper.toJson(template);
        return JsonRequestBodies.toJsonBody(jsonStr);
    }

    private CompositeSubscription getSubscriptions() {
        // Stores whatever ensureSubscriber returns back into the field, so later calls add to the
        // same composite.
        mSubscription = RxUtils.ensureSubscriber(mSubscription);
        return mSubscription;
    }

    private void reportServer(View view) {
        /** report server*/
        ProgressReporter.getInstance().reportProgress(mActivity.getResourceId(), "stories", 1L);
    }

    /**
     * Required by StoryAudioPlaybackListener; this page takes no action on playback events.
     */
    @Override
    public void onStoryAudioPlaybackStarted(PlayablePage currentlyPlayingPage) {
    }

    @Override
    public void onStoryAudioPlaybackComplete(PlayablePage currentlyPlayingPage) {
    }

    @Override
    public void onStoryAudioPlaybackCancelled(PlayablePage currentlyPlayingPage) {
    }
}
