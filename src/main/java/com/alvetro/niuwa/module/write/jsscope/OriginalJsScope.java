/*
 * Static handlers for script calls that reach native code without a bridge object. Most turn a
 * call into an app-wide broadcast through AppContext, with the payload under an extra key equal to
 * the action string. A receiver must therefore register for that action and read the same key.
 * Actions that start purchases, orders, lessons, navigation or deep links first ask the shared
 * ClickManager, and run only when isFastClick(INTERVAL_TIME) returns false.
 */
package com.alvetro.niuwa.module.write.jsscope;

import android.content.Intent;
import android.webkit.WebView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.network.json.ShareObj;
import com.alvetro.niuwa.logic.network.json.WriteResult;
import com.alvetro.niuwa.services.SystemMsgService;

public class OriginalJsScope {

  /**
   * Interval passed to isFastClick by every guarded action.
   */
  public static final int INTERVAL_TIME = 1000;
  private static final String TAG = "OriginalJsScope";
  /**
   * Static, so every guarded method consults the same ClickManager instance rather than one per
   * action.
   */
  static ClickManager mClickManger = new ClickManager();

  public static void toast(final WebView xWalkWebView, final String message) {
        // Shows the message through SystemMsgService; nothing is sent back to the page.
        SystemMsgService.show(message);

  }

  public static void share(final WebView xWalkWebView, final String shareObjStr) {
        Intent intent = new Intent("action.update.shareobj.and.share");
        // The extra key equals the action name; the receiver reads the raw share JSON under it.
        intent.putExtra("action.update.shareobj.and.share", shareObjStr);
        AppContext.getContext().sendBroadcast(intent);
  }

  public static ShareObj createShareObj(final WebView xWalkWebView) {
    return new ShareObj();
  }

  public static String version(final WebView xWalkWebView) {
    return SystemUtils.getVersionName();
  }

  public static void setRightButtonHidden(final WebView xWalkWebView, final boolean show) {
    Intent intent = new Intent("action.update.right.button");
    // Carries the boolean as passed, under a key equal to the action name.
    intent.putExtra("action.update.right.button", show);
    AppContext.getContext().sendBroadcast(intent);
  }

  public static WriteResult createWritingTaskResult(final WebView mWebView) {
    return new WriteResult();
  }

  public static void finishWritingTask(final WebView xWalkWebView, final String json) {
    Intent intent = new Intent("action.update.finish.wirte");
    intent.putExtra("action.update.finish.wirte", json);
    AppContext.getContext().sendBroadcast(intent);
  }

  public static void createOrderForItem(final WebView xWalkWebView, final String item_id) {
    if (!mClickManger.isFastClick(INTERVAL_TIME)) {
          Intent intent = new Intent("action.start.storylesson");
          // Unlike the other broadcasts, the item id goes under the key ITEM_ID.
          intent.putExtra("ITEM_ID", item_id);
          AppContext.getContext().sendBroadcast(intent);
		}
  }

  public static void purchase(final WebView xWalkWebView, final String json) {
    if (!mClickManger.isFastClick(INTERVAL_TIME)) {
          Intent intent = new Intent("action.start.purchase");
          intent.putExtra("action.start.purchase", json);
          AppContext.getContext().sendBroadcast(intent);
		}
  }

  public static void goBack(final WebView xWalkWebView) {
    if (!mClickManger.isFastClick(INTERVAL_TIME)) {
          Intent intent = new Intent("action.goBack");
          AppContext.getContext().sendBroadcast(intent);
		}
  }

  public static String userAgent(final WebView xWalkWebView) {
    return SystemUtils.getUserAgent();
  }

  public static void createOrder(final WebView xWalkWebView, final String json) {
    if (!mClickManger.isFastClick(INTERVAL_TIME)) {
          Intent intent = new Intent("action.create.order");
          intent.putExtra("action.create.order", json);
          AppContext.getContext().sendBroadcast(intent);
		}
  }

  public static void executeJLGL(final WebView xWalkWebView, final String json) {
    if (!mClickManger.isFastClick(INTERVAL_TIME)) {
          // No broadcast here: the JSON string is handed straight to DeepLinkRouter with the
          // application context.
          DeepLinkRouter.open(AppContext.getContext(), json);
		}
  }

}
