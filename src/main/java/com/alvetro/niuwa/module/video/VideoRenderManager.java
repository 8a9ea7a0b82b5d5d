/*
 * Tracks external video renderers found by an AirPlay controller and an iQiyi DLNA controller, and
 * routes playback commands to whichever mode is current. init builds both controllers on a
 * background thread; they report devices back through onGetRender and onRemoveRender, which fill a
 * map keyed by friendly name. onSwitchRender picks the target device and mode, and the play, seek
 * and status methods then dispatch by mode, doing nothing in local mode. performExit tears the
 * controllers down.
 */
package com.alvetro.niuwa.module.video;

import com.alvetro.niuwa.module.video.presenter.VideoPresenter;
import com.alvetro.niuwa.module.video.render.airplay.AirPlayController;
import com.alvetro.niuwa.module.video.render.airplay.AirPlayControllerImpl;
import com.alvetro.niuwa.module.video.render.iqiyidlna.IqiyiDlnaController;
import com.alvetro.niuwa.module.video.render.listener.IGetRenderListener;
import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VideoRenderManager implements IGetRenderListener {

    /**
     * Mode codes that RenderInfo.getType() is matched against; any other type falls back to
     * RENDER_LOCAL.
     */
    public static final int RENDER_LOCAL = 0;
    public static final int RENDER_AIRPLAY = 1;
    public static final int RENDER_IQIYIDLNA = 3;

    private int mCurrentRenderMode = RENDER_LOCAL;

    /**
     * Target device for startPlay, set by onSwitchRender.
     */
    private RenderInfo mCurrentRenderInfo;

    private AirPlayController mAirplayController;
    private IqiyiDlnaController mIqiyiDlnaController;

    private WeakReference<IRenderPlayBackListener> mListenerRef;

    /**
     * Devices keyed by friendly name, filled from the controllers' callbacks and returned as-is by
     * getRenders.
     */
    private Map<String, RenderInfo> mRenders = new HashMap<>();

    private VideoPresenter mVideoController;

    public void setVideoController(VideoPresenter videoController) {
        mVideoController = videoController;
    }


    /**
     * Must come before startPlay, which uses the stored info; an unknown type selects local mode.
     */
    public void onSwitchRender(RenderInfo info) {
        mCurrentRenderInfo = info;
        switchRenderMode(info.getType());
    }

    public Map<String, RenderInfo> getRenders() {
        return mRenders;
    }

    public void setIRenderPlayBackListener(IRenderPlayBackListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    private void switchRenderMode(int mode) {
        switch (mode) {
            case RENDER_AIRPLAY:
                mCurrentRenderMode = RENDER_AIRPLAY;
                break;
            case RENDER_IQIYIDLNA:
                mCurrentRenderMode = RENDER_IQIYIDLNA;
                break;
            default:
                mCurrentRenderMode = RENDER_LOCAL;
        }
    }
    /**
     * Returns the numeric mode: 0 for local, 1 for AirPlay, 3 for DLNA, matching the constants.
     */
    public int getPlayingMode() {
        int type = 0;
        switch (mCurrentRenderMode) {
            case RENDER_AIRPLAY:
                type = 1;
                break;
            case RENDER_IQIYIDLNA:
                type = 3;
                break;
        }
        return type;
    }

    public void getPlayBackInfo() {
        switch (mCurrentRenderMode) {
            case RENDER_AIRPLAY:
                if (mAirplayController != null) {
                    mAirplayController.getPlayBackInfo();
                }
                break;
            case RENDER_IQIYIDLNA:
                if (mIqiyiDlnaController != null) {
                    mIqiyiDlnaController.getPlayBackInfo();
                }
                break;
        }
    }

    /**
     * Does nothing in local mode, or before init's thread has created the controllers.
     */
    public void startPlay(String url) {
        switch (mCurrentRenderMode) {
            case RENDER_AIRPLAY:
                if (mAirplayController != null) {
                    mAirplayController.startRender(mCurrentRenderInfo, url);
                }
                break;
            case RENDER_IQIYIDLNA:
                if (mIqiyiDlnaController != null) {
                    mIqiyiDlnaController.startRender(mCurrentRenderInfo, url);
                }
                break;
        }
    }

    /**
     * setIRenderPlayBackListener must be called first, because the thread reads mListenerRef.
     * Until the thread finishes, both controller fields are null, and the null checks in the
     * dispatch methods cover that window.
     */
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAirplayController = new AirPlayControllerImpl();
                mAirplayController.setRenderPlayBackListener(mListenerRef.get());
                mAirplayController.setIGetRenderListener(VideoRenderManager.this);
                mAirplayController.initModule();

                mIqiyiDlnaController = new IqiyiDlnaController();
                mIqiyiDlnaController.setRenderPlayBackListener(mListenerRef.get());
                mIqiyiDlnaController.setIGetRenderListener(VideoRenderManager.this);
                mIqiyiDlnaController.initModule();
            }
        }).start();
    }

    @Override
    public void onGetRender(RenderInfo info) {
        synchronized (this) {
            // The first device seen for a name is kept, except that a DLNA entry always replaces
            // it. For example, AirPlay then DLNA for the name TV leaves the DLNA entry; DLNA then
            // AirPlay also keeps DLNA.
            if (!mRenders.containsKey(info.getFriendlyName()) || info.getType() == RENDER_IQIYIDLNA) {
                mRenders.put(info.getFriendlyName(), info);
            }
        }
    }

    @Override
    public void onRemoveRender(String name) {
        mRenders.remove(name);
    }

    /**
     * Switches to local mode first, then stops each controller that reports playing, whatever the
     * previous mode was.
     */
    public void stopPlay() {
        switchRenderMode(RENDER_LOCAL);
        if (mAirplayController != null) {
            if(mAirplayController.isPlaying()) {
                mAirplayController.stopRender();
            }
        }
        if (mIqiyiDlnaController != null) {
            if(mIqiyiDlnaController.isPlaying()) {
                mIqiyiDlnaController.stopRender();
            }
        }
    }

    public boolean isPlaying() {
        boolean playing = false;
        switch (mCurrentRenderMode) {
            case RENDER_AIRPLAY:
                if (mAirplayController != null) {
                    playing = mAirplayController.isPlaying();
                }
                break;
            case RENDER_IQIYIDLNA:
                if (mIqiyiDlnaController != null) {
                    playing = mIqiyiDlnaController.isPlaying();
                }
                break;
        }
        return playing;
    }

    /**
     * Only DLNA mode pauses or resumes here; in AirPlay mode this does nothing.
     */
    public void pauseOrStart() {
        switch (mCurrentRenderMode) {
            case RENDER_IQIYIDLNA:
                if (mIqiyiDlnaController != null) {
                    mIqiyiDlnaController.pauseOrStart();
                }
                break;
        }
    }

    public void seekToPos(long pos) {
        switch (mCurrentRenderMode) {
            case RENDER_AIRPLAY:
                if (mAirplayController != null) {
                    mAirplayController.performSeek(pos);
                }
                break;
            case RENDER_IQIYIDLNA:
                if (mIqiyiDlnaController != null) {
                    mIqiyiDlnaController.performSeek(pos);
                }
                break;
        }
    }

    /**
     * The device map is cleared at once. Controller shutdown and listener detachment run on a
     * separate thread, and nulling the fields turns later dispatch calls into no-ops.
     */
    public void performExit() {
        if (mRenders != null) {
            mRenders.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mAirplayController != null) {
                    mAirplayController.performExit();
                    mAirplayController.setIGetRenderListener(null);
                    mAirplayController.setRenderPlayBackListener(null);
                    mAirplayController = null;
                }
                if (mIqiyiDlnaController != null) {
                    mIqiyiDlnaController.performExit();
                    mIqiyiDlnaController.setIGetRenderListener(null);
                    mIqiyiDlnaController.setRenderPlayBackListener(null);
                    mIqiyiDlnaController = null;
                }
            }
        }).start();
    }
}
