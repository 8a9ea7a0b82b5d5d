/*
 * Declares what a video screen exposes: title and channel display, favourite and loop controls,
 * playback state and progress, loading views and dialogs, casting to a render device, sharing,
 * login and navigation. It extends SearchView, so any implementation must also meet that contract.
 * Implementations supply the Activity, the FragmentManager and the CompositeSubscription that
 * callers use to show UI and hold subscriptions.
 */
package com.alvetro.niuwa.module.video.presenter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.module.search.SearchView;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public interface VideoView extends SearchView {
    /**
     * Returns an Activity rather than a plain Context, so callers can use Activity-level APIs.
     */
    Activity getContext();

    boolean isNotLesson();

    String[] getCourseIds();

    void updateTitle(String title);

    void updateArtist(String artist);

    void updateTitleAndArtist(String title, String artist);

    void updateVideoChannelData(ArrayList<VideoChannelTemplate.DataPart> channels);

    void updateChannelName(String channelName);

    void updateFavImg(String url);

    void updateFavIcon(boolean fav);

    void updateLoopBtn(boolean isLoop);

    void onProgressUpdate(int position, int max);

    void showLoadingView();

    void dismissLoadingView();

    void onSubCourseReportSucceed(UnitDataTemplate dataTemplate, String tag);

    void onSubCourseReportFailed();

    void onShowVideoLimitDialog();

    void onAlreadySwitchToFirst();

    void showSingleLoopDialog();

    void showPop(SingleVideoData singleVideoData);

    boolean isFromPratise();

    /**
     * onPlayError and onPlayComplete return a boolean to the caller, while the other play
     * callbacks return nothing.
     */
    boolean onPlayError();

    boolean onPlayComplete();

    void onPlayPause();

    void onPlayPauseOnUi();

    void onPlayPrepared(long pos);

    void onPlayResume();

    void onPlayResumeOnUi();


    void setControllerEnable(boolean check);

    void onPrepareAdjustVideoSize(int width, int height);

    void onNetworkUnavailable();

    void show3GNetStateDialog();

    void onSendProgressSuccess(LessonProgressTemplate dataTemplate);

    void onSendProgressFail();

    void onClickFavThisVideo();

    void onClickUnFavThisVideo(String msg);

    void onUpdateRenderIcon(boolean isPlaying, boolean isAviablable);

    void showRenderChooser();

    void onRenderPlayStart();

    void onRenderPlayStop();

    void onRenderPlayConntected();

    void onRenderPlayDisConntected();

    void showLoginPage();

    void gotoChannelSelect();
    //AddBabyPage

    void showAddBabyPage();

    void doShareAction(String title, String description, String imageUrl, String targetUrl);

    void onSearchAction();

    void pausePlayOnChannelShow();

    /**
     * Returns an RxJava CompositeSubscription, which holds many subscriptions and can unsubscribe
     * them all at once.
     */
    CompositeSubscription getSubscriptions();

    //screencast
    void showErrorAlertDialog();

    void onRenderPlaySeek();

    void showSurfaceCover(boolean flag);

    void onStartTimer();

    void onStopTimer();

    /**
     * Returns the support-library FragmentManager, as the android.support.v4 import shows, not the
     * platform one.
     */
    FragmentManager getThisFragmentManager();

    void showLoadingProgress();

    void hideLoadingProgress();

    void showToast(String msg);
}
