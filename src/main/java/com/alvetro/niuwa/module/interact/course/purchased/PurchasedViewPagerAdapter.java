/*
 * Pager adapter for the three purchased-goods tabs; TITLES fixes the page count and the titles,
 * and getItem builds a new fragment for each position.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Tabs of the purchased goods screen. The position is the "purchased_goods_index" extra: 0 is the
 * interactive courses, 1 the story lessons, 2 the system courses.
 */
public class PurchasedViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Its length is the page count, so adding a tab needs both a title here and a case in getItem.
     */
    private static final String[] TITLES = {"互动课程", "绘本课程", "体系课程"};

    public PurchasedViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0, and any position not listed, gets PurchasedGoodsFragment;
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
        switch (position) {
            case 1:
                return new PurchasedStoryGoodsFragment();
            case 2:
                return new PurchasedSystemGoodsFragment();
            default:
                return new PurchasedGoodsFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
