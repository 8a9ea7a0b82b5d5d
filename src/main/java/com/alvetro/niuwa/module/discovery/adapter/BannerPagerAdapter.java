/*
 * Feeds a looping image banner to a ViewPager. The page count is the banner count times 100, so
 * positions are mapped back to banners with modulo and paging starts in the middle. Each page
 * loads its image with Glide. A touch pauses the shared auto-scroll runnable, a short tap logs an
 * analytics event and opens the banner's deep link, and auto-scroll resumes when the touch ends.
 */
package com.alvetro.niuwa.module.discovery.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.network.json.DailyDataTemplate;
import com.alvetro.niuwa.module.discovery.fragment.DiscoveryDailyFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BannerPagerAdapter extends PagerAdapter {

    private static final String TAG = BannerPagerAdapter.class.getSimpleName();

    private ArrayList<DailyDataTemplate.Banner> mData = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep an Activity alive.
     */
    private WeakReference<Context> mContextRef;
    private DiscoveryDailyFragment.AutoRunnable mAutoRunnable;
    /**
     * Shared by every page, so it holds the X position of the latest press on any banner.
     */
    private int mDownX;

    public BannerPagerAdapter(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    public void updateData(ArrayList<DailyDataTemplate.Banner> data) {
        // Copies the list so later changes to the caller's list do not reach the adapter.
        mData = new ArrayList<>(data);
    }

    public void setRunnable(DiscoveryDailyFragment.AutoRunnable runnable) {
        mAutoRunnable = runnable;
    }

    private void loadImage(final ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Appends a thumbnail query to request a 640-pixel-wide image. An empty or null URL is
            // passed to Glide unchanged.
            url += "?imageMogr2/thumbnail/640x";
        }

        Glide.with(mContextRef.get()).load(url).centerCrop().into(imageView);
    }

    @Override
    public int getCount() {
        // Reports 100 pages per banner so the user can swipe a long way in either direction; an
        // empty list gives 0 pages.
        return !CollectionUtils.isEmpty(mData) ? mData.size() * 100 : 0;
    }

    @Override
    public boolean isViewFromObject(android.view.View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(android.view.ViewGroup container, final int rawPosition) {
        View view = View.inflate(mContextRef.get(), R.layout.item_looper_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.looper_image);

        RelativeLayout relativeLayout = (RelativeLayout )view.findViewById(R.id.vg_cover);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)relativeLayout.getLayoutParams();
        // Sizes the cover to 70% of the screen width plus 5dp.
        layoutParams.width = (int)(SystemUtils.getScreenWidth() * 0.7 + DensityUtil.dpToPx(5f));
        relativeLayout.setLayoutParams(layoutParams);

        // Maps the virtual position to a real banner; with 4 banners, rawPosition 85 gives 85 % 4
        // = 1.
        final int position = rawPosition % mData.size();
        final DailyDataTemplate.Banner item = mData.get(position);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pauses auto-scroll while a finger is down. ACTION_UP and ACTION_CANCEL
                        // both restart it.
                        mAutoRunnable.stop();
                        mDownX = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Horizontal travel under 30 pixels counts as a tap, not a swipe. The
                        // event logs the raw virtual position, not the banner index.
                        if (Math.abs(mDownX - event.getX()) < 30) {
                            Map<String, Object> attributes = new HashMap<String, Object>();
                            attributes.put("Position", rawPosition);
                            attributes.put("URL", item.url);
                            AnalyticsTracker.getInstance().trackEvent("Banner Click", attributes);
                            DeepLinkRouter.open(mContextRef.get(), item.url);
                        }
                        mAutoRunnable.start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mAutoRunnable.start();
                        break;
                }
                // Consumes every event in the gesture so that UP and CANCEL reach this listener.
                return true;
            }
        });

        loadImage(imageView, item.img);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(android.view.ViewGroup container, int position, Object object) {
        if (container == null || object == null) {
            return;
        }
        container.removeView((View) object);
    }

    /**
     * With 4 banners the start index is 80, and 80 % 4 = 0, so paging opens on the first banner
     * with 80 pages of room to swipe back.
     */
    public int getStartPageIndex() {
        return mData.size() * 20;
    }

    public int getItemIndexForPosition(int position) {
        return position % mData.size();
    }
}
