/*
 * Shows orders in a pull-to-refresh list with three states: the list, the SuperView error page, or
 * an empty prompt that opens the story lesson page. Once the view exists, autoRefresh starts a
 * first load after a short delay. Pulling down refreshes again, and scrolling to the last row
 * while idle asks for more. The presenter replies through the success and failure callbacks, which
 * replace or append the adapter's data and pick the visible state. Tapping a row opens the detail
 * activity with that order's id.
 */
package com.alvetro.niuwa.module.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.network.json.OrderListTemplate;
import com.alvetro.niuwa.module.order.OrderDetailActivity;
import com.alvetro.niuwa.module.order.adapter.OrderListAdapter;
import com.alvetro.niuwa.module.order.contact.OrderListContract;
import com.alvetro.niuwa.module.order.presenter.OrderListPresenter;
import com.alvetro.niuwa.module.story.QualityStoryLessonActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderListFragment extends BaseMvpFragment<OrderListPresenter, OrderListContract.View> implements AdapterView.OnItemClickListener, OnErrorClickListener, PullToRefreshBase.OnRefreshListener, OrderListContract.View {

    public final static String TAG = OrderListFragment.class.getSimpleName();

    private SuperView mSuperView;

    private PullToRefreshListView mListView;
    private OrderListAdapter mOrderListAdapter;
    private View emptyView;

    @Override
    protected OrderListPresenter createPresenter() {
        return new OrderListPresenter();
    }

    @Override
    protected OrderListContract.View getUi() {
        return this;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPresenter().onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.layout_order_list,null);

        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);

        mSuperView = (SuperView) view.findViewById(R.id.superview);

        // All SuperView states start hidden until the first result picks one.
        mSuperView.hideAll();
        mSuperView.setOnErrorClickListener(this);

        emptyView = view.findViewById(R.id.empty_text);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goQualityStoryLesson();
            }
        });

        TextView noOrderText = (TextView) view.findViewById(R.id.no_order_text);
        String no_data = getString(R.string.no_order_go);
        SpannableString ss = new SpannableString(no_data);
        // Both spans cover the full string, from 0 to its length, so the whole prompt looks like a
        // tinted link.
        ss.setSpan(new URLSpan(""),0,no_data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_default_green)),0,no_data.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noOrderText.setText(ss);


        mOrderListAdapter = new OrderListAdapter(getContext());

        mListView.setOnRefreshListener(this);
        // This mode, set after the listener, is the one in effect; it overrides the DISABLED set
        // earlier.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setAdapter(mOrderListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loading is paused during a fling and resumed on any other scroll state, so
                // thumbnails are fetched only when the list slows.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }

                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                            if(mListView != null)
                                getPresenter().loadMore();
                        }
                        break;
                    default:
                        break;
                }


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setOnItemClickListener(this);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
            autoRefresh();
    }

    /**
     * Ends any refresh in progress first, so the delayed task can set the indicator again; before
     * onCreateView the list is null and nothing is scheduled.
     */
    public void autoRefresh() {
        if(mListView != null)
        {
            if (mListView.isRefreshing()) {
                mListView.onRefreshComplete();
            }

            /**
             * 500毫秒之后，自动刷新
             */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the looper of the thread that created the Handler, here the main
                    // thread, so touching views is allowed.
                    mListView.setRefreshing(true);
                    getPresenter().refreshNew();
                }
            }, 500);
        }


    }

    @Override
    public void onRefreshButtonClick() {
        autoRefresh();
    }

    @Override
    public void onErrorPageBackBtnClick() {

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The pull gesture requests a full refresh without the delay that autoRefresh adds.
        getPresenter().refreshNew();
    }

    @Override
    public void onLoadMoreSuccess(OrderListTemplate mTemplate) {

        // 数据源更新
        if (mTemplate != null) {
            // Appends the next page; a null template changes nothing and shows no error.
            mOrderListAdapter.updateDataSet(mTemplate.getData(), false);
            mOrderListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        SystemMsgService.show(getResources().getString(R.string.network_error_tips));
    }

    @Override
    public void onRefreshNewSuccess(OrderListTemplate template) {

        if(mListView != null)
        {
            mListView.onRefreshComplete();
        }

        // An empty result shows the empty prompt and leaves the adapter's old rows untouched
        // behind the hidden list.
        if (template.getData().size() == 0) {
            showEmptyView();
        } else {
            showSuccess();
            // refresh=true replaces the previous rows rather than appending to them.
            mOrderListAdapter.updateDataSet(template.getData(), true);
            mOrderListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRefreshNewFailed() {
        if(mListView != null)
        {
            mListView.onRefreshComplete();
        }
        // A failed refresh hides the list even if it held rows; the error page's refresh button
        // calls autoRefresh to retry.
        showErrorView();
    }


    /**
     * Each show method sets all three views together, so no part of an earlier state carries into
     * the next.
     */
    private void showSuccess() {
        mListView.setVisibility(View.VISIBLE);
        mSuperView.hideAll();
        emptyView.setVisibility(View.GONE);
    }

    private void showErrorView() {
        mListView.setVisibility(View.GONE);
        mSuperView.showError();
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        mListView.setVisibility(View.GONE);
        mSuperView.showEmpty();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转详情页

        String orderId = mOrderListAdapter.getOrderId(position - 1);

        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        startActivity(intent);

    }

    private void goQualityStoryLesson() {
        Intent intent = new Intent();
        intent.setClass(getContext(), QualityStoryLessonActivity.class);
        // The lesson page is launched with NEW_TASK, then the right-in and left-out slide
        // animations replace the default transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

    }

}
