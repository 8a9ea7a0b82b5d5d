/*
 * A two-page screen whose tabs and ViewPager stay in step: a tab tap moves the pager, and every
 * page change selects the matching tab and tells OrderPresenter. The presenter gets the intent in
 * init, then requestServer once the pager has laid out. It answers through loadYzH5Fragment or
 * loadYzH5ErrorPage, which look up the fragment at pager position 0. Back steps through the store
 * page's own history before the screen closes.
 */
package com.alvetro.niuwa.module.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.module.order.contact.OrderContract;
import com.alvetro.niuwa.module.order.fragment.OrderListFragment;
import com.alvetro.niuwa.module.order.presenter.OrderPresenter;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;

/**
 * The user's shop: page 0 is the store web page (its address comes from the server, or from the
 * intent for "-relay-"), page 1 the order list.
 */
public class OrderActivity extends BaseMvpActivity<OrderPresenter, OrderContract.View>
        implements OrderContract.View, View.OnClickListener {

    private ViewPager mPager;
    private View mStoreTab;
    private View mOrdersTab;

    /**
     * paramValue and url are stored under the key names OrderPresenter defines, and either may be
     * null.
     */
    public static Intent makeIntent(Context context, String paramValue, String url) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra(OrderPresenter.KEY_PARAM_A, paramValue);
        intent.putExtra(OrderPresenter.KEY_PARAM_URL, url);
        return intent;
    }

    @Override
    protected OrderPresenter createPresenter() {
        return new OrderPresenter();
    }

    @Override
    protected OrderContract.View getUi() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        findViewById(R.id.action_back).setOnClickListener(this);
        mStoreTab = findViewById(R.id.tab_store);
        mStoreTab.setOnClickListener(this);
        mOrdersTab = findViewById(R.id.tab_orders);
        mOrdersTab.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.order_pager);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    YzH5Fragment fragment = new YzH5Fragment();
                    Bundle args = new Bundle();
                    args.putBoolean(YzH5Fragment.KEY_FROM_ORDER, true);
                    fragment.setArguments(args);
                    return fragment;
                }
                return new OrderListFragment();
            }

            @Override
            public int getCount() {
                // There are always two pages: 0 is the store and 1 is the order list. selectTab
                // and onClick assume the same positions.
                return 2;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                getPresenter().onPageSelected(position);
            }
        });
        // ViewPager does not fire onPageSelected for the page it shows first, so the tab and the
        // presenter are told about page 0 by hand.
        selectTab(0);
        getPresenter().onPageSelected(0);

        // init runs before the posted requestServer, so the intent values are in the presenter
        // before the request is made.
        getPresenter().init(getIntent(), getSubscriptions());
        // The store page can load only once the pager has created its view.
        mPager.post(new Runnable() {
            @Override
            public void run() {
                getPresenter().requestServer();
            }
        });
    }

    private void selectTab(int position) {
        mStoreTab.setSelected(position == 0);
        mOrdersTab.setSelected(position == 1);
    }

    private YzH5Fragment getStoreFragment() {
        return YzH5Fragment.findOrCreateFragment(getSupportFragmentManager(), R.id.order_pager, 0);
    }

    @Override
    public void loadYzH5Fragment(String path) {
        YzH5Fragment fragment = getStoreFragment();
        fragment.setSignUrl(path);
        fragment.loadPage(path);
    }

    @Override
    public void loadYzH5ErrorPage() {
        getStoreFragment().loadErrorPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // The layout's back button goes through onBackPressed, so it also steps back
                // through the store page's history first.
                onBackPressed();
                break;
            case R.id.tab_store:
                mPager.setCurrentItem(0);
                break;
            case R.id.tab_orders:
                mPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The store page steps back through its own history first.
        if (mPager.getCurrentItem() == 0 && getStoreFragment().isAdded() && getStoreFragment().onBackPressed()) {
            return;
        }
        // Everything else closes the screen: the order page is shown, the store fragment is not
        // added yet, or it has no history left.
        finish();
    }
}
