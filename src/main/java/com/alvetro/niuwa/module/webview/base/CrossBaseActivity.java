/*
 * Shows a web page in either a Crosswalk XWalkView or a platform WebView, and bridges actions from
 * the page back to native code. initWebView picks the engine once. After that,
 * isCrossWalkAvailable sends every later load, cookie, history and lifecycle call to the matching
 * view. Pages reach native code through a JavaScript interface object. On the WebView path they
 * also send broadcasts, which JsBridgeReceiver turns into calls to overridable hooks such as
 * showPayPage, createOrder and brideGoBack. Navigation callbacks from both engines end up in the
 * WebActionClient methods this class implements, and pressBack tears both views down and finishes.
 */
package com.alvetro.niuwa.module.webview.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.AndroidVersion;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.CreateOrderBridge;
import com.alvetro.niuwa.logic.network.json.SkuBridge;
import com.alvetro.niuwa.logic.safejsbridge.SafeJsBridgeChromeClient;
import com.alvetro.niuwa.module.story.QualityStoryPayPageActiivty;
import com.alvetro.niuwa.module.webview.base.callback.BridgeCallback;
import com.alvetro.niuwa.module.webview.base.callback.WebActionClient;
import com.alvetro.niuwa.module.write.jsscope.JsScope;
import com.alvetro.niuwa.module.write.jsscope.OriginalJsScope;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import junit.framework.AssertionFailedError;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Subclasses supply the WebActionClient callbacks (title, load start and finish, progress,
 * refresh) that the clients of both engines forward to.
 */
public abstract class CrossBaseActivity extends BaseActivity implements BridgeCallback, WebActionClient {

    private static final String TAG = "CrossBaseActivity";
    /**
     * Each action string is also the extra key that carries that action's payload, and
     * JsBridgeReceiver reads the extra under the same name.
     */
    public static final String ACTION_UPDATE_RIGHT_BUTTON="action.update.right.button";
    public static final String ACTION_UPDATE_SHARE_OBJ_AND_SHARE="action.update.shareobj.and.share";
    public static final String ACTION_UPDATE_FINISH_WRITING_TASK="action.update.finish.wirte";
    /**
     * Unlike the others, this action carries its payload in an "ITEM_ID" extra, which is copied
     * onto the pay page intent.
     */
    public static final String ACTION_START_BUY_STORY_LESSON_ACTIVITY="action.start.storylesson";
    public static final String ACTION_START_PURCHASE="action.start.purchase";
    public static final String ACTION_GOBACK="action.goBack";
    public static final String ACTION_CREATE_ORDER="action.create.order";


    //region javascript interface
    private JsBridgeReceiver mJSBridgeReceiver;
    private IntentFilter intentFilter;
    /**
     * Holds the activity only weakly, so a registered receiver does not keep a finished activity
     * reachable; once the activity is collected, every action is dropped.
     */
    static class JsBridgeReceiver extends BroadcastReceiver{
        private static final String TAG="JSBridgeReceiver";
        private WeakReference<CrossBaseActivity> activityRef;

        public JsBridgeReceiver(CrossBaseActivity activity){
            activityRef=new WeakReference<CrossBaseActivity>(activity);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops on a null intent or a collected activity; each branch below then calls
            // activityRef.get() directly.
            if(lacksEnoughParam(intent)){
                return;
            }

            if(intent.getAction().equals(ACTION_UPDATE_RIGHT_BUTTON)){
                // If the extra is missing, the button is shown.
                boolean show=intent.getBooleanExtra(ACTION_UPDATE_RIGHT_BUTTON, true);
                activityRef.get().showRightTopBtn(show);
            } else  if(intent.getAction().equals(ACTION_UPDATE_SHARE_OBJ_AND_SHARE)){
                String shareObjStr=intent.getStringExtra(ACTION_UPDATE_SHARE_OBJ_AND_SHARE);
                // An empty or missing share payload is ignored, and the same rule holds for the
                // writing-result branch below.
                if(!TextUtils.isEmpty(shareObjStr))
                    activityRef.get().doShare(shareObjStr);
            }else  if(intent.getAction().equals(ACTION_UPDATE_FINISH_WRITING_TASK)){
                String shareObjStr=intent.getStringExtra(ACTION_UPDATE_FINISH_WRITING_TASK);
                if(!TextUtils.isEmpty(shareObjStr))
                    activityRef.get().dealWriteResult(shareObjStr);
            }else  if(intent.getAction().equals(ACTION_START_BUY_STORY_LESSON_ACTIVITY)){
                Intent buyStoryIntent=new Intent(AppContext.getContext(), QualityStoryPayPageActiivty.class);
                buyStoryIntent.putExtra("ITEM_ID",intent.getStringExtra("ITEM_ID"));
                activityRef.get().startActivity(buyStoryIntent);
            }else if (intent.getAction().equals(ACTION_START_PURCHASE)) {
                // A purchase needs parsed JSON with a non-empty merchantID and price, otherwise
                // nothing happens; merchantID is passed as the mItemID argument of showPayPage.
                String jsonString=intent.getStringExtra(ACTION_START_PURCHASE);
                SkuBridge skuBridge=SkuBridge.fromJson(jsonString);
                if (null!=skuBridge && !TextUtils.isEmpty(skuBridge.merchantID) && !TextUtils.isEmpty(skuBridge.price)) {
                    activityRef.get().showPayPage(skuBridge,skuBridge.merchantID,skuBridge.price);
                }
            }else if(intent.getAction().equals(ACTION_GOBACK)){
                activityRef.get().brideGoBack();
            }else if (intent.getAction().equals(ACTION_CREATE_ORDER)){
                String jsonString=intent.getStringExtra(ACTION_CREATE_ORDER);
                // The parsed result goes straight to createOrder, which subclasses override; the
                // base version does nothing.
                CreateOrderBridge createOrderBridge=CreateOrderBridge.fromJson(jsonString);
                activityRef.get().createOrder(createOrderBridge);
            }
        }

