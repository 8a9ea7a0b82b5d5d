/*
 * The detail presenter is initialised with the fragment's arguments and then requests the server;
 * the view shows the returned order data or an error.
 */
package com.alvetro.niuwa.module.order.contact;

import android.os.Bundle;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.OrderDetailTemplate;

public interface OrderDetailContract {

    interface Presenter {
        void init(Bundle args);

        void requestServer();
    }

    interface View extends BaseView {
        void showData(OrderDetailTemplate.DataBean data);

        void showError();
    }
}
