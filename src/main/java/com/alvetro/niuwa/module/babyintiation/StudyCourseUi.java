/*
 * Screen contract for StudyCoursePresenter: load and refresh callbacks, plus the SuperView for
 * switching states and the CompositeSubscription that holds its requests.
 */
package com.alvetro.niuwa.module.babyintiation;

import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;

import rx.subscriptions.CompositeSubscription;

public interface StudyCourseUi {
    void onSuccess(BabyIntiationTemplete.Data data, boolean forceSelection);
    void onError();
    void refreshSuccess(BabyIntiationTemplete.Data data);
    void onRefreshCompleted();
    SuperView getSuperView();
    CompositeSubscription getSubscriptions();
}
