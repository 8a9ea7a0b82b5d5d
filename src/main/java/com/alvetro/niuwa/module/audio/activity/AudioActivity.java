/*
 * Screen that hosts AudioFragment in R.id.container and overlays an AudioChannelListFragment added
 * on the back stack. Back presses unwind in layers: first a visible child inside the channel list,
 * then the channel list itself, and only then an exit. On exit it may show an OnCourseExitFragment
 * confirmation whose callbacks are confirmExit and cancel. The last channel selection is kept in
 * three fields and put into the bundle the next time the channel list is shown. Volume keys are
 * routed to AudioFocusHelper.
 */
package com.alvetro.niuwa.module.audio.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.module.audio.AudioFocusHelper;
import com.alvetro.niuwa.module.audio.fragment.AudioChannelListFragment;
import com.alvetro.niuwa.module.audio.fragment.AudioFragment;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AudioActivity extends BaseActivity implements OnCourseExitFragment.OnExitCallback,
		IChannelActionListener {

	private static final String TAG = AudioActivity.class.getSimpleName();

	public static final String KEY_ID = "_id";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_CHANNEL_TTL = "title";
	public static final String KEY_CHANNEL_BG_COLOR = "bg_color";
	public static final String KEY_CHANNEL_DATA = "channel_data";
	public static final String KEY_INDEX = "index";
	public static final String KEY_LEVEL = "LEVEL";

	private AudioFragment mAudioFragment;
	private AudioChannelListFragment mAudioChanndelListFragment;
	private long lastClickTime;
	private String mChanneId;
	private int mIndex;
	private int mLevel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_listen_module_layout);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Looks up by tag first so a recreated activity reuses the restored fragment instead of
		// adding a second one. A detached fragment is reattached.
		mAudioFragment = (AudioFragment) fm.findFragmentByTag(AudioFragment.FRAGMENT_TAG);
		if (mAudioFragment == null) {
			mAudioFragment = AudioFragment.findOrCreateFragment(fm);
			ft.replace(R.id.container, mAudioFragment, AudioFragment.FRAGMENT_TAG);
			ft.commitAllowingStateLoss();
		} else if (mAudioFragment.isDetached()) {
			ft.attach(mAudioFragment);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Hides the top channel list when the back stack is non-empty and never exits. Exceptions are
	 * swallowed.
	 */
	public void onBackPressed(boolean isBackBtnPressed) {
		FragmentManager fm = getSupportFragmentManager();
		try {
			int count = fm.getBackStackEntryCount();
			if (count > 0) {
				hideChannelFragment(fm);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onBackPressed() {

		// super.onBackPressed is not called, so back stack entries are never popped. Fragments are
		// only hidden, which lets onShowAudioChannel find them already added and show them again.
		// With an empty back stack it goes straight to onExit.
		FragmentManager fm = getSupportFragmentManager();
		try {
			int count = fm.getBackStackEntryCount();
			if (count > 0) {
				if (!hideAllSecondaryFragment(mAudioChanndelListFragment)) {
					if (!hideChannelFragment(fm)) {
						onExit();
					}
				}
			} else {
				onExit();
			}
		} catch (Exception ex) {
		}
	}

	public String getSearchKeyWord() {
		return mAudioFragment == null ? null : mAudioFragment
				.getSearchKeyWord();
	}
	
	public int getSearchFirstPos() {
		return mAudioFragment == null ? 0 : mAudioFragment.getSearchFirstPos();
	}

	public ArrayList<? extends AbstractResData> getLstSearchResult() {
		return mAudioFragment == null ? null : mAudioFragment
				.getLstSearchResult();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mAudioFragment != null && mAudioFragment.isAdded()) {
			mAudioFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Walks the child back stack from the oldest entry and hides the first visible child whose tag
	 * matches the entry name. It then resets the selection to a null channel, index 0 and level 1.
	 * Returns true only if something was hidden.
	 */
	public boolean hideAllSecondaryFragment(AudioChannelListFragment targetFragment) {
		if (targetFragment != null && targetFragment.isAdded()
				&& !targetFragment.isHidden()) {
			FragmentManager cfm = targetFragment.getChildFragmentManager();
			int childCount = cfm.getBackStackEntryCount();
			for (int index = 0; index < childCount; index++) {
				FragmentManager.BackStackEntry childEntry = cfm.getBackStackEntryAt(index);
				if (childEntry != null) {
					String childName = childEntry.getName();
					Fragment childFragment = cfm.findFragmentByTag(childName);
					if (childFragment != null && childFragment.isAdded()
							&& !childFragment.isHidden()) {
						cfm.beginTransaction()
								.setCustomAnimations(R.anim.right_slide_in,
										R.anim.right_slide_out,
										R.anim.right_slide_in,
										R.anim.right_slide_out)
								.hide(childFragment).commitAllowingStateLoss();
						setElements(null, 0, 1);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Requires at least one back stack entry, because an empty stack makes the index -1. It only
	 * hides the top entry when that entry is a visible AudioChannelListFragment, found by the tag
	 * onShowAudioChannel used as the entry name. After hiding, the selection is reset to null, 0,
	 * 0.
	 */
	public boolean hideChannelFragment(FragmentManager fm) {
		boolean ok = false;
		int count = fm.getBackStackEntryCount();
		FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
		if (entry != null) {
			Fragment fragment = fm.findFragmentByTag(entry.getName());
			if (fragment instanceof AudioChannelListFragment
					&& !fragment.isHidden()) {
				fm.beginTransaction()
						.setCustomAnimations(R.anim.slide_in_from_top,
								R.anim.slide_out_to_top,
								R.anim.slide_in_from_top,
								R.anim.slide_out_to_top).hide(fragment).commitAllowingStateLoss();
				setElements(null, 0, 0);
				ok = true;
			}
		}
		return ok;
	}

	public void onExit() {
		// mAudioFragment must be set; it is dereferenced without a check. While the children lock
		// is on, exit is blocked entirely.
		if (mAudioFragment.isChildrenLock()) {
			return;
		}

		boolean isCourseFinished = mAudioFragment.isCourseFinished();
		// An unfinished course that is a model lesson (isNotModelLesson false) asks for
		// confirmation first. Every other case exits at once.
		if (!isCourseFinished) {
			if (!this.isNotModelLesson()) {
				OnCourseExitFragment listenExitFragment = OnCourseExitFragment
						.findOrCreateFragment(getSupportFragmentManager());
				listenExitFragment.show(getSupportFragmentManager());
			} else {
				performExit();
			}
		} else {
			performExit();
		}
	}

	private boolean isNotModelLesson() {
		return mAudioFragment == null ? false : mAudioFragment
				.isNotModelLesson();
	}

	/**
	 * The fragment's back handling runs before finish. The keep-screen-on flag set in onCreate is
	 * cleared, and the transition is overridden after finish.
	 */
	public void performExit() {
		mAudioFragment.onBackPressed();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
		overridePendingTransition(R.anim.left_slide_in,
				R.anim.right_slide_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			// The helper is initialized before each volume change. Handled keys skip super, so the
			// system's own volume handling does not run for them.
			AudioFocusHelper.getInstance().initialize(AppContext.getContext());
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				AudioFocusHelper.getInstance().raiseVolume();
				handled = true;
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				AudioFocusHelper.getInstance().lowerVolume();
				handled = true;
				break;
			}
		}
		return handled ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * All four animations slide from the top, matching the hide in hideChannelFragment.
	 */
	private void onShowAudioChannel(Bundle bundle) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		ft.setCustomAnimations(R.anim.slide_in_from_top,
				R.anim.slide_out_to_top,
				R.anim.slide_in_from_top,
				R.anim.slide_out_to_top);
		
		mAudioChanndelListFragment = AudioChannelListFragment
				.findOrCreateFragment(fm);
		// An already added list was only hidden by a back press, so it is refreshed and shown
		// again. Otherwise it is created with the channel data, or an empty list when there is no
		// AudioFragment. It is pushed under FRAGMENT_TAG so hideChannelFragment can find it. The
		// bundle must be non-null on this path.
		if (mAudioChanndelListFragment.isAdded()) {
			mAudioChanndelListFragment.refreshUI(bundle);
			ft.show(mAudioChanndelListFragment);
		} else {
			bundle.putParcelableArrayList(KEY_CHANNEL_DATA,
					(mAudioFragment != null ? mAudioFragment
							.getAudioChannelData() : new ArrayList<>()));
			mAudioChanndelListFragment.setArguments(bundle);
			ft.add(R.id.container, mAudioChanndelListFragment,
					AudioChannelListFragment.FRAGMENT_TAG);
			ft.addToBackStack(AudioChannelListFragment.FRAGMENT_TAG);
		}
		ft.commitAllowingStateLoss();
	}

	public boolean isAudioChannelListFragmentShowing() {
		return ((mAudioChanndelListFragment != null) && (mAudioChanndelListFragment
				.isHidden() == false));
	}

	public void onChangeChannel(String channelId, String id,
			String title, int index, boolean singleRes) {
		if (mAudioFragment != null && mAudioFragment.isAdded()) {
			mAudioFragment.changeChannel(channelId, id, title,
					index, singleRes);
		}
	}

	@Override
	public void showChannel(Bundle bundle) {
		// The stored selection goes into the bundle only when a channel id is set, so after any
		// reset to null the list opens without one.
		if (mChanneId != null) {
			bundle.putString(KEY_CHANNEL, mChanneId);
			bundle.putInt(KEY_INDEX, mIndex);
			bundle.putInt(KEY_LEVEL, mLevel);
		}
		onShowAudioChannel(bundle);
	}

	@Override
	public void onChnItemClicked(ChannelSelectInfo clickItem) {
		if (clickItem != null) {
			// The selection is stored even for a rapid repeat click; only the hide is skipped.
			setElements(clickItem.chnId, clickItem.clickIndex, clickItem.chnLevel);
			if (!isFastDoubleClick())
				hideChannelFragment(getSupportFragmentManager());
		}
	}

	/**
	 * Reports true for a second call within 1000 ms and leaves lastClickTime unchanged. Example:
	 * calls at 5000, 5600 and 6100 give false, true (600 ms), then false (1100 ms from 5000). The
	 * first call always gives false because lastClickTime starts at 0. A negative gap, from the
	 * clock moving back, also gives false and records the new time.
	 */
	public boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 <= timeD && timeD <= 1000L) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	private void setElements(String channelId, int index, int level) {
		mChanneId = channelId;
		mIndex = index;
		mLevel = level;
	}

	@Override
	public void confirmExit() {
		// The sub-lesson exit is reported before performExit runs AudioFragment's back handling.
		if (mAudioFragment != null) {
			mAudioFragment.reportSubLessonExit();
		}
		performExit();

	}

	@Override
	public void cancel() {

	}

	public void pausePlay() {
		if (mAudioFragment != null) {
			mAudioFragment.pausePlay();
		}
	}

	public void resumePlay() {
		if (mAudioFragment != null) {
			mAudioFragment.resumePlay();
		}
	}

	private static class BackPressTask extends AsyncTask {

		/**
		 * A weak reference lets the activity be collected while the task is pending.
		 * doInBackground then does nothing.
		 */
		private WeakReference<AudioActivity> activityRef;

		public BackPressTask(AudioActivity activity) {
			this.activityRef = new WeakReference<AudioActivity>(activity);
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			if (null != activityRef && null != activityRef.get()) {
				activityRef.get().mAudioFragment.onBackPressed();
			}
			return null;
		}
	}
}
