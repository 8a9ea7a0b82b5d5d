/*
 * Uploads one progress record in the background and ignores the reply. reportProgress takes the
 * chosen baby id and builds a JSON body through buildBody. It then runs the upload on an IO thread
 * and delivers callbacks on the main thread. Each pending upload's subscriber stays in a
 * CompositeSubscription shared by the single instance until the upload completes or fails.
 */
package com.alvetro.niuwa.logic.network.body;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.ProgressTrackMetaDataTemplate;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.schedulers.Schedulers;

public class ProgressReporter {

  private ProgressReporter() {
  }

  /**
   * The nested holder delays creating the single instance until getInstance first reads it, and
   * class initialization guarantees that creation runs once.
   */
  private static class Holder {

    public static ProgressReporter instance = new ProgressReporter();
  }

  public static ProgressReporter getInstance() {
    return Holder.instance;
  }

  private CompositeSubscription subscription;

  private CompositeSubscription ensureSubscription() {
    // The result is written back to the field because both callbacks below remove their request
    // from whatever the field holds when they run.
    subscription = RxUtils.ensureSubscriber(subscription);
    return subscription;
  }

  private RequestBody buildBody(final String bid, final String rid, final String typ, final long dur) {
    ProgressTrackMetaDataTemplate dataMap = ProgressTrackMetaDataTemplate.generator(bid, rid, typ, dur);
    String jsonString = JsonHelper.toJson(dataMap);
    RequestBody body = JsonRequestBodies.toJsonBody(jsonString);
    return body;
  }

  public void reportProgress(final String rid, final String typ, final long dur) {
    String bid = UserInfoManager.getInstance().getChosenBabyId();
    // A missing record id or no chosen baby drops the report silently. typ is not checked, so a
    // null or empty type is still sent.
    if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(bid)) {
      return;
    }
    RequestBody body = buildBody(bid, rid, typ, dur);
    // Both completion and error remove only this one request from the shared field.
    final Subscriber<Void> subscriber = new Subscriber<Void>() {
          @Override
          public void onNext(Void aVoid) {
          }

          @Override
          public void onCompleted() {
            subscription.remove(this);
          }

          @Override
          public void onError(Throwable e) {
            subscription.remove(this);
          }
        };
    // The subscriber is added before subscribing, so an upload that finishes quickly finds it
    // already in the set it removes itself from.
    ensureSubscription().add(subscriber);
    ApiClient.getInstance().apiService().uploadProgress(body)
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(subscriber);
  }

}
