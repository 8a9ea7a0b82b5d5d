/*
 * Shows a tab strip over a pager of purchased-goods pages, opening on the tab index passed in the
 * intent extra "purchased_goods_index", which defaults to 0. onCreate reads that index before it
 * inflates the layout. initView then sets the pager's adapter, binds the strip to the pager,
 * styles and selects the starting tab, and registers this activity as the page listener, whose
 * callbacks are empty. The back icon and the back key both close the screen. The activity returns
 * itself as its own view for a presenter that has no members of its own.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.widget.NoPreloadViewPager;
import com.alvetro.niuwa.module.babyintiation.PagerSlidingTabStrip;

public class PurchasedGoodsActivity extends BaseMvpActivity<PurchasedGoodsPresenter, PurchasedGoodsView> implements ViewPager.OnPageChangeListener,
        View.OnClickListener, PurchasedGoodsView {

    private PagerSlidingTabStrip mTabStrip;
    private NoPreloadViewPager mViewPager;

    private int curPagerIndex;
    private ImageView mBackIcon;

    @Override
    protected PurchasedGoodsPresenter createPresenter() {
        return new PurchasedGoodsPresenter();
    }

    @Override
    protected PurchasedGoodsView getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initView runs, because initView uses it to style and select the
        // starting tab. The value is passed on unchecked.
        curPagerIndex = getIntent().getIntExtra("purchased_goods_index", 0);
        setContentView(R.layout.activity_tab_pager);
        initView();
    }

    private void initView(){
        mBackIcon = (ImageView) findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        mBackIcon.setOnClickListener(this);
        mTabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabStrip);
        mViewPager = (NoPreloadViewPager)findViewById(R.id.viewpager);
        mViewPager.setAdapter(new PurchasedViewPagerAdapter(getSupportFragmentManager()));
        mTabStrip.setViewPager(mViewPager);
        // Styles the tab at the starting index, and the next line moves the pager to the same
        // index, so the strip and the pager agree when the screen opens.
        mTabStrip.changeTabStyles(curPagerIndex);
        mViewPager.setCurrentItem(curPagerIndex);
        mTabStrip.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; clicks on any other view do nothing.
        switch (v.getId()) {
            case com.alvetro.sgqbniuwa.R.id.back_icon:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
