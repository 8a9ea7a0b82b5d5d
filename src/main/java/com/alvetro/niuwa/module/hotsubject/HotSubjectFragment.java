/*
 * Shows a pull-to-refresh list for one channel, whose id, title, picture URL and background color
 * arrive as fragment arguments. The fragment drives a HotSubjectPresenter and receives its results
 * through the HotSubjectUI callbacks implemented here. It asks for a refresh on view creation, on
 * pull-down and on error-page retry, and for the next page when scrolling stops on the last row. A
 * page counter shared with those callbacks tracks how far loading has got. An error view replaces
 * the list whenever the adapter is left empty.
 */
package com.alvetro.niuwa.module.hotsubject;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.module.hotsubject.adapter.HotSubjectAdapter;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HotSubjectFragment extends BaseMvpFragment<HotSubjectPresenter, HotSubjectUI> implements OnRefreshListener,
        HotSubjectUI {

    public static final int RADIO = 4;
    public static final String FRAGMENT_TAG = HotSubjectFragment.class.getCanonicalName();

    public static String TAG = HotSubjectFragment.class.getSimpleName();
    private HotSubjectAdapter mHotSubjectAdapter;
    private PullToRefreshListView mListView;
    private SuperView mSuperView;
    private View mRootView;
    private String mChannelID;
    private TextView mTitleText;
    private ImageView mBackIcon;
    private String mTitle;
    private String mPic;
    private String mBgColor;
    /**
     * Index of the last page merged into the list. It is reset to 0 after a refresh and advanced
     * only when a load-more returns items, so the next request asks for page + 1.
     */
    private int page = 0;

    /**
     * Reuses the fragment registered under FRAGMENT_TAG if there is one; otherwise it returns a
     * new instance that is neither added nor given arguments.
     */
    public static HotSubjectFragment findOrCreateFragment(FragmentManager fm) {
        HotSubjectFragment fragment = (HotSubjectFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new HotSubjectFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, because the header and the channel id the
        // presenter requests both come from these fields.
        handleArguments();
    }

    private void handleArguments() {
        Bundle bundle = getArguments();
        // Without arguments, all four fields stay null. The header then keeps its layout defaults,
        // and the presenter skips requests because the channel id is empty.
        if (bundle != null) {
            mChannelID = bundle.getString("channel");
            mTitle = bundle.getString("title");
            mPic = bundle.getString("pic");
            mBgColor = bundle.getString("color");
        }
    }

    @Override
    public void addListHeaderView() {
        ListView listView = mListView.getRefreshableView();
        // A header is added only while the list holds at most one header view. Once the count
        // passes one, later successful refreshes add nothing.
        if(listView.getHeaderViewsCount() <=1) {
            addHeaderView();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_special_subject_layout, null);
        initView();
        setAdapter();
        setViewListener();
        return mRootView;
    }

    private void addHeaderView() {
        ListView listView = mListView.getRefreshableView();
        listView.addHeaderView(generateHeaderView());
    }

    private void setAdapter() {
        mHotSubjectAdapter = new HotSubjectAdapter(getContext());
        mListView.setAdapter(mHotSubjectAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load through the same delayed path the error page's retry button uses.
        autoRefresh();
    }

    public void autoRefresh() {
        if (mListView != null) {
            // Ends any refresh still in progress before the forced refresh below starts.
            if (mListView.isRefreshing()) {
                mListView.onRefreshComplete();
            }
            // Posts to a Handler on the calling thread's looper. After 500 ms it shows the refresh
            // spinner and asks the presenter for page 0.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setRefreshing(true);
                    getPresenter().refreshNew();
                }
            }, 500);
        }
    }

    public View generateHeaderView() {
        View headerView = View.inflate(getContext(), R.layout.hot_subject_header_layout, null);
        // Width fills the list (-1 is MATCH_PARENT), and the wrap-content height from -2 is
        // replaced by a fixed 60 dp.
        android.widget.AbsListView.LayoutParams layoutParams = new android.widget.AbsListView.LayoutParams(-1, -2);
        layoutParams.height = DensityUtil.dpToPx(60);
        headerView.setLayoutParams(layoutParams);
        if (!TextUtils.isEmpty(mBgColor)) {
            ImageView hotSubjectIcon = (ImageView) headerView.findViewById(R.id.hot_subject_bg);
            // Color.parseColor throws for strings it cannot read, such as "red1". The stack trace
            // is printed and the background stays unchanged.
            try {
                hotSubjectIcon.setBackgroundColor(Color.parseColor(mBgColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(mPic)) {
            ImageView hotSubjectIcon = (ImageView) headerView.findViewById(R.id.hot_subject_icon);
            ImageLoader.getInstance().displayImage(mPic, hotSubjectIcon, ImageOptionsProvider.getInstance().getDisplayOptions());
        }
        if (!TextUtils.isEmpty(mTitle)) {
            TextView hotSubjectDesc = (TextView) headerView.findViewById(R.id.subjectDesc);
            hotSubjectDesc.setText(mTitle);
        }
        return headerView;
    }

    private void setViewListener() {
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host when it is a HotSubjectActivity; otherwise it pops the
                // fragment back stack.
                if (getActivity() instanceof HotSubjectActivity) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loading pauses during a fling and resumes in any other scroll state.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 到达列表最底部
                        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                            // The presenter flag blocks a second request while one is pending; the
                            // presenter's load-more subscriber clears it.
                            if (mListView != null && !getPresenter().isLoadingMore) {
                                getPresenter().loadMore(page + 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mSuperView.setOnErrorClickListener(new OnErrorClickListener() {
            @Override
            public void onRefreshButtonClick() {
                HotSubjectFragment.this.autoRefresh();
            }

            @Override
            public void onErrorPageBackBtnClick() {
            }
        });
    }

    private void initView() {
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.hot_subject_list);
        mSuperView = (SuperView) mRootView.findViewById(R.id.superview);
        mTitleText = (TextView) mRootView.findViewById(R.id.title);
        mBackIcon = (ImageView) mRootView.findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);

    }

    @Override
    protected HotSubjectPresenter createPresenter() {
        return new HotSubjectPresenter();
    }

    @Override
    protected HotSubjectUI getUi() {
        return this;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull-down reloads page 0 at once, without the delay autoRefresh adds.
        getPresenter().refreshNew();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the presenter's pending requests.
        getPresenter().onDestory();
    }

    @Override
    public void onRefreshNewSuccess(ArrayList<Object> topics) {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        mListView.setVisibility(View.VISIBLE);
        mSuperView.hideAll();
        // The true flag here, and false in onLoadMoreSuccess, tell the adapter whether this is a
        // refresh or an append.
        mHotSubjectAdapter.updateDataSet(topics, true);
        mHotSubjectAdapter.notifyDataSetChanged();
        // The error page appears only if the adapter is still empty after the update.
        showErrorView();
        page = 0;
    }

    @Override
    public void onRefreshNewFailed() {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        showErrorView();
    }

    @Override
    public void onLoadMoreSuccess(ArrayList<Object> topic) {
        // An empty or null page leaves page unchanged, so the next stop at the bottom requests the
        // same page again.
        if (topic != null && topic.size() > 0) {
            mHotSubjectAdapter.updateDataSet(topic, false);
            mHotSubjectAdapter.notifyDataSetChanged();
            page++;
        }
    }

    private void showErrorView() {
        if (mHotSubjectAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mSuperView.showError();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // Existing rows stay, and only the network error message is shown.
        SystemMsgService.show(getResources().getString(R.string.network_error_tips));
    }

    @Override
    public String getChannelID() {
        return mChannelID;
    }
}
