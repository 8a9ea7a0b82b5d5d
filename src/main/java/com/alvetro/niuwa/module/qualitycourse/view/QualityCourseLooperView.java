/*
 * Shows banners in a ViewPager that advances one page every six seconds and opens a banner's
 * target when it is tapped. AutoRunnable reposts itself on the main Handler while its flag is set.
 * ItemTouchListener is attached to the banner pages through the adapter; it pauses scrolling on
 * touch, treats short-travel releases as taps, and then resumes scrolling. The page-change
 * listener keeps the pager away from the adapter's ends by jumping, without animation, to an
 * equivalent page counted from getStartPageIndex(). Callers pass data to fillView, drive startLoop
 * and stopLoop, and call onDestroy when done.
 */
package com.alvetro.niuwa.module.qualitycourse.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate.BannerBean;
import com.alvetro.niuwa.module.qualitycourse.adapter.ImageLooperAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QualityCourseLooperView extends RelativeLayout {

	public static final int DELAY_MILLIS = 6000;
	private Handler mHandler = new Handler();
	private ViewPager mMultiVp;
	private ClickManager mClickManager = new ClickManager();
	private ImageLooperAdapter mLooperAdapter;
	private AutoRunnable mAutoRunnable;
	/**
	 * Last selected pager position, used by fillView to keep the same banner showing after new
	 * data arrives.
	 */
	private int mCurPos = 0;

	public class AutoRunnable implements Runnable {

		private boolean isRunning;

		@Override
		public void run() {
			if (isRunning) {
				// Removing first keeps at most one pending post, so the timer cannot double up.
				mHandler.removeCallbacks(this);
				int currentItem = mMultiVp.getCurrentItem();
				mMultiVp.setCurrentItem(++currentItem, true);
				mHandler.postDelayed(this, DELAY_MILLIS);
			}
		}

		public void start() {
		    // The flag makes repeated start calls harmless; only the first one schedules a post.
		    if (!isRunning) {
                isRunning = true;
                mHandler.postDelayed(this, DELAY_MILLIS);
            }
		}

		public void stop() {
			isRunning = false;
			mHandler.removeCallbacks(this);
		}
	}

	public class ItemTouchListener implements OnTouchListener {
		private int mDownX;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mAutoRunnable.stop();
				mDownX = (int) event.getX();
				break;
			// Sent when the ViewPager takes over a drag from the page, so swiping also resumes
			// auto-scroll.
			case MotionEvent.ACTION_CANCEL:
				mAutoRunnable.start();
				break;
			case MotionEvent.ACTION_UP:
				// Travel is in pixels. For example, down at 100 and up at 120 counts as a tap, but
				// up at 140 does not.
				if (Math.abs(mDownX - event.getX()) < 30) {//认为是点击事件
					if (mClickManager.isFastClick()) {
						// Breaking here also skips the restart of auto-scrolling below.
						break;
					}
					final BannerBean bannerBean = (BannerBean) v.getTag();
					if (bannerBean != null) {
						reportToAmplitude(bannerBean);
						DeepLinkRouter.open(getContext(),
								bannerBean.getTarget());
					}
				}
				mAutoRunnable.start();
				break;
			}
			// Consuming every event keeps the rest of the touch sequence coming to this listener.
			return true;
		}
	}

	public QualityCourseLooperView(Context context) {
		super(context);
		init();
	}

	public QualityCourseLooperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QualityCourseLooperView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		View contentLayout = View.inflate(getContext(),
				R.layout.item_multi_loopepager, this);
		mMultiVp = (ViewPager) contentLayout.findViewById(R.id.multi_looper_vp);
		mMultiVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 移动到开始或结尾的时候，进行校验　重置
				if (mLooperAdapter != null
						&& (position <= 2 || position >= mLooperAdapter
								.getCount() - 3)) {
					// 如果是滑动到边界。则其演示取模后的结果
					int pos = mLooperAdapter.getItemIndexForPosition(position);
					// Pages within two of the start or three of the end are swapped for the
					// matching page after getStartPageIndex(). For example, position 1 becomes
					// getStartPageIndex() plus the adapter's index for 1.
					position = mLooperAdapter.getStartPageIndex() + pos;
					mMultiVp.setCurrentItem(position, false);
				}
				mCurPos = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		int screenWidth = SystemUtils.getScreenWidth();
		// 高度与加载的图片的实际尺寸一致
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMultiVp
				.getLayoutParams();
		// On a 1080-pixel-wide screen the pager is 453 pixels tall, since 453.6 is truncated.
		layoutParams.height = (int) (screenWidth * 0.42);
		mMultiVp.setLayoutParams(layoutParams);
		mAutoRunnable = new AutoRunnable();
		mLooperAdapter = new ImageLooperAdapter(getContext());
		mMultiVp.setAdapter(mLooperAdapter);
	}

	public void fillView(List<BannerBean> bannerBeanList) {
		// Null or empty input leaves the current banners showing.
		if (bannerBeanList == null || bannerBeanList.size() == 0)
			return;
		// Auto-scroll is left stopped here; the caller must call startLoop again.
		stopLoop();
		mLooperAdapter.updateData(bannerBeanList);
		mLooperAdapter.setOnItemTouchListener(new ItemTouchListener());
		int item = mLooperAdapter.getStartPageIndex()
				+ mLooperAdapter.getItemIndexForPosition(mCurPos);
		mMultiVp.setCurrentItem(item, false);
	}

	public void startLoop() {
		if (mAutoRunnable != null) {
			mAutoRunnable.start();
		}
	}

	public void stopLoop() {
		if (mAutoRunnable != null) {
			mAutoRunnable.stop();
		}
	}

	public void onDestroy() {
		// Stopping removes the pending post, so the Handler no longer refers to this view.
		stopLoop();
		if (mMultiVp != null) {
			mMultiVp.setAdapter(null);
		}
	}

	private void reportToAmplitude(final BannerBean bean) {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("URL", bean.getTarget());
		maps.put("Position", bean.getPos());

		// Sends the banner's target and position under one fixed event name.
		AnalyticsTracker.getInstance().trackEvent("Lesson Banner Click", maps);
	}
}
