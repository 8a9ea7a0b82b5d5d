/*
 * Callbacks through which the daily discovery presenter reports refresh and load-more start,
 * success and failure to its view, plus the subscription container its requests join.
 */
package com.alvetro.niuwa.module.discovery.presenter;

import com.alvetro.niuwa.logic.network.json.DailyDataTemplate;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public interface DailyView {
    
    public void onRefreshingNew();
    
    public void onRefreshNewSuccess(ArrayList<Object> data, DailyDataTemplate dailyDataTemplate);
    
    public void onRefreshNewFailed();
    
    public void onLoadingMore();
    
    public void onLoadMoreSuccess(ArrayList<Object> data);
    
    public void onLoadMoreFailed();
    
    public CompositeSubscription getSubscriptions();
}
