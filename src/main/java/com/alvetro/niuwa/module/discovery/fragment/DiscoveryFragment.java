/*
 * Hosts the three discovery tabs (daily feed, store web page and forum) in a FragmentTabHost that
 * uses the child fragment manager. Each tab is tagged with its index as text, and the
 * DISCOVERY_INDEX constants tie those tags to the tab content, the refresh actions and the
 * analytics events. Selecting a tab waits 500 ms, then refreshes the daily list or reloads the
 * store page and reports a view event. The store page gets its URL from an API request and hands
 * it to the YzH5Fragment, retrying every 500 ms while the child fragments are not yet listed.
 */
package com.alvetro.niuwa.module.discovery.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.widget.tabhost.FragmentTabHost;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.YzData;
import com.alvetro.niuwa.module.forum.page.ForumPageFragment;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DiscoveryFragment extends BaseFragment {

    private static final String TAG = DiscoveryFragment.class.getSimpleName();

    private static final String FRAGMENT_TAG = DiscoveryFragment.class.getCanonicalName();

    private FragmentTabHost mTabHost;

    /**
     * The order sets the tab index: entry i becomes the tab tagged i and must line up with
     * DISCOVERY_INDEX.
     */
    private static final int[] TAB_RES = {
            R.string.discovery_daily,
            R.string.discovery_estore,
            R.string.discovery_forum
    };

    /**
     * Index of the last tab handled by the change listener. It starts at 0, the daily tab, and
     * reportToAmplitde reports it.
     */
    private int mCurrentPos;

    /**
     * Posts the retry runnables for refreshYouzan on the thread that created the fragment.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discovery_layout, null, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // Tab contents are child fragments, so the lookups below all go through
        // getChildFragmentManager.
        this.mTabHost.setup(getActivity(),getChildFragmentManager(), android.R.id.tabcontent);
        this.mTabHost.getTabWidget().setDividerDrawable(null);
        int length = TAB_RES.length;
        for (int i = 0; i < length; i++) {
            // The tag is the index as a string, for example "1" for the store. onTabChanged parses
            // it back, and goGuaStoreTab selects by it.
            TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec(i+ "")
                    .setIndicator(getTabView(i, TAB_RES[i]));

            switch (i) {
                case DISCOVERY_INDEX.DAILY:
                    this.mTabHost.addTab(tabSpec, DiscoveryDailyFragment.class, null);
                    break;
                case DISCOVERY_INDEX.GUA_STORE:
                    Bundle extras = new Bundle();
                    extras.putBoolean("FROM_HOME_PAGE",true);
                    extras.putBoolean("NEED_BACK",false);
                    // The store tab is refreshed right after it is added; refreshYouzan retries
                    // later if the child fragments are not listed yet.
                    this.mTabHost.addTab(tabSpec, YzH5Fragment.class, extras);
                    this.refreshYouzan();
                    break;
                case DISCOVERY_INDEX.FORUM:
                    this.mTabHost.addTab(tabSpec, ForumPageFragment.class, null);
                    break;
            }
        }
        this.mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(final String tagId) {
                // The tab's work runs 500 ms after the change, and a tag that is not a number is
                // skipped by the catch.
                mTabHost.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int pos = Integer.valueOf(tagId);
                            mCurrentPos = pos;
                            if (pos == DISCOVERY_INDEX.DAILY) {
                                // Returning to the daily tab reruns autoRefresh on each
                                // DiscoveryDailyFragment among the children.
                                List<Fragment> fs  = getChildFragmentManager().getFragments();
                                for (Fragment f : fs) {
                                    if (f instanceof DiscoveryDailyFragment) {
                                        DiscoveryDailyFragment ddf = (DiscoveryDailyFragment)f;
                                        ddf.autoRefresh();
                                    }
                                }
                            }
                            if (pos == DISCOVERY_INDEX.GUA_STORE) {
                                refreshYouzan();
                            }
                            mTabHost.removeCallbacks(this);
                            reportToAmplitude(mCurrentPos);
                        } catch (NumberFormatException e) {
                            // Ignore
                        }
                    }
                },500);
            }
        });
    }

    public void goGuaStoreTab() {
        // Tag "1" is the GUA_STORE tab, the store web page.
        this.mTabHost.setCurrentTabByTag("1");
    }

    private View getTabView(int idx, int res) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.discovery_tab_item,null);
        TextView tv = (TextView) v.findViewById(R.id.tab_text);
        tv.setText(res);
        // The view's tag holds the tab index.
        v.setTag(idx);
        return v;
    }

    private void loadErrorPage() {
        // Shows the error page in each YzH5Fragment child; a null fragment list does nothing.
        List<Fragment> fs = getChildFragmentManager().getFragments();
        if (fs != null) {
            int length = fs.size();
            for (int i = 0; i < length; i++) {
                Fragment f = fs.get(i);
                if (f instanceof YzH5Fragment) {
                    ((YzH5Fragment)f).loadErrorPage();
                }
            }
        }
    }

    private void reqeustServer(final YzH5Fragment yzH5Fragment) {
        // The URL request runs on the IO scheduler and delivers its result on the main thread, and
        // the subscription is added to getSubscriptions.
        getSubscriptions().add(ApiClient.getInstance().apiService()
                .fetchEsUrl("-home-")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Any request error shows the store error page rather than retrying.
                        loadErrorPage();
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleData((YzData) obj);
                    }

                    private void handleData(YzData yzData) {
                        boolean refreshed = false;
                        // A response without a data part schedules refreshYouzan again after 500
                        // ms, which repeats the request. A null response or a null fragment does
                        // nothing.
                        if (yzH5Fragment != null && yzData != null) {
                            if (yzH5Fragment instanceof YzH5Fragment && yzData.data != null) {
                                yzH5Fragment.setSignUrl(yzData.data.url);
                                yzH5Fragment.loadPage(yzData.data.url);
                                refreshed = true;
                            }
                            if (!refreshed) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.removeCallbacks(this);
                                        refreshYouzan();
                                    }
                                },500);
                            }
                        }
                    }
                }));
    }

    /**
     * 刷新有赞
     */
    private final void refreshYouzan() {
        // Runs only while attached. A null child list means the tab fragments are not created yet,
        // so it retries every 500 ms until they are.
        if (isAdded()) {
            List<Fragment> fs =  getChildFragmentManager().getFragments();
            if (fs != null) {
                int length = fs.size();
                // Without a network every store fragment shows the error page; with a network only
                // the first YzH5Fragment found is requested for.
                if (NetworkUtil.isNetworkAvailable()) {
                    for (int i = 0; i < length; i++) {
                        Fragment f = fs.get(i);
                        if (f instanceof YzH5Fragment) {
                            reqeustServer((YzH5Fragment)f);
                            return;
                        }
                    }
                } else {
                    loadErrorPage();
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        refreshYouzan();
                    }
                },500);
            }
        }
    }

    /**
     * Public entry point that sends the view event for the current tab again.
     */
    public void reportToAmplitde() {
        reportToAmplitude(mCurrentPos);
    }

    private void reportToAmplitude(int pos) {
        switch (pos) {
            case DISCOVERY_INDEX.DAILY:
                AnalyticsTracker.getInstance().trackEvent("Explore View");
                break;
            case DISCOVERY_INDEX.GUA_STORE:
                AnalyticsTracker.getInstance().trackEvent("Store View");
                break;
            case DISCOVERY_INDEX.FORUM:
                AnalyticsTracker.getInstance().trackEvent("Forum List View");
                break;
            default:
                break;
        }
    }


    /**
     * Tab indices, equal to the position of each tab's title in TAB_RES and to its numeric tag.
     */
    public interface DISCOVERY_INDEX {
        int DAILY = 0;
        int GUA_STORE = 1;
        int FORUM = 2;
    }
}