        private boolean lacksEnoughParam(Intent data) {
            if(data==null||activityRef==null||activityRef.get()==null)return true;
            return false;
        }
    }

    /**
     * Called only through initializeWebView, so the receiver exists only on the WebView path,
     * including the Crosswalk fallback.
     */
    private void initializeJsBridgeCallback(){
        mJSBridgeReceiver=new JsBridgeReceiver(CrossBaseActivity.this);
        intentFilter=new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_RIGHT_BUTTON);
        intentFilter.addAction(ACTION_UPDATE_SHARE_OBJ_AND_SHARE);
        intentFilter.addAction(ACTION_UPDATE_FINISH_WRITING_TASK);
        intentFilter.addAction(ACTION_START_BUY_STORY_LESSON_ACTIVITY);
        intentFilter.addAction(ACTION_START_PURCHASE);
        intentFilter.addAction(ACTION_GOBACK);
        intentFilter.addAction(ACTION_CREATE_ORDER);
        // pressBack is the only place in this class that unregisters this receiver.
        registerReceiver(mJSBridgeReceiver,intentFilter);
    }

    //endregion

    protected String currentUrl;
    //the name should match the tag in html file,otherwise the js will fail to bind
    private String mBridgeName = "JLGL";
    /**
     * Cleared by loadUrlNow before each load; nothing in this class sets it back to true.
     */
    protected boolean loadFinished = false;
    /**
     * Defaults to false, so setUsingCrossWalk(true) must be called before initWebView for
     * Crosswalk to be chosen.
     */
    private boolean mUsingCrossWalk=false;






    //region webview
    private WebView mWebView;
    public XWalkView mXWalkView;
    /**
     * Set when Crosswalk setup throws; from then on isCrossWalkAvailable returns false and all
     * calls go to mWebView.
     */
    private boolean mismatchOfCpuArchitecture = false;

    /**
     * Adds exactly one full-size web view to parent, which must be a ViewGroup. Crosswalk is tried
     * only when it is enabled and the CPU is not x86, and any exception or AssertionFailedError
     * during its setup falls back to a WebView. A null parent leaves both views null, so the null
     * checks in later view calls skip them.
     */
    protected void initWebView(final View parent) {

        if (null == parent)
            return;

        if (mUsingCrossWalk) {
            if (SystemUtils.isNotX86Arch()) {
                try {
                    initializeXWalk();
                    ((ViewGroup) parent).addView(mXWalkView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } catch (AssertionFailedError error) {
                    initializeCrossWalkFailed(parent);
                }catch(Exception e){
                    initializeCrossWalkFailed(parent);
                }
            } else {
                initializeWebView();
                ((ViewGroup) parent).addView(mWebView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else { //不使用cross walk，会采用自定义的bridge与原生的android原生bridge
            initializeWebView();
            ((ViewGroup) parent).addView(mWebView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    //if cpu structure match and using cross walk ,return true
    protected boolean isCrossWalkAvailable(){
        // All three conditions must hold. For example, with the flag true on an x86 device this
        // returns false, which matches initWebView having built a WebView.
        return mUsingCrossWalk && SystemUtils.isNotX86Arch() && !mismatchOfCpuArchitecture;
    }

    private void initializeCrossWalkFailed(final View parent){
        // The flag is set before the fallback view is built, so isCrossWalkAvailable sends all
        // later calls to mWebView.
        mismatchOfCpuArchitecture = true;
        initializeWebView();
        ((ViewGroup) parent).addView(mWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void  loadUrl(String url){
        // Cookies are written before loading so the first request carries them. With no network,
        // the bundled local error page loads instead, and canGoBack later keeps the user from
        // going back to it.
        setCookies(url);
        if(NetworkUtil.isNetworkAvailable()) loadUrlNow(url);
        else loadUrlNow("file:///android_asset/local_error.html");
    }

    private boolean shouldSetCookies(String url) {
        // Cookies go only to URLs that contain the site domain literal or this app's package name,
        // matched case-insensitively anywhere in the URL.
        return !TextUtils.isEmpty(url) && url.toLowerCase()!=null && (url.toLowerCase().contains("alvetro.com") || url.toLowerCase().contains(getPackageName()));
    }

    private void setCookies(String url) {
        if (!shouldSetCookies(url)) {
            return;
        }
        // 设置 cookie
        String cookie = "Authorization=";
        if (UserInfoManager.getInstance().isLoggedIn()) {
            String uid = UserInfoManager.getInstance().getUserId();
            String token = UserInfoManager.getInstance().getToken();
            // The credentials are uid:token in Base64 without line breaks; for uid 42 and token t
            // the cookie becomes Authorization=Basic NDI6dA==.
            String basicAuth = "Basic " + Base64.encodeToString((uid + ":" + token).getBytes(), Base64.NO_WRAP);
            cookie += basicAuth;
        }
        // The engine that initWebView chose decides which cookie store gets the value.
        if(isCrossWalkAvailable()){
            XWalkCookieManager mCookieManager = new XWalkCookieManager();
            mCookieManager.setAcceptCookie(true);
            mCookieManager.setCookie(url, cookie);
        }else{
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, cookie);
        }

    }

    private void loadUrlNow(String url){
        loadFinished=false;
        // Does nothing when the selected view is null, for example after initWebView received a
        // null parent.
        if(isCrossWalkAvailable()){
            if(mXWalkView!=null)
            mXWalkView.load(url, null);
        }else{
            if(mWebView!=null)
            mWebView.loadUrl(url);
        }
    }

    protected boolean canGoBack() {
        boolean canGoBack = false;
        if (isCrossWalkAvailable()) {
            if(mXWalkView==null|| mXWalkView.getNavigationHistory()==null|| !mXWalkView.getNavigationHistory().canGoBack()){
                canGoBack=false;
            }else {
                canGoBack=true;
            }
        } else {
            if(mWebView==null)return false;
            try {
                WebBackForwardList backForwardList = mWebView.copyBackForwardList();
                // With the history [local error page, loaded page] the answer stays false, so
                // going back never returns to the offline error page. Any other shape, such as
                // three entries or a remote first entry, defers to WebView.canGoBack.
                if (backForwardList.getSize() != 2 || !"file:///android_asset/local_error.html".equals(backForwardList.getItemAtIndex(0).getUrl())) {
                    canGoBack = mWebView.canGoBack();
                }
            }catch (Exception e){
                // If reading the back/forward list throws, the answer falls back to
                // WebView.canGoBack.
                canGoBack=mWebView.canGoBack();
            }
        }
        return canGoBack;
    }

    /**
     * This does not check canGoBack itself, so callers should check first.
     */
    protected void goBack() {
        if (isCrossWalkAvailable()) {
            if(mXWalkView!=null)
            mXWalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        } else {
            if(mWebView!=null)
            mWebView.goBack();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //cross walk
        if (mXWalkView != null) {
            // The Crosswalk timers and visibility paused here are restored by onResume in the same
            // order.
            mXWalkView.pauseTimers();
            mXWalkView.onHide();
        }
        //normal web view
        if(mWebView!=null) {
            try {
                // WebView.onPause is looked up and called through reflection; any failure to look
                // it up or call it is ignored and the pause goes on.
                Class c = Class.forName("android.webkit.WebView");
                if(c!=null) {
                    Method m = null;
                    m = c.getMethod("onPause", (Class[]) null);
                    if (m != null) {
                        m.invoke(mWebView, (Object[]) null);
                    }
                }
            } catch (ClassNotFoundException e) {

            } catch (NoSuchMethodException e) {

            } catch (InvocationTargetException e) {

            } catch (IllegalAccessException e) {

            }

        }
        // Stop any media still playing in the page.
        try {
            // Asks the page to stop its media through window.stopAllMedia, but only if the page
            // defines it; pages without it are left alone.
            if(mWebView!=null)
                mWebView.loadUrl("javascript:if(window.stopAllMedia){window.stopAllMedia()}");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mXWalkView != null) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
        }

        if(mWebView!=null) {
            try {
                // Mirrors onPause: WebView.onResume is called through reflection, and failures are
                // ignored.
                Class c = Class.forName("android.webkit.WebView");
                if(c!=null) {
                    Method m = null;
                    m = c.getMethod("onResume", (Class[]) null);
                    if (m != null) {
                        m.invoke(mWebView, (Object[]) null);
                    }
                }
            } catch (ClassNotFoundException e) {


            }catch (NoSuchMethodException e) {

            }catch (InvocationTargetException e) {

            }catch (IllegalAccessException e) {

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the Crosswalk view is destroyed here; the WebView teardown and unregistering the
        // receiver happen in pressBack.
        if (mXWalkView != null)
            mXWalkView.onDestroy();
    }

    /**
     * Exit path. It stops and clears the WebView, removes it from its parent before destroying it,
     * unregisters the receiver, clears the Crosswalk view, then finishes with a slide animation.
     * Each stage has its own catch, so a failure in one still lets the later stages and finish
     * run.
     */
    protected void pressBack() {
        if (mWebView != null) {
            try {
                mWebView.stopLoading();
                mWebView.loadUrl("javascript:if(window.stopAllMedia){window.stopAllMedia()}");
                mWebView.clearCache(true);
                mWebView.clearHistory();
                mWebView.clearFormData();
                ViewGroup parent = (ViewGroup) mWebView.getParent();
                if (parent != null) {
                    parent.removeView(mWebView);
                }
                mWebView.removeAllViews();
                mWebView.destroy();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        try {
            // unregisterReceiver throws when the receiver was never registered, as on the pure
            // Crosswalk path, and that exception is swallowed here.
            unregisterReceiver(mJSBridgeReceiver);
        } catch (Exception e) {

        }
        if (mXWalkView != null) {
            try {
                mXWalkView.stopLoading();
                mXWalkView.clearCache(true);
                mXWalkView.getNavigationHistory().clear();
                mXWalkView.onDestroy();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        finish();
        // Must come right after finish for the exit animation to apply.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * The view is built on the application context. A JsScope is bound under mBridgeName as it is
     * at this moment, so setBridgeName must come before initWebView to affect Crosswalk. Both
     * clients forward to this activity through weak references.
     */
    private void initializeXWalk() {
        mXWalkView = new XWalkView(AppContext.getContext());
        mXWalkView.addJavascriptInterface(new JsScope(mXWalkView, this),mBridgeName);
        mXWalkView.setResourceClient(new XWalkBridgeResourceClient(mXWalkView, this,this));
        mXWalkView.setUIClient(new XWalkBridgeUIClient(mXWalkView, this));

        // Remote debugging follows the app's debuggable flag.
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        XWalkPreferences.setValue(XWalkPreferences.ENABLE_JAVASCRIPT, true);
    }

    private void initializeWebView() {
        // The broadcast bridge is registered before the view is created.
        initializeJsBridgeCallback();

        mWebView = new WebView(getBaseContext());
        setDebug();

        // HTTP caching and the app cache are both off, while DOM storage stays on.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setDomStorageEnabled(true);

        // No JavaScript interface is added here; CustomWebViewClient installs a
        // BridgeWebChromeClient on resource loads instead.
        mWebView.setWebViewClient(new CustomWebViewClient(this,this));
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setDebug() {
        // Web contents debugging needs KitKat or later, test mode and a debuggable build. The
        // setting is static, so it covers every WebView in the process.
        if(AndroidVersion.hasKitKat() && SdkConfig.TEST_MODE) {
            ApplicationInfo appInfo = getApplicationInfo();
            if(0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)){

                mWebView.setWebContentsDebuggingEnabled(true);
            }

        }
    }


    /**
     * Forwards only page titles to the client. The weak reference means the view's hold on this
     * client does not keep the activity reachable.
     */
    static class XWalkBridgeUIClient extends XWalkUIClient {

        WeakReference<WebActionClient> clientRef;

        public XWalkBridgeUIClient(XWalkView view,WebActionClient client) {
            super(view);
            clientRef=new WeakReference<WebActionClient>(client);
        }

        @Override
        public void onReceivedTitle(XWalkView view, String title) {
            super.onReceivedTitle(view, title);
            if(clientRef!=null&&clientRef.get()!=null)clientRef.get().onReceivedTitle(title);
        }
    }



    static class XWalkBridgeResourceClient extends XWalkResourceClient {
        ClickManager clickFilter=new ClickManager();
        WeakReference<Context> contextRef;
        WeakReference<WebActionClient> clientRef;

        public XWalkBridgeResourceClient(XWalkView view,Context context,WebActionClient client) {
            super(view);
            contextRef=new WeakReference<Context>(context);
            clientRef=new WeakReference<WebActionClient>(client);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
            if(clientRef!=null&&clientRef.get()!=null)clientRef.get().onLoadStarted(url);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            if(clientRef!=null&&clientRef.get()!=null)clientRef.get().onLoadFinished(url);
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {
            super.onProgressChanged(view, progressInPercent);
            if(clientRef!=null&&clientRef.get()!=null)clientRef.get().onProgressChanged(progressInPercent);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("jlgl://")) {
                // A second tap within ClickManager's fast double-click window is consumed and
                // dropped, so the deep link opens only once.
                if (clickFilter.isFastDoubleClick()) {

                    return true;
                }
                // If the context has been collected, the URL falls through to false and the view
                // loads it itself.
                if(contextRef!=null&&contextRef.get()!=null) {
                    DeepLinkRouter.open(contextRef.get(), url);
                    return true;
                }
            }

            return false;
        }
    }

    static class CustomWebViewClient extends WebViewClient{
        static String TAG = "CustomWebViewClient";
        ClickManager clickFilter=new ClickManager();
        WeakReference<CrossBaseActivity> activityRef;
        WeakReference<WebActionClient> clientRef;

        public CustomWebViewClient(CrossBaseActivity context,WebActionClient client){
            activityRef=new WeakReference<CrossBaseActivity>(context);
            clientRef=new WeakReference<WebActionClient>(client);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if(activityRef.get()!=null&&activityRef.get().mWebView!=null) {
                // A new BridgeWebChromeClient with the current bridge name and OriginalJsScope is
                // set on every resource load, so a name changed through setBridgeName applies from
                // the next resource loaded.
                BridgeWebChromeClient wc=new BridgeWebChromeClient(activityRef.get().mBridgeName, OriginalJsScope.class,activityRef.get());
                activityRef.get().mWebView.setWebChromeClient(wc);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same deep-link handling as the Crosswalk client, plus the afterOverrideUrlLoading
            // hook once the router has opened the link.
            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("jlgl://")) {
                if (clickFilter.isFastDoubleClick()) {

                    return true;
                }
                if(activityRef!=null&&activityRef.get()!=null) {
                    DeepLinkRouter.open(activityRef.get(), url);
                    activityRef.get().afterOverrideUrlLoading(url);
                    return true;
                }
            }

             boolean handled = false;
            // The refresh URL is matched ignoring case and surrounding spaces. It is handled only
            // while a client is still alive; otherwise the view loads it.
            if (url.trim().equalsIgnoreCase("file:///android_asset/refresh")) {
                if (null!=view) {
                    if(clientRef.get()!=null){
                        clientRef.get().onRefresh();
                        handled=true;
                    }
                }
            }


            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Super is not called here; the start and finish events go only to the client.
            if(clientRef!=null&&clientRef.get()!=null)clientRef.get().onLoadStarted(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(clientRef!=null&&clientRef.get()!=null)
                clientRef.get().onLoadFinished(url);
        }
    }

    protected void afterOverrideUrlLoading(String url){

    }


    /**
     * Installs the injected class under the bridge name through SafeJsBridgeChromeClient. Alerts,
     * prompts and progress use the parent's handling, and titles also go to the client.
     */
    static class BridgeWebChromeClient extends SafeJsBridgeChromeClient{

        WeakReference<WebActionClient> clientRef;

        public BridgeWebChromeClient(String injectedName, Class injectedCls,WebActionClient client) {
            super(injectedName, injectedCls);
            clientRef=new WeakReference<WebActionClient>(client);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(clientRef!=null&&clientRef.get()!=null)clientRef.get().onReceivedTitle(title);
        }
    }

    //endregion

    //region for bridge's action listener

    public void showPayPage(SkuBridge skuBridge ,String mItemID,String price){
    }
    /**
     * Receives the parsed payload of the create-order broadcast; subclasses override it to act on
     * that payload.
     */
    public void createOrder(CreateOrderBridge createOrderBridge){}

    @Override
    public void brideGoBack(){}


    public void setUsingCrossWalk(boolean usingCrossWalk) {
        this.mUsingCrossWalk = usingCrossWalk;
    }


    /**
     * Must be called before initWebView to affect Crosswalk; the WebView path reads the name again
     * on each resource load.
     */
    public void setBridgeName(String mBridgeName) {
        this.mBridgeName = mBridgeName;
    }

}
