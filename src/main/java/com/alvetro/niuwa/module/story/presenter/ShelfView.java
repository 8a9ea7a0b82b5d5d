/*
 * Callbacks a shelf screen implements to receive refreshed or extra pages, to hear of failures,
 * and to supply the subscription container that holds the requests.
 */
package com.alvetro.niuwa.module.story.presenter;

import com.alvetro.niuwa.module.story.data.json.ShelfContent;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public interface ShelfView {

    void onRefreshNewSuccess(ArrayList<ShelfContent.DataPart> data);

    void onRefreshNewFail();

    void onLoadMoreSuccess(ArrayList<ShelfContent.DataPart> data);

    void onLoadMoreFail();

    CompositeSubscription getSubscriptions();
}
