package com.alvetro.niuwa.logic.network.body;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.SubscriptionUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.ProgressTrackMetaDataTemplate;

import okhttp3.RequestBody;

import rx.a.b.a_2;
import rx.i.b_2;
import rx.l;
import rx.m;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton that sends one progress record per reportProgress call.
 */
public class ProgressReporter {

  private ProgressReporter() {
  }

  private static class Holder {

    /**
     * The holder idiom creates the instance on the first getInstance call, and the JVM runs class
     * initialization on one thread only.
     */
    public static ProgressReporter instance = new ProgressReporter();
  }

  public static ProgressReporter getInstance() {
    return Holder.instance;
  }

  private b_2 subscription;

  private b_2 ensureSubscription() {
    // The result is written back to the field because both callbacks below unsubscribe whatever
    // the field holds when they run.
    subscription = SubscriptionUtils.obtainComposite(subscription);
    return subscription;
  }

  private RequestBody buildBody(final String bid, final String rid, final String typ, final long dur) {
    ProgressTrackMetaDataTemplate dataMap = ProgressTrackMetaDataTemplate.generator(bid, rid, typ, dur);
    String jsonString = JsonHelper.toJson(dataMap);
    RequestBody body = JsonRequestBodies.toJsonBody(jsonString);
    return body;
  }

  /**
   * Drops the report silently when rid or the current user's bid is null or empty; nothing is
   * stored for a later retry.
   */
  public void reportProgress(final String rid, final String typ, final long dur) {
    String bid = UserInfoManager.getInstance().getBid();
    if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(bid)) {
      return;
    }
    RequestBody body = buildBody(bid, rid, typ, dur);
    // Both completion and error pass the shared field to SubscriptionUtils.unsubscribe, not just
    // this one request.
    ensureSubscription().a(ApiClient.getInstance().apiService().uploadProgress(body)
        .d(Schedulers.io())
        .g(Schedulers.io())
        .a(a_2.a())
        .b(new l<Void>() {
          @Override
          public void onNext(Void aVoid) {
          }

          @Override
          public void onCompleted() {
            SubscriptionUtils.unsubscribe((m) subscription);
          }

          @Override
          public void onError(Throwable e) {
            SubscriptionUtils.unsubscribe((m) subscription);
          }
        }));
  }

}
