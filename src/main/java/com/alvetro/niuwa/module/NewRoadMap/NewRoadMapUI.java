/*
 * The presenter calls these on the main thread, only while a UI is attached, and uses
 * onRequestError for any failure.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.McTemplete;

/**
 * The roadmap screens as their presenters see them: a loaded road map, or a failed request.
 */
public interface NewRoadMapUI extends BaseView {

    void onRequestSuccess(McTemplete templete);

    void onRequestError();
}
