/*
 * Loads a list of cards from the server, shows them in the view's pager, and plays each card's
 * audio, downloading it first when no cached local file exists. The value set by setType picks one
 * of three requests, and each response resets the play list and the current index. play(index,
 * ...) posts the shared DownloadPlayRunnable, which calls downloadOrPlay. That method either posts
 * a PlayRunnable for a cached file or starts a download whose listener caches the path and plays
 * it if the card is still current. unRegisterMediaPlayService sets isFinishing and clears the
 * handler; both runnables check isFinishing before acting.
 */
package com.alvetro.niuwa.module.flashcard.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.downloader.manager.DownloadManager;
import com.alvetro.niuwa.logic.downloader.listener.DownloadTaskListener;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.body.ProgressReporter;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.FlashCardTemplate;
import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.speak.presenter.SpeakView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 闪卡辅助类
 * 1. 请求完数据后需要更新VP
 * 2. 播放闪卡, download/play
 */
public class FlashCardPresenter {

  /**
   * Values for setType; doServerRequest compares the type against these three, and any other value
   * sends no request.
   */
  public static String TYPE_FLASH_CARD = "flash_card";
  public static String TYPE_FLASH_CARD_SPEAK = "flash_card_speak";
  public static String TYPE_PARENT_SPEAK = "parent_speak";

  private static final String TAG = FlashCardPresenter.class.getSimpleName();
  private SimpleMediaPlayer mSimpleMediaPlayer;
  private FlashCardView mFlashCardView;
  private Context mContext;
  /**
   * Local path of the audio last resolved from the cache or from a finished download.
   */
  private String source;
  /**
   * Index into mPlayList of the card to play; each server response sets it back to 0.
   */
  private int mCurIndex;
  /**
   * When false, PlayRunnable returns without playing, though a download still completes and its
   * path is cached.
   */
  private boolean mPlayWhenReady;
  private String mCourseId;
  private ArrayList<FlashCardModel> mPlayList = new ArrayList<>();
  private Handler mHandler = new Handler();
  private FlashCardModel mCurrentPlayItem;
  /**
   * Set by unRegisterMediaPlayService; both runnables check it so nothing plays after teardown.
   */
  private boolean isFinishing = false;
  private DownloadPlayRunnable downloadPlayRun;
  private PlayRunnable playRun;


  private SpeakView mSpeakView;
  private String type = TYPE_FLASH_CARD;
  private String mSubTaskId;
  private String mRid;

  private DownloadManager mDLManager;

  /**
   * Keyed by audio URL because the download listener only receives the URL and must map it back to
   * a card.
   */
  private Map<String, FlashCardModel> mDownloadingMap = new HashMap<>();

  /**
   * Copies _id, audio, word, cword, pic and clr from each sentence into a new FlashCardModel.
   * Returns null when the template, its data or its sentence list is null; an empty sentence list
   * gives an empty list.
   */
  private ArrayList<FlashCardModel> convertSpeakCardModelTempleteToFlashCard(SpeakCardModelTemplete speakCardModelTemplete) {
    if (null == speakCardModelTemplete)
      return null;
    if (speakCardModelTemplete.data == null)
      return null;
    ArrayList<SpeakCardModelTemplete.SpeakSentence> sentences =
        speakCardModelTemplete.data.sentences;
    if (null == sentences)
      return null;

    ArrayList<FlashCardModel> cards = new ArrayList<>();
    for (SpeakCardModelTemplete.SpeakSentence s : sentences) {
      FlashCardModel card = new FlashCardModel();
      card._id = s._id;
      card.audio = s.audio;
      card.word = s.word;
      card.cword = s.cword;
      card.pic = s.pic;
      card.clr = s.clr;
      cards.add(card);
    }

    return cards;
  }

  /**
   * Used by all three requests, so it must be set before doServerRequest runs.
   */
  public void setRid(String rid) {
    this.mRid = rid;
  }

