package com.alvetro.niuwa.common.widget.viewpagerindicator;

/**
 * A pager adapter that tells an indicator what to show for each page.
 */
public interface IndicatorPagerAdapter {

    int getIconResId(int index);

    String getResStr(int pos);

    int getCnt(int pos);
}
