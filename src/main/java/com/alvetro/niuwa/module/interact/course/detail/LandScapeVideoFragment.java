/*
 * Plays a video full screen in landscape and lets a tap on the picture toggle the top bar and the
 * playback controls. The video URL is read from the "VIDEO_URL" argument in onCreate. Playback is
 * tied to the SurfaceView's lifecycle: when the surface is created, the presenter attaches its
 * media player and starts the URL, and when the surface is destroyed it tears the player down.
 * mShowing is shared by onTouch and the show/hide helpers, and it records whether the controls are
 * currently visible.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;

public class LandScapeVideoFragment
        extends BaseMvpFragment<LandScapeVideoPresenter, LandScapeUI>
        implements SurfaceHolder.Callback,View.OnTouchListener, LandScapeUI {
    public static final String TAG = LandScapeVideoFragment.class.getSimpleName();

    public static final String FRAGMENT_TAG = LandScapeVideoFragment.class.getCanonicalName();
    private String mVideoUrl;

    private RelativeLayout topBarContainerLand;
    private LinearLayout mediaControllerLand;
    private SurfaceView mSurfaceView;
    private View mRootView;
    private boolean mShowing;

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, or else a new instance with no
     * arguments. A caller must add the new one with FRAGMENT_TAG so later lookups find it, and
     * must set arguments before onCreate runs, or no URL is picked up.
     */
    public static LandScapeVideoFragment findOrCreateFragment(FragmentManager fm) {
        LandScapeVideoFragment fragment = (LandScapeVideoFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new LandScapeVideoFragment();
        }
        return fragment;
    }

    @Override
    protected LandScapeVideoPresenter createPresenter() {
        return new LandScapeVideoPresenter();
    }

    @Override
    protected LandScapeUI getUi() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments();
    }

    /**
     * When there are no arguments, mVideoUrl stays null and surfaceCreated skips setDataSource, so
     * the surface shows nothing.
     */
    private void handleArguments() {
        if (getArguments() != null) {
            mVideoUrl = getArguments().getString("VIDEO_URL");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_landscape_video, null);
        topBarContainerLand = (RelativeLayout) mRootView.findViewById(R.id.top_container_landscape);
        // Both control areas start hidden, matching mShowing's default of false, so the first tap
        // shows them.
        topBarContainerLand.setVisibility(View.GONE);
        mediaControllerLand = (LinearLayout) mRootView.findViewById(R.id.media_controller_land);
        mediaControllerLand.setVisibility(View.GONE);
        mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.videoSurface);
        mSurfaceView.setOnTouchListener(this);
        SurfaceHolder holder = mSurfaceView.getHolder();

        // Registering this class as the callback is what starts and stops playback, through
        // surfaceCreated and surfaceDestroyed below.
        holder.addCallback(this);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // This must run first: after an earlier surfaceDestroyed the presenter's player is null,
        // and without it setDisplay, the listener setup and setDataSource would all silently do
        // nothing.
        getPresenter().surfaceCreated(holder);
        getPresenter().setDisplay(holder);
        getPresenter().setOnPrepareListener();
        if (!TextUtils.isEmpty(mVideoUrl)) {
            getPresenter().setDataSource(mVideoUrl);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //释放
        getPresenter().surfaceDestoryed(holder);
        // The surface is released only after the presenter has destroyed the player that drew on
        // it.
        holder.getSurface().release();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN on the video surface toggles the controls and consumes the event; other
        // actions on it return false. Views other than videoSurface return true without any
        // action.
        boolean retVal = true;
        if (v.getId() == R.id.videoSurface) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mShowing) {
                        hideController();
                    } else {
                        showController();
                    }
                    break;
                default:
                    retVal = false;
                    break;
            }
        }
        return retVal;
    }

    private void hideController() {
        mShowing = false;
        showLandScapeController(mShowing);
    }

    private void showController() {
        mShowing = true;
        showLandScapeController(mShowing);
    }

    /**
     * The bar and the controller always change visibility together, so they never show out of
     * step.
     */
    private void showLandScapeController(boolean showing) {
        mediaControllerLand.setVisibility(showing?View.VISIBLE:View.GONE);
        topBarContainerLand.setVisibility(showing?View.VISIBLE:View.GONE);
    }
}
