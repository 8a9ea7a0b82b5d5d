/*
 * Hosts a single YzH5Fragment that shows a web page whose URL comes either from the launching
 * intent or from the server. makeIntent packs a parameter and a URL. onCreate places or reattaches
 * the fragment, then after a short delay requestServer picks the source. The value -relay- loads
 * the given URL; any other value is sent to fetchEsUrl and the reply's data.url is loaded. No
 * network or a request error loads a bundled error page, and back presses go to the fragment
 * first.
 */
package com.alvetro.niuwa.module.youzan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.YzData;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class YzH5Activity extends BaseActivity {

  private static final String TAG = YzH5Activity.class.getSimpleName();
  /**
   * Selects the source: the literal -relay- or a value sent to the server.
   */
  private static final String KEY_PARAM_A = "KEY_PARAM_A";
  private static final String KEY_PARAM_URL = "KEY_PARAM_URL";
  private String paramValue = null;
  private YzH5Fragment fragment;

  public static Intent makeIntent(Context context, String paramValue, String url) {
    Intent intent = new Intent(context, YzH5Activity.class);
    intent.putExtra(KEY_PARAM_A, paramValue);
    intent.putExtra(KEY_PARAM_URL, url);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View root = LayoutInflater.from(this).inflate(R.layout.activity_listen_module_layout, null);
    setContentView(root);

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // A fragment restored with the activity is reused; only a missing or unadded one is replaced
    // in.
    fragment = (YzH5Fragment) fm.findFragmentByTag(YzH5Fragment.FRAGMENT_TAG);
    if(fragment == null || !fragment.isAdded()) {
      fragment = YzH5Fragment.findOrCreateFragment(fm);
      ft.replace(R.id.container, fragment, YzH5Fragment.FRAGMENT_TAG);
      ft.commitAllowingStateLoss();
    } else {
      if(fragment.isDetached()) {
        ft.attach(fragment);
      }
    }

    // The 500 delay lets the commit above run first, since the server reply and the error page
    // only load into the fragment when isAdded() is true.
    root.postDelayed(new Runnable() {
      @Override public void run() {
        Intent intent = getIntent();
        if(intent != null) {
          requestServer(intent);
        }
      }
    }, 500);
  }

  @Override
  public void onBackPressed() {
    // Looked up again rather than taken from the field, which the load paths may have reassigned.
    fragment = (YzH5Fragment) getSupportFragmentManager().findFragmentByTag(YzH5Fragment.FRAGMENT_TAG);
    if(fragment != null) {
      // A true result means the fragment handled back itself; false finishes the activity.
      if(!fragment.onBackPressed()) {
        finish();
      }
    } else {
      finish();
    }
  }

  private void requestServer(Intent intent) {
    this.paramValue = intent.getStringExtra(KEY_PARAM_A);
    // Relay mode skips the network check and the server call and loads the intent's URL directly.
    if(paramValue != null && paramValue.equals("-relay-")) {
      String url = intent.getStringExtra(KEY_PARAM_URL);
      fragment = YzH5Fragment.findOrCreateFragment(getSupportFragmentManager());
      try {
        // Every load path repeats this order: setSignUrl, loadPage, then re-commit the fragment
        // under FRAGMENT_TAG.
        fragment.setSignUrl(url);
        fragment.loadPage(url);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment, YzH5Fragment.FRAGMENT_TAG);
        ft.commitAllowingStateLoss();
       } catch (Exception e) {
       }
    } else {
      // When offline, show the error page and never start the request.
      if(!NetworkUtil.isNetworkAvailable()) {
        loadErrorPage();
        return;
      }

      // The request runs on the io scheduler and delivers on the main thread, where fragment and
      // transaction work is allowed; the subscription is kept in getSubscriptions().
      getSubscriptions().add(ApiClient.getInstance().apiService().fetchEsUrl(paramValue)
          .subscribeOn(Schedulers.io())
          .unsubscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber() {
      @Override
      public void onCompleted() {

      }

          @Override public void onError(Throwable e) {
            // Any request failure ends on the same local error page as the offline case.
            loadErrorPage();
      }

          public void handleYzData(YzData yzData) {
        if(yzData != null) {
          fragment = YzH5Fragment.findOrCreateFragment(getSupportFragmentManager());
          // Loads only when the fragment is attached and the reply carries data; a null yzData or
          // data leaves the current page as it is.
          if(fragment != null && fragment.isAdded() && yzData.data != null) {
            try {
              fragment.setSignUrl(yzData.data.url);
              fragment.loadPage(yzData.data.url);

              FragmentManager fm = getSupportFragmentManager();
              FragmentTransaction ft = fm.beginTransaction();
              ft.replace(R.id.container, fragment, YzH5Fragment.FRAGMENT_TAG);
              ft.commitAllowingStateLoss();
            } catch (Exception e) {
            }
          }
        }
      }

          // The Subscriber is raw, so each item is cast to YzData here.
          @Override public void onNext(Object o) {
            handleYzData((YzData) o);
          }
        }));
    }
  }

  private void loadErrorPage() {
    fragment = YzH5Fragment.findOrCreateFragment(getSupportFragmentManager());
    if(fragment != null && fragment.isAdded()) {
      try {
        // Points the fragment at the bundled error asset instead of a remote page.
        fragment.setSignUrl("file:///android_asset/local_error.html");
        fragment.loadPage("file:///android_asset/local_error.html");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment, YzH5Fragment.FRAGMENT_TAG);
        ft.commitAllowingStateLoss();
      } catch (Exception e) {
      }
    }
  }
}
