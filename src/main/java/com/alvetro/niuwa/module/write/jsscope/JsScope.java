/*
 * Bridges calls from the page's JavaScript to the native screen. Each @JavascriptInterface method
 * does one of three things: it builds a fresh object for the script (WriteResult, ShareObj),
 * returns app data such as the version name, or forwards its string argument unchanged to the
 * BridgeCallback given at construction. The callback is held weakly, so once it is collected every
 * forwarding call is dropped with no error and no return value.
 */
package com.alvetro.niuwa.module.write.jsscope;

import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.network.json.ShareObj;
import com.alvetro.niuwa.logic.network.json.WriteResult;
import com.alvetro.niuwa.module.webview.base.callback.BridgeCallback;

import java.lang.ref.WeakReference;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class JsScope {

  private static final String TAG = JsScope.class.getSimpleName();

  /**
   * Weak so an exposed bridge object does not hold the screen alive; it is checked for null on
   * every call.
   */
  private WeakReference<BridgeCallback> mOuterRef;
  private XWalkView mXWalkWebView;

  public JsScope(XWalkView xWalkWebView,
                 BridgeCallback callback) {
    mOuterRef = new WeakReference<>(callback);
    mXWalkWebView = xWalkWebView;
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void finishWritingTask(String json) {
    // Pattern repeated below: forward only if the callback is still reachable, and pass the JSON
    // string on without parsing it.
    if (mOuterRef != null && mOuterRef.get() != null) {
      mOuterRef.get().dealWriteResult(json);
    }
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public WriteResult createWritingTaskResult() {
    return new WriteResult();
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void shareWithJSON(String shareObjStr) {
    if(mOuterRef != null && mOuterRef.get() != null) {
      mOuterRef.get().doShare(shareObjStr);
    }
  }

  /**
   * Same as shareWithJSON: both names end in doShare, so scripts may call either.
   */
  @SuppressWarnings("unused")
  @JavascriptInterface
  public void share(String shareObjStr) {
    if(mOuterRef != null && mOuterRef.get() != null) {
      mOuterRef.get().doShare(shareObjStr);
    }
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public ShareObj createShareObj() {
    return new ShareObj();
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public String version() {
    return SystemUtils.getVersionName();
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void setRightButtonHidden(String show) {
    if(mOuterRef != null && mOuterRef.get() != null) {
      mOuterRef.get().showRightTopBtn(show);
    }
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void startRecording(String text) {
    if (mOuterRef != null && mOuterRef.get() != null) {
      mOuterRef.get().startRecording(text);
    }
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void startRecordingPron(String text) {
    // Goes to the callback's separate startRecordingPron, not to startRecording.
    if(mOuterRef != null && mOuterRef.get() != null) {
      mOuterRef.get().startRecordingPron(text);
    }
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void stopRecording() {
    if (mOuterRef != null && mOuterRef.get() != null) {
      mOuterRef.get().stopRecording();
    }
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void onSectionCompleted(String jsonString) {
    if (mOuterRef != null && mOuterRef.get() != null) {
      mOuterRef.get().onSectionCompleted(jsonString);
    }
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void onGameCompleted(String gameID) {
    if (mOuterRef != null && mOuterRef.get() != null) {
      mOuterRef.get().onGameCompleted(gameID);
    }
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void goToLesson(String target) {
    if (mOuterRef != null && mOuterRef.get() != null) {
      mOuterRef.get().goToLesson(target);
    }
  }

}
