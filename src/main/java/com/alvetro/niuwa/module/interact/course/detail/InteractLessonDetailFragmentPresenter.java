/*
 * Presenter for the lesson detail fragment, with two jobs. It fetches goods detail over the API
 * and keeps the intro video URL before filling the view. It also owns a SimpleMediaPlayer bound to
 * the fragment's surface and acts as that player's completion, error and prepared listener.
 * surfaceCreated must run before setDataSource, playVideo or pauseVideo do anything, since they
 * are no-ops while the player is null.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.view.SurfaceHolder;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.GoodsDetailTemplete;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InteractLessonDetailFragmentPresenter extends BasePresenter<InteractLessonDetailFragmentUI> implements SimpleMediaPlayer.OnCompleteListener, SimpleMediaPlayer.OnErrorListener, SimpleMediaPlayer.OnPreparedListener {
    public static final String TAG = InteractLessonDetailFragmentPresenter.class.getSimpleName();

    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    private String mVideoUrl;
    private SimpleMediaPlayer mMediaPlayer;
    /**
     * Set when the surface is destroyed and cleared by the next onPrepared, so playback that
     * resumes after backgrounding starts paused.
     */
    private AtomicBoolean mJumpBackFromHome = new AtomicBoolean();

    public InteractLessonDetailFragmentPresenter() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
    }

    public void requestGoodsDetail(String itemID) {
        // The request runs on the io scheduler and delivers on the main thread. onError does
        // nothing, so a failed request leaves the view unchanged.
        mSubscriptions.add(ApiClient.getInstance().apiService().getGoodsDetail(itemID)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber(){
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber receives Object, so each emission is cast to the
                        // goods-detail type.
                        GoodsDetailTemplete data = (GoodsDetailTemplete) o;
                        handleGoodsDetail(data);
                    }

                    public void handleGoodsDetail(GoodsDetailTemplete goodsDetailTemplete) {
                        if (goodsDetailTemplete != null) {
                            // mVideoUrl keeps its previous value when the response has no data or
                            // intro, but the view is still filled.
                            if (goodsDetailTemplete.data != null && goodsDetailTemplete.data.intro != null) {
                                mVideoUrl = goodsDetailTemplete.data.intro.video;
                            }
                            if (getUi() != null) {
                                getUi().fillView(goodsDetailTemplete);
                            }
                        }
                    }
                }));

    }


    public void surfaceCreated(SurfaceHolder holder) {
        // One player is kept across surface recreations. Each new surface rebinds the display and
        // registers the listeners again.
        if (mMediaPlayer == null) {
            mMediaPlayer = new SimpleMediaPlayer();
        }
        mMediaPlayer.setDisplay(holder);
        setOnPrepareListener();
    }

    public void surfaceDestoryed() {
        if (getUi() != null) {
            getUi().pauseVideo();
        }
        mJumpBackFromHome.set(true);
    }

    public void setDataSource(String videoUrl) {
        if (mMediaPlayer != null) {
            if (getUi() != null) {
                // The loading indicator is shown before start, and the video background is hidden
                // right after start is called.
                getUi().showLoadingProgress();
            }
            mMediaPlayer.start(videoUrl);
            if (getUi() != null) {
                getUi().hideVideoBg();
            }
        }
    }

    public void releasePlayer() {
        if (mMediaPlayer != null) {
            // stop is called only while playing, and onDestroy is always called on an existing
            // player.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.onDestroy();
        }
    }

    public void setOnPrepareListener() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setMediaPlayerListener(this, this, this);
        }
    }

    @Override
    public void onComplete() {
        getUi().onVideoPlayComplete();
    }

    @Override
    public void onError(int what) {

    }

    @Override
    public void onPrepared() {
        // A prepare that follows a destroyed surface pauses at once. The flag is then cleared, so
        // later prepares play normally.
        if (mJumpBackFromHome.get()) {
            getUi().pauseVideo();
        }
        mJumpBackFromHome.set(false);
        getUi().onPrepared();
    }

    public boolean isVideoPlaying() {
        // With no player yet, this reports not playing.
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    public void playVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.resume();
        }
    }

    public void pauseVideo() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }
}
