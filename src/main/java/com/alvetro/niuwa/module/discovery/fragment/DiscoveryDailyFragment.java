/*
 * Shows the discovery "daily" feed: a pull-to-refresh list whose header holds an auto-advancing
 * banner pager, two featured items with prices and a "more" button. onViewCreated builds the list
 * and calls autoRefresh. Pulling the list calls onRefresh, which asks DiscoveryDailyPresenter for
 * data, and the presenter reports back through the DailyView callbacks. A successful refresh
 * replaces the rows, creates the banner header once and rebinds it, and resets the page counter.
 * Scrolling to the bottom while idle requests the next page. The banner's AutoRunnable shares
 * mHandler and the isRunning flag with the fragment and is stopped in onDestroy.
 */
package com.alvetro.niuwa.module.discovery.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.DailyDataTemplate;
import com.alvetro.niuwa.module.discovery.adapter.BannerPagerAdapter;
import com.alvetro.niuwa.module.discovery.adapter.DailyListAdapter;
import com.alvetro.niuwa.module.discovery.presenter.DailyView;
import com.alvetro.niuwa.module.discovery.presenter.DiscoveryDailyPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class DiscoveryDailyFragment extends BaseFragment implements AdapterView.OnItemClickListener
        , PullToRefreshBase.OnRefreshListener, DailyView {

    private static final String TAG = DiscoveryDailyFragment.class.getSimpleName();

    private static final String FRAGMENT_TAG = DiscoveryDailyFragment.class.getCanonicalName();

    private PullToRefreshListView mListView;

    private DailyListAdapter mAdapter;

    /**
     * Created once by newBannerView and reused by every later refresh.
     */
    private View mBannerView;     //头部ViewPager所在的view
    private BannerViewHolder mBannerViewHolder;
    private BannerPagerAdapter mBannerAdpter;
    /**
     * Read by AutoRunnable.run on every tick; stop clears it, so a tick that is already running
     * does nothing.
     */
    private boolean isRunning; //是否自动运行
    private AutoRunnable mAutoRunnable;

    /**
     * Bound to the looper of the thread that creates the fragment; the same instance posts and
     * removes the banner ticks, which lets stop cancel them.
     */
    private Handler mHandler = new Handler();

    //加载更多
    private int page = 0;

    /**
     * Created in onCreateView with this fragment as its DailyView, so its results come back to the
     * callbacks below.
     */
    private DiscoveryDailyPresenter mPresenter;

    private SuperView mSuperView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created here, before onViewCreated, because the scroll listener and onRefresh set up
        // there both call into it.
        mPresenter = new DiscoveryDailyPresenter(this);
        View v = inflater.inflate(R.layout.discovery_daily_layout, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initUIComponent(view);
        this.autoRefresh();
    }

    private void initUIComponent(View v) {
        mListView = (PullToRefreshListView) v.findViewById(R.id.daily_list);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter gets the fragment manager that holds the parent fragment, not this
        // fragment's child manager.
        mAdapter = new DailyListAdapter(getContext(),getParentFragment().getFragmentManager());
        mListView.setAdapter(mAdapter);
        ((ListView) mListView.getRefreshableView()).setDividerHeight(DensityUtil.dpToPx(0f));
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // Image loading is paused only during a fling and resumed for any other state, so
                // fast scrolls don't start downloads for rows that fly past.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
                switch (state) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // Paging fires only when scrolling stops with the last row visible, and
                        // isLoadingMore keeps a second request from starting while one is pending.
                        // Example: with page at 0 the presenter is asked for page 1, and page
                        // becomes 1 only when onLoadMoreSuccess gets a non-empty list.
                        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                            if (mListView != null && !mPresenter.isLoadingMore()) {
                                mPresenter.loadMore(page + 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visibleCount, int totalCount) {
            }
        });
        this.mSuperView = (SuperView) v.findViewById(R.id.superview);
        // The error page's refresh button reruns the same automatic refresh used on first display.
        mSuperView.setOnErrorClickListener(new OnErrorClickListener() {
            @Override
            public void onRefreshButtonClick() {
                autoRefresh();
            }

            @Override
            public void onErrorPageBackBtnClick() {
                // DO NO THING
            }
        });
    }

    /**
     * 自动刷新
     */
    public void autoRefresh() {
        // Does nothing until initUIComponent has set mListView; DiscoveryFragment also calls this
        // when the daily tab is selected again, so it can run on a list that already has data.
        if (mListView != null) {
            // A refresh still in progress is ended first so that the indicator can be started
            // again.
            if (mListView.isRefreshing()) {
                mListView.onRefreshComplete();
            }
            // The 500 ms delay lets the list settle before setRefreshing(true); the runnable reads
            // mListView only when it fires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setRefreshing(true);
                }
            }, 500);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-to-refresh hands the whole reload to the presenter, and the result arrives in
        // onRefreshNewSuccess or onRefreshNewFailed.
        mPresenter.refreshNew();
    }

    @Override
    public void onRefreshingNew() {

    }

    @Override
    public void onRefreshNewSuccess(ArrayList<Object> list, DailyDataTemplate template) {
        // Results can arrive after the fragment is detached, and isAdded keeps them from touching
        // views then.
        if (isAdded()) {
            if (mListView != null) {
                mListView.onRefreshComplete();
            }
            // The list is shown first and hidden again by showErrorView if the new data left the
            // adapter empty; the banner header is bound before that check.
            mListView.setVisibility(View.VISIBLE);
            mSuperView.hideAll();
            mAdapter.updateDataSet(list, true);
            mAdapter.notifyDataSetChanged();
            this.addBannerView(template);
            this.showErrorView();
            // Paging starts again from the first page after each full refresh.
            this.page = 0;
        }
    }

    private void showErrorView() {
        // An empty adapter swaps the list for the SuperView error state; a non-empty one leaves
        // visibility as it is.
        if (mAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mSuperView.showError();
        }
    }

    @Override
    public void onRefreshNewFailed() {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        // A failed refresh keeps the old rows, so the error page appears only if nothing was
        // loaded before.
        this.showErrorView();
    }

    @Override
    public void onLoadingMore() {

    }

    @Override
    public void onLoadMoreSuccess(ArrayList<Object> list) {
        // Null or empty pages are ignored and leave page unchanged, so the next bottom scroll asks
        // for the same page again.
        if (list != null && list.size() > 0) {
            mAdapter.updateDataSet(list, false);
            mAdapter.notifyDataSetChanged();
            page++;
        }
    }

    @Override
    public void onLoadMoreFailed() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner ticks so that mHandler holds no pending AutoRunnable after the fragment
        // is gone.
        this.stopAutoRunnable();
    }

    /**
     * 处理头部Banner逻辑
     *
     * @param dailyDataTemplate
     */
    private void addBannerView(DailyDataTemplate dailyDataTemplate) {
        // A banner header is created and added only while the list reports at most one header
        // view, so later refreshes reuse mBannerView instead of stacking new banners.
        if (((ListView) mListView.getRefreshableView()).getHeaderViewsCount() <= 1) {
            mBannerView = this.newBannerView();
            ((ListView) mListView.getRefreshableView()).addHeaderView(mBannerView);
        }
        if (mBannerView != null) {
            this.bindBannerView(dailyDataTemplate);
        }
    }

    private View newBannerView() {
        // The runnable and the pager adapter are kept across calls and created only when missing,
        // and the adapter receives the same runnable instance that start and stop act on.
        if (mAutoRunnable == null) {
            mAutoRunnable = new AutoRunnable();
        }
        View v = View.inflate(getContext(), R.layout.daily_top_item_layout, null);
        mBannerViewHolder = new BannerViewHolder();
        mBannerViewHolder.bannerPager = (ViewPager) v.findViewById(R.id.banner_vp);
        if (mBannerAdpter == null) {
            mBannerAdpter = new BannerPagerAdapter(getContext());
            mBannerAdpter.setRunnable(mAutoRunnable);
        }
        mBannerViewHolder.bannerPager.setAdapter(mBannerAdpter);
        this.reLayoutViewPager(mBannerViewHolder.bannerPager);
        mBannerViewHolder.thumb1 = (ImageView) v.findViewById(R.id.item1_thmb);
        mBannerViewHolder.thumb2 = (ImageView) v.findViewById(R.id.item2_thmb);
        this.reLayoutStoreThmb(mBannerViewHolder.thumb1);
        this.reLayoutStoreThmb(mBannerViewHolder.thumb2);
        mBannerViewHolder.price1 = (TextView) v.findViewById(R.id.item1_price);
        mBannerViewHolder.price2 = (TextView) v.findViewById(R.id.item2_price);
        mBannerViewHolder.oldPrice1 = (TextView) v.findViewById(R.id.item1_old_price);
        mBannerViewHolder.oldPrice2 = (TextView) v.findViewById(R.id.item2_old_price);
        mBannerViewHolder.desc1 = (TextView) v.findViewById(R.id.item1_desc);
        mBannerViewHolder.desc2 = (TextView) v.findViewById(R.id.item2_desc);
        mBannerViewHolder.container1 = v.findViewById(R.id.item1_container);
        mBannerViewHolder.container2 = v.findViewById(R.id.item2_container);
        mBannerViewHolder.moreButton = (TextView) v.findViewById(R.id.action_more);
        // The holder is stored as the view's tag, and bindBannerView reads it back from there.
        v.setTag(mBannerViewHolder);
        return v;
    }

    private void reLayoutViewPager(ViewPager pager) {
        int width = SystemUtils.getScreenWidth();
        // The height is 35% of the screen width: on a 1080 px wide screen, (int)(1080 * 0.7 * 0.5)
        // = 378 px. The cast needs the pager to sit in a RelativeLayout.
        int vpHeight = (int) (width * 0.7 * 0.5);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        rl.height = vpHeight;
        pager.setLayoutParams(rl);
    }

    private void reLayoutStoreThmb(ImageView iv) {
        int screenWidth = SystemUtils.getScreenWidth();
        int leftRightMargin = DensityUtil.dpToPx(10f);
        // Two square thumbnails share the row with three 10 dp gaps. If 10 dp is 30 px on a 1080
        // px screen, each side is (1080 - 90) / 2 = 495 px.
        int w = (screenWidth - leftRightMargin * 3) / 2;
        int h = (screenWidth - leftRightMargin * 3) / 2;
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        ll.width = w;
        ll.height = h;
        iv.setLayoutParams(ll);
    }

    private void bindBannerView(DailyDataTemplate template) {
        ((TextView) mBannerView.findViewById(R.id.discovery_daily__title)).setText("热门专题");
        // The section title is set even when there is no data; with a null template or data part
        // nothing else is bound.
        if (template == null || template.data == null) {
            return;
        }
        DailyDataTemplate.DataPart data = template.data;
        BannerViewHolder holder = (BannerViewHolder) mBannerView.getTag();
        // Banner pages are replaced only for a non-empty list, and the pager then jumps without
        // animation to the adapter's start index.
        if (data.banner != null && data.banner.size() > 0) {
            ((BannerPagerAdapter) holder.bannerPager.getAdapter()).updateData(data.banner);
            holder.bannerPager.getAdapter().notifyDataSetChanged();
            holder.bannerPager.setCurrentItem(mBannerAdpter.getStartPageIndex(), false);
        }
        // Needs data.guadian to hold at least two entries: index 0 fills the first card and index
        // 1 the second.
        this.loadImage(holder.thumb1, data.guadian.get(0).img);
        this.loadImage(holder.thumb2, data.guadian.get(1).img);

        holder.price1.setText(data.guadian.get(0).price);
        holder.price2.setText(data.guadian.get(1).price);
        // setFlags replaces all paint flags, so anti-aliasing is set together with strike-through
        // to draw the original prices crossed out.
        holder.oldPrice1.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.oldPrice2.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.oldPrice1.setText(data.guadian.get(0).originprice);
        holder.oldPrice2.setText(data.guadian.get(1).originprice);
        holder.desc1.setText(data.guadian.get(0).title);
        holder.desc2.setText(data.guadian.get(1).title);
        // Each container carries its target URL as its tag, which performItemClick reads back when
        // ClickManager delivers the click; each subscription is added to getSubscriptions.
        holder.container1.setTag(data.guadian.get(0).url);
        final View viewToClick1 = holder.container1;
        getSubscriptions().add(com.alvetro.niuwa.common.util.xutils.ClickManager.clicks(holder.container1,
                new Action1<Void>() {
                    @Override
                    public void call(Void param) {
                        performItemClick(viewToClick1,1);
                    }
                }));
        holder.container2.setTag(data.guadian.get(1).url);
        final View viewToClic2 = holder.container2;
        getSubscriptions().add(com.alvetro.niuwa.common.util.xutils.ClickManager.clicks(holder.container2,
                new Action1<Void>() {
                    @Override
                    public void call(Void param) {
                        performItemClick(viewToClic2,2);
                    }
                }));
        // Every bind calls start, which posts one more tick; AutoRunnable.run removes the other
        // pending ticks before it posts again.
        mAutoRunnable.start();
        this.setListener();
        getSubscriptions().add(com.alvetro.niuwa.common.util.xutils.ClickManager.clicks(holder.moreButton,
                new Action1<Void>() {
                    @Override
                    public void call(Void param) {
                        goGuaStoreTab();
                    }
                }));
    }

    private void goGuaStoreTab() {
        FragmentManager fm = getParentFragment().getFragmentManager();
        // Tag "1" is looked up in the manager that holds the parent fragment, and only a
        // DiscoveryFragment found there is asked to switch to its store tab.
        Fragment f = fm.findFragmentByTag("1");
        if (f != null) {
            if (f instanceof DiscoveryFragment) {
                ((DiscoveryFragment) f).goGuaStoreTab();
            }
        }
    }

    private void setListener() {
        mBannerViewHolder.bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (mBannerAdpter != null) {
                    // Within three positions of either end, the pager jumps without animation to
                    // the same item counted from getStartPageIndex, which leaves room to swipe or
                    // auto-advance in both directions. The local page here shadows the paging
                    // field.
                    if (i <= 2 || i >= mBannerAdpter.getCount() - 3) {
                        int page = mBannerAdpter.getItemIndexForPosition(i);
                        int position = mBannerAdpter.getStartPageIndex() + page;
                        mBannerViewHolder.bannerPager.setCurrentItem(position, false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void performItemClick(View v, int index) {
        // String.valueOf turns a missing tag into the text "null" rather than failing.
        String url = String.valueOf(v.getTag());
        DeepLinkRouter.open(getContext(), url);
        Map<String, Object> maps = new HashMap<>();
        // Position is 1 or 2, for the first or the second featured item, and is sent with the URL
        // in the analytics event.
        maps.put("Position", index);
        maps.put("URL", url);
        AnalyticsTracker.getInstance().trackEvent("Item Click",maps);
    }

    private void loadImage(ImageView iv, String str) {
        // The tag holds the raw URL last requested for this view, so binding the same URL again
        // skips the reload. The thumbnail suffix is added only to a non-empty URL and is never
        // stored in the tag.
        if (iv.getTag() == null || !iv.getTag().equals(str)) {
            String url = str;
            url = TextUtils.isEmpty(url) ? url : url + "?imageMogr2/thumbnail/640x";
            ImageLoader.getInstance().displayImage(url, iv,
                    ImageOptionsProvider.getInstance().getDisplayOptions());
            iv.setTag(str);
        }
    }

    public void stopAutoRunnable() {
        if (mAutoRunnable != null) {
            mAutoRunnable.stop();
        }
    }

    /**
     * Moves the banner forward one page every DELAY_MILLIS ms on mHandler while isRunning is true.
     */
    public class AutoRunnable implements Runnable {
        public static final int DELAY_MILLIS = 5000;

        @Override
        public void run() {
            if (isRunning) {
                // Removing pending copies first keeps at most one tick queued, even when start was
                // called more than once.
                mHandler.removeCallbacks(this);
                int currentIndex = mBannerViewHolder.bannerPager.getCurrentItem();
                currentIndex ++;
                // Moves to the next position; onPageSelected then wraps the pager once it comes
                // near the end.
                mBannerViewHolder.bannerPager.setCurrentItem(currentIndex);
                mHandler.postDelayed(this, DELAY_MILLIS);
            }
        }

        public void start() {
            isRunning = true;
            mHandler.postDelayed(this, DELAY_MILLIS);
        }

        public void stop() {
            isRunning = false;
            // Clears the flag and drops the queued tick, so no further page changes happen until
            // start is called again.
            mHandler.removeCallbacks(this);
        }
    }


    /**
     * Holds the header's views, looked up once in newBannerView, so bindBannerView can fill them
     * without searching the layout again.
     */
    private static class BannerViewHolder {
        public ViewPager bannerPager;
        public ImageView thumb1;
        public ImageView thumb2;
        public TextView price1;
        public TextView price2;
        public TextView oldPrice1;
        public TextView oldPrice2;
        public TextView desc1;
        public TextView desc2;
        public View container1;
        public View container2;
        public TextView moreButton;
    }
}