  /**
   * The single DownloadPlayRunnable built here is reused by every play(index, ...) post. The
   * download manager gets the application context rather than the given one.
   */
  public FlashCardPresenter(FlashCardView flashCardView, Context context) {
    this.mFlashCardView = flashCardView;
    this.mContext = context;
    this.mDLManager = DownloadManager.getInstance(mContext.getApplicationContext());
    downloadPlayRun = new DownloadPlayRunnable(this);
    this.isFinishing = false;
  }

  /**
   * Must run before any playback, since the player is created here. Buttons stay disabled until a
   * response arrives. The callbacks read mCurIndex when they fire, not when they are registered.
   */
  public void registerMediaPlayService() {

    mFlashCardView.enableButton(false);
    mSimpleMediaPlayer = new SimpleMediaPlayer();
    mSimpleMediaPlayer.setMediaPlayerListener(new SimpleMediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared() {
        mFlashCardView.onPrepared();
        mFlashCardView.onDoScaleAnimation(mCurIndex);
      }
    }, new SimpleMediaPlayer.OnCompleteListener() {
      @Override
      public void onComplete() {
        mFlashCardView.onFlashCardPlayComplete(mCurIndex);
      }
    }, new SimpleMediaPlayer.OnErrorListener() {
      @Override
      public void onError(int what) {

      }
    });

