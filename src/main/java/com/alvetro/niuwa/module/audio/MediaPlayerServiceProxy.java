/*
 * Client-side handle to MediaPlayerService. It starts and binds the service, forwards playback
 * commands to the bound instance, and tracks an audio focus state. Until onServiceConnected stores
 * the service, each forwarding method does nothing or returns a default (null, false or 0). Focus
 * changes arrive from AudioFocusHelper through the MusicFocusable callbacks, and
 * configAndStartMediaPlayer then pauses or resumes playback to match.
 */
package com.alvetro.niuwa.module.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.CrashReporter;

public class MediaPlayerServiceProxy implements ServiceConnection, MusicFocusable {

	private static final String TAG = MediaPlayerServiceProxy.class
			.getSimpleName();

	AudioFocusHelper mAudioFocusHelper = null;
	/**
	 * Local focus state, one of the three constants below. It changes only when AudioFocusHelper
	 * reports success or calls back.
	 */
	int mAudioFocus = NoFocusNoDuck;
	private static final int NoFocusNoDuck = 0;
	private static final int NoFocusCanDuck = 1;
	private static final int Focused = 2;

	public final static String KEY_HASH_VALUE = "HASH_VALUE";
	private Context mContext = null;
	private MediaPlayerService mPlaybackService = null;
	private ServiceConnectionListener mConnectionListener = null;
	private PlayBackReceiver.PlayBackInterface listener;

	/**
	 * Registers this proxy as the focus listener on the shared AudioFocusHelper instance, so focus
	 * callbacks reach this object.
	 */
	public MediaPlayerServiceProxy() {
		mContext = AppContext.getContext();
		mAudioFocusHelper = AudioFocusHelper.getInstance();
		mAudioFocusHelper.initialize(AppContext.getContext());
		mAudioFocusHelper.setFocusableListener(this);
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		mPlaybackService = ((MediaPlayerService.LocalBinder) service)
				.getService();
		if (mPlaybackService != null && mConnectionListener != null) {
			mConnectionListener.onServiceConnected();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		if (mConnectionListener != null) {
			mConnectionListener.onServiceDisconnected();
		}
	}

	public void setConnectionListener(ServiceConnectionListener listener) {
		mConnectionListener = listener;
	}

	/**
	 * The service is started as well as bound, so it can outlive the binding. This proxy's
	 * hashCode goes into the intent so the service can tell callers apart. Failures are reported
	 * to CrashReporter, not thrown.
	 */
	public void startAndBindService() {
		final Intent serviceIntent = new Intent(AppContext.getContext(),
				MediaPlayerService.class);
		serviceIntent.putExtra(KEY_HASH_VALUE, this.hashCode());
		try {
			AppContext.getContext().startService(serviceIntent);
			AppContext.getContext().bindService(serviceIntent, this,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
	}

	public void playRightNow() {
		if (mPlaybackService != null) {
			mPlaybackService.playRightNow();
		}
	}
	
	public void setCurState(int curState) {
		if (mPlaybackService != null)
			mPlaybackService.setCurState(curState);
	}

	/**
	 * Runs only while a service is held. It unbinds, stops the service, detaches focus callbacks
	 * and abandons focus. Clearing the reference afterwards makes later calls no-ops.
	 */
	public void stopService() {
		if (mPlaybackService != null) {
			final Intent serviceIntent = new Intent(AppContext.getContext(),
					MediaPlayerService.class);
			AppContext.getContext().unbindService(this);
			AppContext.getContext().stopService(serviceIntent);
			AudioFocusHelper.getInstance().setFocusableListener(null);
			giveUpAudioFocus();
			mPlaybackService = null;
		}
	}

	/**
	 * The state resets only if focus was held and abandonFocus reports success. Calling this while
	 * unfocused does nothing.
	 */
	void giveUpAudioFocus() {
		if (mAudioFocus == Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.abandonFocus())
			mAudioFocus = NoFocusNoDuck;
	}

	/**
	 * Requests focus only when it is not already held, and records Focused only on success.
	 */
	void tryToGetAudioFocus() {
		if (mAudioFocus != Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.requestFocus())
			mAudioFocus = Focused;
	}

	public String getTitle() {
		return mPlaybackService != null ? mPlaybackService.getTitle() : null;
	}

	public void setAudioPlayDataSource(String url, String ttl, String art) {
		// Passes this proxy's hashCode with the source. stop later compares that value against
		// getCurHashCode.
		if (mPlaybackService != null)
			mPlaybackService.setAudioPlayDataSource(url, ttl, art, hashCode());
	}

	public void setLooping(boolean isLooping) {
		if (mPlaybackService != null)
			mPlaybackService.setLooping(isLooping);
	}

	public void start(boolean force) {
		tryToGetAudioFocus();
		if (mPlaybackService != null)
			mPlaybackService.start(force);
	}

	public void resume() {
		if (mPlaybackService != null)
			mPlaybackService.resume();
	}
	
	/**
	 * Dereferences mPlaybackService without a check, so callers must test it for null first, as
	 * stop does.
	 */
	private boolean isSameInvoker() {
		return hashCode() == mPlaybackService.getCurHashCode();
	}

	/**
	 * Focus is abandoned either way, but the service is stopped only when its getCurHashCode
	 * equals this proxy's hashCode. Another proxy's playback is left running.
	 */
	public void stop() {
		giveUpAudioFocus();
		if (mPlaybackService != null && isSameInvoker())
			mPlaybackService.stop();
	}

	public void pause() {
		giveUpAudioFocus();
		if (mPlaybackService != null)
			mPlaybackService.pause();
	}

	public void reset() {
		giveUpAudioFocus();
		if (mPlaybackService != null)
			mPlaybackService.reset();
	}

	public boolean isPlaying() {
		return mPlaybackService != null ? mPlaybackService.isPlaying() : false;
	}

	public boolean isPausing() {
		return mPlaybackService != null ? mPlaybackService.isPausing() : false;
	}

	public int getDuration() {
		return mPlaybackService != null ? mPlaybackService.getDuration() : 0;
	}

	public int getPosition() {
		return mPlaybackService != null ? mPlaybackService.getPosition() : 0;
	}

	public long seek(long whereto) {
		return mPlaybackService != null ? mPlaybackService.seek(whereto) : 0;
	}

	public void setMediaPlayerListener(PlayBackReceiver.PlayBackInterface listener) {
		this.listener = listener;
	}

	/**
	 * Both kinds of focus loss pause active playback. Because mAudioFocus is already not Focused
	 * here, pause's giveUpAudioFocus does not call abandonFocus. On regaining focus, only a paused
	 * player is resumed, and resume does not request focus.
	 */
	void configAndStartMediaPlayer() {
		if (mAudioFocus == NoFocusNoDuck
				|| mAudioFocus == NoFocusCanDuck) {
			if (isPlaying())
				pause();
		} else if (mAudioFocus == Focused) {
			if (isPausing()) {
				this.resume();
			}
		}
	}
	
    @Override
    public void onGainedAudioFocus() {
        mAudioFocus = Focused;

        configAndStartMediaPlayer();
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        mAudioFocus = canDuck ? NoFocusCanDuck : NoFocusNoDuck;

        configAndStartMediaPlayer();
    }
    
    public static interface ServiceConnectionListener {
		void onServiceConnected();

		void onServiceDisconnected();
	}
}
