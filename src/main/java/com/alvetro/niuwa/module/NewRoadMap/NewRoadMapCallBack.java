/*
 * Adapters call back through this for item and class-icon taps, and to read the current branch and
 * level state from the screen.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.logic.network.json.McTemplete;

/**
 * What a roadmap adapter asks of the screen that shows it.
 */
public interface NewRoadMapCallBack {

    void doOnItemClick(int position);

    void onClassIconClick();

    McTemplete.DataBean.Branch getBranch();

    boolean isPHInCallBack();

    boolean isLV1InCallBack();

    boolean isAllCompleteInCallBack();

    boolean isBeginInCallBack();
}