    doServerRequest();
  }

  /**
   * Adding the subscription to the view's composite ties its lifetime to the view. The network
   * call runs on the io scheduler and results arrive on the main thread.
   */
  private void requestFlashCard() {
    if (null != mFlashCardView) {
      mFlashCardView.getSubscriptions().add(ApiClient.getInstance().apiService().getFlashCard(mRid)
              .subscribeOn(Schedulers.io())
              .unsubscribeOn(Schedulers.io())
              .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(new Subscriber() {

                @Override
                public void onNext(Object o) {
                  handleFlashCard((FlashCardTemplate) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                  mFlashCardView.enableButton(false);
                  mFlashCardView.onNetworkError();
                }

                // The pager and the presenter each get their own copy of the card list, so
                // changing one does not change the other.
                public void handleFlashCard(FlashCardTemplate flashCardTemplate) {
                  if (null != flashCardTemplate) {
                    mFlashCardView.enableButton(true);
                    mFlashCardView.onNetworkResponse();
                    mCurIndex = 0;
                    mPlayList.clear();
                    mFlashCardView.updateVPData(new ArrayList<FlashCardModel>(flashCardTemplate.data.cards));
                    mPlayList = new ArrayList<FlashCardModel>(flashCardTemplate.data.cards);
                  }
                }
              })
      );
    }
  }

  /**
   * Sends nothing unless the chosen baby id, rid and subtask id are all non-empty; in that case
   * the buttons stay disabled.
   */
  private void requestParentSpeak() {
    if (null != mFlashCardView) {

      String bid = UserInfoManager.getInstance().getChosenBabyId();

      if (!TextUtils.isEmpty(bid) && !TextUtils.isEmpty(mRid) && !TextUtils.isEmpty(mSubTaskId))
        mFlashCardView.getSubscriptions().add(
            ApiClient.getInstance().apiService().getParentSpeak(mRid, mSubTaskId, bid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                  @Override
                  public void onNext(Object o) {
                    handleSpeakCards((SpeakCardModelTemplete) o);
                  }

                  @Override
                  public void onCompleted() {

                  }

                  @Override
                  public void onError(Throwable e) {
                    mFlashCardView.enableButton(false);
                    mFlashCardView.onNetworkError();
                  }

                  // The raw template goes to the speak view, if set, and to the flash card view.
                  // The converted cards fill both the pager and the play list.
                  public void handleSpeakCards(SpeakCardModelTemplete speakCardModelTemplete) {
                    if (null != speakCardModelTemplete) {
                      if (mSpeakView != null)
                        mSpeakView.initSpeachVp(speakCardModelTemplete);
                      mFlashCardView.enableButton(true);
                      mFlashCardView.onNetworkResponse();
                      mCurIndex = 0;
                      mPlayList.clear();
                      ArrayList<FlashCardModel> cards =
                          convertSpeakCardModelTempleteToFlashCard(speakCardModelTemplete);
                      mFlashCardView.onUpdateSpeakCardModelTemplete(speakCardModelTemplete);
                      mFlashCardView.updateVPData(cards);
                      mPlayList = new ArrayList<>(cards);
                    }
                  }
                })
        );
    }

  }

  /**
   * Same flow as requestParentSpeak, but the request is keyed by course id instead of subtask id.
   */
  private void requestSpeakFlashCard() {
    if (null != mFlashCardView) {

      String bid = UserInfoManager.getInstance().getChosenBabyId();

      if (!TextUtils.isEmpty(bid) && !TextUtils.isEmpty(mRid) && !TextUtils.isEmpty(mCourseId))
        mFlashCardView.getSubscriptions().add(
            ApiClient.getInstance().apiService().getSpeakFlashCard(mRid, mCourseId, bid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                  @Override
                  public void onNext(Object o) {
                    handleSpeakCards((SpeakCardModelTemplete) o);
                  }

                  @Override
                  public void onCompleted() {

                  }

                  @Override
                  public void onError(Throwable e) {
                    mFlashCardView.enableButton(false);
                    mFlashCardView.onNetworkError();
                  }

                  public void handleSpeakCards(SpeakCardModelTemplete speakCardModelTemplete) {
                    if (null != speakCardModelTemplete) {
                      if (mSpeakView != null)
                        mSpeakView.initSpeachVp(speakCardModelTemplete);
                      mFlashCardView.enableButton(true);
                      mFlashCardView.onNetworkResponse();
                      mCurIndex = 0;
                      mPlayList.clear();
                      ArrayList<FlashCardModel> cards =
                          convertSpeakCardModelTempleteToFlashCard(speakCardModelTemplete);
                      mFlashCardView.onUpdateSpeakCardModelTemplete(speakCardModelTemplete);
                      mFlashCardView.updateVPData(cards);
                      mPlayList = new ArrayList<>(cards);
                    }
                  }
                })
        );
    }
  }

  public void doServerRequest() {
    if (TYPE_FLASH_CARD.equals(type))
      requestFlashCard();
    else if (TYPE_FLASH_CARD_SPEAK.equals(type))
      requestSpeakFlashCard();
    else if (TYPE_PARENT_SPEAK.equals(type))
      requestParentSpeak();
  }

  /**
   * Stops the player and detaches its listeners, drops the view, and removes every pending
   * runnable and message. A download finishing later still posts a PlayRunnable, which then sees
   * isFinishing and does nothing.
   */
  public void unRegisterMediaPlayService() {
    if (mSimpleMediaPlayer != null) {
      mSimpleMediaPlayer.stop();
      mSimpleMediaPlayer.setMediaPlayerListener(null, null, null);
    }
    mFlashCardView = null;
    mHandler.removeCallbacksAndMessages(null);
    this.isFinishing = true;
  }

  /**
   * Posting defers the work to the looper of the thread that built the presenter. It also lets
   * DownloadPlayRunnable collapse several quick calls into one run.
   */
  public void play(int index, boolean playWhenReady) {
    mPlayWhenReady = playWhenReady;
    mCurIndex = index;
    mHandler.post(downloadPlayRun);
  }

  /**
   * Only moves the pager and does not start audio itself. With looping, a list of 5 at index 4
   * gives (4+1)%5 = 0. Without looping, the index stays at 4.
   */
  public void playNext(boolean loopEnable) {
    if (mPlayList.size() == 0) {
      return;
    }

    if (loopEnable)
      mCurIndex = (mCurIndex + 1) % mPlayList.size();
    else {
      mCurIndex++;
      if (mCurIndex >= mPlayList.size()) {
        mCurIndex = mPlayList.size() - 1;
      }
    }
    mFlashCardView.changeVPView(mCurIndex);
  }

  /**
   * Wraps from the first card to the last, for example index 0 in a list of 5 becomes 4.
   */
  public void playPrev() {
    mCurIndex--;
    if (mCurIndex < 0)
      mCurIndex = mPlayList.size() - 1;
    mFlashCardView.changeVPView(mCurIndex);
  }

  private void download(int index) {
    FlashCardModel item = mPlayList.get(index);
    download(item);
  }

  /**
   * Looks up a cached local path under the md5 of the card's audio URL. It downloads when there is
   * no entry or the file has been deleted, and plays otherwise. mCurrentPlayItem is set first so
   * the download listener can tell whether its file is still wanted. Any exception, such as an
   * index outside the list, is logged, not thrown.
   */
  private void downloadOrPlay() {
    try {
      mCurrentPlayItem = mPlayList.get(mCurIndex);
      String audioUrl = mCurrentPlayItem.audio;
      source = KeyValueCache.getInstance().get(StringUtils.md5Key(audioUrl));
      if (TextUtils.isEmpty(source)) {
        download(mCurIndex);
      } else {
        File file = new File(source);
        if (!file.exists()) {
          download(mCurIndex);
        } else {
          // do play
          playInFlow(source);
        }
      }
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }

  /**
   * Sends the given count under fixed resource id and type strings.
   */
  public void reportServer(int count) {
    ProgressReporter.getInstance().reportProgress("FakeResourceID", "flashcards", count);
  }

  /**
   * The URL-to-card entry is stored before the download starts so the completion callback can find
   * it.
   */
  private void download(FlashCardModel item) {
    try {
      mDownloadingMap.put(item.audio, item);
      doDownload(item._id, item.audio);
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }

  /**
   * Uses the mPlayWhenReady value left by the last call that set it.
   */
  public void play() {
    downloadOrPlay();
  }

  public void play(boolean playWhenReady) {
    this.mPlayWhenReady = playWhenReady;
    downloadOrPlay();
  }

  /**
   * Each call replaces playRun, so doChannelSelectAction can only see the most recent runnable.
   */
  private void playInFlow(String source) {
    playRun = new PlayRunnable(this, source);
    mHandler.post(playRun);
  }

  /**
   * Once any PlayRunnable has been created, this clears every pending callback and message on the
   * handler, including a queued download-play, before requesting the cards again.
   */
  public void doChannelSelectAction() {
    if (playRun != null) {
      mHandler.removeCallbacks(playRun);
      mHandler.removeCallbacksAndMessages(null);
    }
    doServerRequest();
  }

  /**
   * Reports the sub course as done with no speak URLs. The result callbacks check the view for
   * null because it may have been cleared by teardown while the request ran.
   */
  public void sendSubCourseCompleteRequest(String courseid, String subtaskid) {
    String bid = UserInfoManager.getInstance().getChosenBabyId();
    if (null != mFlashCardView) {
      mFlashCardView.getSubscriptions().add(
          ApiClient.getInstance().apiService()
              .postUnitProgress(generateRequestBody(bid, courseid, subtaskid, null))
              .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
              .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(new Subscriber() {

                @Override
                public void onNext(Object o) {
                  handleUnitData((UnitDataTemplate) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                  if (mFlashCardView != null)
                    mFlashCardView.onSubCourseReportFailed();
                }


                public void handleUnitData(UnitDataTemplate unitDataTemplate) {
                  if (mFlashCardView != null && unitDataTemplate != null)
                    mFlashCardView.onSubCourseReportSucceed(unitDataTemplate, subtaskid);
                }
              })
      );
    }
  }

  /**
   * Fills a CourseProgressTemplate, serialises it to JSON and wraps it as a JSON request body.
   */
  private RequestBody generateRequestBody(String bid, String courseId, String subTaskId, ArrayList<CourseProgressTemplate.SpeakModel> speakUrls) {
    CourseProgressTemplate data = new CourseProgressTemplate();
    data.bid = bid;
    data.courseid = courseId;
    data.subtaskid = subTaskId;
    data.speakurl = speakUrls;
    String json = JsonHelper.toJson(data);
    RequestBody body = JsonRequestBodies.toJsonBody(json);
    return body;
  }

  /**
   * Holds the presenter weakly so a queued post does not keep it alive. It plays only if the
   * presenter still exists, is not finishing, and mPlayWhenReady is true.
   */
  static class PlayRunnable implements Runnable {
    private WeakReference<FlashCardPresenter> controllerRef;
    private String sourcePath;

    public PlayRunnable(FlashCardPresenter controller, String source) {
      controllerRef = new WeakReference<FlashCardPresenter>(controller);
      sourcePath = source;
    }

    @Override
    public void run() {
      if (controllerRef.get() != null && !controllerRef.get().isFinishing) {
        if (!controllerRef.get().mPlayWhenReady) {
          return;
        }
        // Drops any other queued post of this same instance before playing.
        controllerRef.get().mHandler.removeCallbacks(this);
        controllerRef.get().play(sourcePath);
      }
    }
  }

  /**
   * A single instance is shared by every post. Once it runs, removeCallbacks(this) drops its other
   * queued copies, so three quick play(index, ...) calls lead to one downloadOrPlay, for the
   * latest index.
   */
  static class DownloadPlayRunnable implements Runnable {

    private WeakReference<FlashCardPresenter> controllerRef;


    public DownloadPlayRunnable(FlashCardPresenter controller) {
      controllerRef = new WeakReference<FlashCardPresenter>(controller);
    }


    @Override
    public void run() {
      if (controllerRef.get() != null && !controllerRef.get().isFinishing) {
        controllerRef.get().mHandler.removeCallbacks(this);
        controllerRef.get().play();
      }
    }

  }

  /**
   * 播放闪卡
   */
  private void play(String path) {
    try {
      // With a speak view, that view receives the player and path and handles playback itself.
      // Otherwise the audio starts only while the view reports no channel showing.
      if (mSpeakView != null) {
        mSpeakView.playFlashCard(mSimpleMediaPlayer, path);
      } else {
        if (!mFlashCardView.isChannelShowing())
          mSimpleMediaPlayer.start(path);
      }
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }

  /**
   * 下载闪卡
   */
  private void doDownload(String id, String url) throws Exception {
    // The exception thrown here reaches download(FlashCardModel), which logs it.
    if (url == null) {
      throw new Exception("flash audio url is null.");
    }
    // The download directory is created if needed before the manager writes into it.
    File file = StorageUtils.getDownloadDir(mContext);
    FileUtils2.createPath(file, true);
    mDLManager.download(url, file.getAbsolutePath(), mDLTaskListener);
  }

  /**
   * Every completed URL is cached first, so later plays of that card skip the download. Playback
   * follows only when the downloaded card's _id matches the current item. For example, if the user
   * moves from card 2 to card 3 while card 2 downloads, card 2's file is cached but not played.
   */
  private DownloadTaskListener mDLTaskListener = new DownloadTaskListener() {
    @Override
    public void onFileName(String fileName, String downloadUrl) {
      super.onFileName(fileName, downloadUrl);
    }

    @Override
    public void onDownloadComplete(final String downloadUrl, final File newFile) {
      super.onDownloadComplete(downloadUrl, newFile);
      if (TextUtils.isEmpty(downloadUrl)) {
        return;
      }

      KeyValueCache.getInstance().put(StringUtils.md5Key(downloadUrl), newFile.getAbsolutePath());

      FlashCardModel item = mDownloadingMap.get(downloadUrl);

      if (item == null || mCurrentPlayItem == null || !item._id.equals(mCurrentPlayItem._id)) {
        return;
      }

      if (!TextUtils.isEmpty(newFile.getAbsolutePath())) {
        source = newFile.getAbsolutePath();
        playInFlow(source);
      }
    }

    @Override
    public void onDownloadError(String msg) {
      super.onDownloadError(msg);
    }
  };

  /**
   * Required by requestSpeakFlashCard.
   */
  public void setCourseId(String courseId) {
    mCourseId = courseId;
  }

  /**
   * When set, playback and the speak pager go through this view instead of the local player.
   */
  public void setSpeakView(SpeakView speakView) {
    this.mSpeakView = speakView;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Required by requestParentSpeak.
   */
  public void setSubTaskId(String subTaskId) {
    this.mSubTaskId = subTaskId;
  }
}
