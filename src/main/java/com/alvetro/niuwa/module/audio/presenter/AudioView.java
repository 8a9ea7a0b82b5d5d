/*
 * Declares the callbacks an audio player screen implements so presentation logic can drive it:
 * playback state and progress, lyrics, channel and track titles, favourite and download icons,
 * network and offline dialogs, and navigation to login, baby setup or channel selection. It
 * extends SearchView, so the same screen also takes search callbacks. The screen hands out its own
 * CompositeSubscription and FragmentManager, which lets callers tie asynchronous work and dialogs
 * to that screen.
 */
package com.alvetro.niuwa.module.audio.presenter;

import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.common.widget.lyric.LrcRow;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.search.SearchView;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public interface AudioView  extends SearchView {
    void updateAudioChannelData(ArrayList<AudioChannelTemplate.DataPart> childList);

    void updateLoopBtn(boolean flag);

    void showLoadingProgress();

    void dismissLoadingProgress();

    void doShareAction(String trackName, String imageUrl, String audioId, String lyricUrl);

    void onSubCourseReportFailed();

    void onSearchAction(String key);

    boolean isFromPractise();

    void switchOnPlayListEmpty();

    void updateFavIcon(boolean isFav);

    void updateDownloadIcon(int downloadProgress);

    void updateBackGround(String subCourseId);

    void enableButtons(boolean enable);

    boolean isFromRoadMap();

    /**
     * Callers add their subscriptions here, so their lifetime follows whatever the screen does
     * with this composite.
     */
    CompositeSubscription getSubscriptions();

    FragmentManager getThisFragmentManager();

    void gotoChannelSelect(String courseId);

    void showDownloadDeleteDialog(String audioId);

    void launchOfflineMode();

    /**
     * Takes a visibility value as an int, unlike updateLoopBtn and enableButtons, which take plain
     * flags.
     */
    void updateMoreLyricBtn(int viewVisibility);

    void updateLyricView(int selectLrcIndex);

    void onResetLyricView();

    void onAlreadySwitchToFirst();

    void onSubCourseReportSucceed(UnitDataTemplate data, String unitName);

    void updateChannelName(String name);

    void updateTitle(String audioName);

    void updateTitleAndArtist(String audioName, String audioArtist);

    void onPlayPrepared(long duration);

    /**
     * Passes position and duration together on every update, so the view does not need to keep the
     * duration it got from onPlayPrepared.
     */
    void onProgressUpdate(long playPosition, long duration);

    void onPlayResume();

    void onPlayPause();

    void updateCdCover(String audioCoverLink, String audioId);

    void onNetworkUnavailable();

    void show3GNetStateDialog();

    void pausePlayOnChannelShow();

    void showChangeToOfflineDialog();

    void onClickFavThisSong();

    void onClickUnFavThisSong(String audioId);

    boolean onPlayComplete();

    boolean onPlayError();

    void showOfflineListEmtpyWarning();

    void onLyricLoadComplete(List<LrcRow> lcrList);

    void onLyricTxtLoadComplete(List<LrcRow> lcrTxtList);

    void onLyricLoadFailed();

    void showPopFragment(SingleAudioData mItem);

    void showLoginPage();

    void showAddBabyPage();
}
