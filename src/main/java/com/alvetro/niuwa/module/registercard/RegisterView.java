/*
 * Callbacks the presenter calls on the register screen: deliver the loaded record, open mobile or
 * WeChat binding, or leave.
 */
package com.alvetro.niuwa.module.registercard;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.ClockingRecordTemplete;

public interface RegisterView extends BaseView{
    void onRequestSuccess(ClockingRecordTemplete templete);
    void goToMobilePage();
    void exit();
    void goToWxBind();
}
