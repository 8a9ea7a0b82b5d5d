/*
 * Pairs an order-page presenter, started from an Intent and a CompositeSubscription, with a view
 * that loads a YzH5 page by path or its error page.
 */
package com.alvetro.niuwa.module.order.contact;

import android.content.Intent;

import com.alvetro.niuwa.common.base.BaseView;

import rx.subscriptions.CompositeSubscription;

public interface OrderContract {

    interface Presenter {

        void onPageSelected(int position);

        void init(Intent intent, CompositeSubscription subscriber);

        void requestServer();
    }

    interface View extends BaseView {
        void loadYzH5Fragment(String path);

        void loadYzH5ErrorPage();
    }
}
