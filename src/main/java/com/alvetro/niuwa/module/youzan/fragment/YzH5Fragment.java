/*
 * Hosts a Youzan SDK browser inside a web-view fragment and routes its navigation, login, sharing
 * and file picking through the app. Arguments are read in onCreate; onViewCreated then binds the
 * views before it attaches the clients and event subscriptions, because those need the web view.
 * loadPage decodes a URL, updates the share button, and then either loads the page, records it in
 * urlHistory and reports it, or shows the bundled error page when offline. A login event fetches a
 * token, syncs it to the SDK and reloads the signed URL. Back and close both consult or clear the
 * web view and urlHistory.
 */
package com.alvetro.niuwa.module.youzan.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.YzData;
import com.alvetro.niuwa.logic.network.json.YzTokenTemplate;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.youzan.YzH5Activity;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import rx.Observer;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The two nested clients hold the fragment only weakly, so they check that it still exists before
 * touching its fields.
 */
public class YzH5Fragment extends WebViewFragment {
    /**
     * Tag used by show() and by the one-argument findOrCreateFragment, so both refer to the same
     * instance.
     */
    public static final String FRAGMENT_TAG = YzH5Fragment.class.getCanonicalName();

    private static final String TAG = YzH5Fragment.class.getSimpleName();
    /**
     * Request code 1 << 12 = 4096; onActivityResult only handles results carrying this code, and
     * the file-chooser overloads start their picker with it.
     */
    private static final int FILECHOOSER_RESULTCODE = 1 << 12;
    /**
     * Argument keys read in onCreate; a missing key falls back to needBack = true, fromHomePage =
     * false and fromOrder = false.
     */
    public static final String KEY_NEED_BACK = "NEED_BACK";
    public static final String KEY_FROM_HOME_PAGE = "FROM_HOME_PAGE";
    public static final String KEY_FROM_ORDER = "FROM_ORDER";

    /**
     * Pending file-chooser callback, set by the openFileChooser overloads and delivered and
     * cleared in onActivityResult.
     */
    private ValueCallback mUploadMessage;
    /**
     * When non-null, onActivityResult hands the result to onActivityResultAboveL instead of
     * mUploadMessage.
     */
    private ValueCallback mUploadCallbackAboveL;
    /**
     * Assigned from getWebView() in initView; until then loadPage returns without doing anything.
     */
    private YouzanBrowser web;
    private View progressBar;
    private TextView titleView;
    /**
     * Signed page URL, loaded by openWebview after a token sync and used for the initial
     * share-button state.
     */
    private String url;
    private View btnClose;
    private boolean needBack = true; // should show return button in action bar.
    private boolean isFromHomePage = false; // directly from home page user clicked.
    private boolean isFromOrder = false;
    private CircleProgressBar cpb;
    ImageView buttonShare;

    /**
     * URL prefixes that enable the share button; onCreate replaces this list with the app-wide
     * MyApplication.mPrefixUrls.
     */
    private ArrayList<String> shareprefix = new ArrayList<>();
    /**
     * Every http(s) URL this fragment loaded or followed, oldest first; it is cleared only by
     * unRegisterAll.
     */
    private LinkedList<String> urlHistory = new LinkedList<>();

    /**
     * Only looks the fragment up; a newly created instance is returned without being added to the
     * manager.
     */
    public static YzH5Fragment findOrCreateFragment(FragmentManager fragmentManager, final int containerId, final int position) {
        YzH5Fragment exist = (YzH5Fragment) fragmentManager.findFragmentByTag(makeFragmentName(containerId, position));
        return (exist != null) ? exist : new YzH5Fragment();
    }
    /**
     * For container 7 and index 2 this gives "android:switcher:7:2", the tag format that
     * ViewPager's FragmentPagerAdapter gives its pages.
     */
    public static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Adds the fragment under FRAGMENT_TAG only if it is not already added, so repeated calls do
     * not add duplicates. commitAllowingStateLoss lets this run after state is saved, and an
     * IllegalStateException from the manager is swallowed.
     */
    public void show(FragmentManager fragmentManager) {
        if (null != fragmentManager) {
            try {
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (!isAdded()) {
                    transaction.add(this, FRAGMENT_TAG);
                    transaction.commitAllowingStateLoss();
                }
            } catch (IllegalStateException exp) {

            }
        }
    }

    /**
     * Unlike the other overload, this lookup uses the fixed FRAGMENT_TAG.
     */
    public static YzH5Fragment findOrCreateFragment(FragmentManager fragmentManager) {
        YzH5Fragment exist = (YzH5Fragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        return (exist != null) ? exist : new YzH5Fragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: initBridge dereferences web, which initView assigns.
        initView(view);
        initBridge();
    }

    @Override
    protected int getWebViewId() {
        return R.id.webview;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_y_z_web;
    }

    private void openWebview() {
        // Guarded because the token response that calls this can arrive after the fragment has
        // been detached.
        if (isAdded()) {
            loadPage(url);
        }
    }

    /**
     * set share prefix.
     *
     * @param urls
     */
    public void setShareprefix(final ArrayList<String> urls) {
        // A null or empty list leaves the current prefixes as they are. The list is copied, so
        // later changes to the caller's list are not seen. onCreate overwrites it, so this call
        // only lasts if made afterwards.
        if (urls != null && urls.size() > 0) {
            shareprefix = new ArrayList<>(urls);
        }
    }

    public void setSignUrl(final String url) {
        this.url = url;
    }

    /**
     * for adjust action bar style.
     *
     * @param bCanBack
     */
    public void setNeedBack(final boolean bCanBack) {
        this.needBack = bCanBack;
    }

    /**
     * close button only valid in other page. home page has no close button.
     *
     * @param isFromHome
     */
    public void setFromHomePage(final boolean isFromHome) {
        isFromHomePage = isFromHome;
    }

    public void loadPage(String pageUrl) {
        // Does nothing before the view exists or for an empty URL.
        if (web == null || TextUtils.isEmpty(pageUrl)) {
            return;
        }
        try {
            // The URL up to its query is decoded once before use, so "%2F" becomes "/"; the query
            // is kept as given. The share state, history and analytics all see the decoded form.
            int query = pageUrl.indexOf('?');
            pageUrl = query < 0 ? URLDecoder.decode(pageUrl, "utf-8")
                    : URLDecoder.decode(pageUrl.substring(0, query), "utf-8") + pageUrl.substring(query);
            // The share state is updated before the network check, so the button matches the
            // requested URL even when the error page is shown.
            refreshShareBtnState(pageUrl);
            // When offline the URL is neither recorded in urlHistory nor reported.
            if (NetworkUtil.isNetworkAvailable()) {
                web.loadUrl(pageUrl);
                addToHistory(pageUrl);
                reportAmplitude(pageUrl);
            } else {
                loadErrorPage();
            }
        } catch (UnsupportedEncodingException e) {
        }
    }

    private void reportAmplitude(String url) {
        // Sends one "Web View" event per loaded page, with the decoded URL under the "URL" key.
        Map<String, Object> params = new HashMap<>();
        params.put("URL", url);
        AnalyticsTracker.getInstance().trackEvent("Web View", params);
    }

    public void loadErrorPage() {
        if (web != null) {
            // The same asset is loaded by onReceivedError and requestServerAndLoad;
            // onReceivedTitle ignores a title of "local_error.html".
            web.loadUrl("file:///android_asset/local_error.html");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so any prefixes passed to setShareprefix before this point are
        // replaced.
        shareprefix = MyApplication.mPrefixUrls;
        Bundle bundle = getArguments();
        // Argument values override anything set through setNeedBack or setFromHomePage before
        // onCreate.
        if (null != bundle) {
            isFromHomePage = bundle.getBoolean(KEY_FROM_HOME_PAGE, false);
            needBack = bundle.getBoolean(KEY_NEED_BACK, true);
            isFromOrder = bundle.getBoolean(KEY_FROM_ORDER, false);
        }
    }

    private void initBridge() {
        // Both clients receive this fragment and keep only a weak reference to it.
        web.setWebViewClient(new YzWebClient(this));
        web.setWebChromeClient(new CustomChromeClient(this));

        // the page asks for login: fetch a Youzan token and sync it.
        web.subscribe(new com.youzan.androidsdk.event.AbsAuthEvent() {
            @Override
            public void call(Context context, boolean isGoodsPage) {
                // Both branches fetch a token, so goods pages and other pages are handled the same
                // way.
                if (isGoodsPage) {
                    getYouzanToken();
                } else {
                    getYouzanToken();
                }
            }
        });

        // Subscribed with an empty handler, so state events cause no action here.
        web.subscribe(new AbsStateEvent() {
            @Override
            public void call(Context context) {
            }
        });

        // show our own share dialog for the page's share data.
        web.subscribe(new AbsShareEvent(){
            @Override
            public void call(Context context, com.youzan.androidsdk.model.goods.GoodsShareModel shareData) {
                // The share image URL goes both to setData and, with the page link, to
                // setShareUrl.
                ShareDialogFragment shareDlg = ShareDialogFragment.findOrCreateFragment(getFragmentManager());
                shareDlg.setData(shareData.getImgUrl(), shareData.getTitle(), shareData.getDesc(), null, 4);
                shareDlg.setSwitch(65535L);
                shareDlg.setShareUrl(shareData.getImgUrl(), shareData.getLink());
                // Uses the same fragment manager the dialog was looked up in.
                shareDlg.show(YzH5Fragment.this.getFragmentManager());
            }
        });
    }

    private void getYouzanToken() {
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // onNext can touch views. The subscription is kept in mSubscriptions.
        mSubscriptions.add(ApiClient.getInstance().apiService()
                .fetchYzToken()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<YzTokenTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    public void onNext(YzTokenTemplate tokenTemplate) {
                        // A response without data is ignored and nothing is synced.
                        if (tokenTemplate != null && tokenTemplate.data != null) {
                            YouzanToken mUser = new YouzanToken();
                            mUser.setAccessToken(tokenTemplate.data.access_token);
                            mUser.setCookieKey(tokenTemplate.data.cookie_key);
                            mUser.setCookieValue(tokenTemplate.data.cookie_value);
                            // Context 应传入getApplicationContext
                            YouzanSDK.sync(getContext().getApplicationContext(), mUser);
                            // Reloads the signed URL after the sync, so the page is requested
                            // again with the new login.
                            openWebview();
                        }
                    }
                }));
    }
    /**
     * enable or disable share button.
     *
     * @param data
     */
    private void refreshShareBtnState(String data) {
        // Does nothing while detached.
        if (isAdded()) {
            if (shareprefix != null && buttonShare != null) {
                for (String prefix: shareprefix) {
                    if (data != null && data.startsWith(prefix)) {
                        buttonShare.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        buttonShare.setVisibility(View.GONE);
                    }
                }
                return;
            }
            buttonShare.setVisibility(View.GONE);
        }
    }

    private View initView(View view) {
        // Returns null when detached, though onViewCreated ignores the return value.
        if (!isAdded()) {
            view = null;
        } else {
            web = getWebView();
            progressBar = view.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);
            View actionbar = view.findViewById(R.id.top_bar);
            // Coming from an order always hides the action bar; otherwise it is hidden only for
            // the home page.
            if (isFromOrder){
                actionbar.setVisibility(View.GONE);
            }else{
                actionbar.setVisibility(isFromHomePage ? View.GONE : View.VISIBLE);
            }
            buttonShare = (ImageView) view.findViewById(R.id.action_share);
            buttonShare.setVisibility(View.GONE);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // sharePage goes through the SDK, which reports back through the AbsShareEvent
                    // subscribed in initBridge.
                    if (web != null) {
                        web.sharePage();
                    }
                }
            });
            ImageView back = (ImageView) view.findViewById(R.id.action_back);
            // Visibility follows needBack, which arguments or setNeedBack control.
            back.setVisibility(needBack ? View.VISIBLE : View.GONE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                }
            });
            titleView = (TextView) view.findViewById(R.id.title);
            // Only non-home pages get the default title here; onReceivedTitle may replace it
            // later.
            if (!isFromHomePage) {
                titleView.setText("\u5471\u5e97");
            }
            cpb = (CircleProgressBar) view.findViewById(R.id.loading_progress);
            cpb.setVisibility(View.GONE);
            web.getSettings().setJavaScriptEnabled(true);
            // Sets the share button for the signed URL before any page has loaded.
            refreshShareBtnState(url);
            btnClose = view.findViewById(R.id.action_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The isFinishing check keeps a second tap from tearing down and finishing
                    // again.
                    if (isAdded() && !getActivity().isFinishing()) {
                        unRegisterAll();
                        getActivity().finish();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true (back consumed) only when the web view stepped back and urlHistory has
        // entries. Otherwise it tears the web view down and returns false so the host can close.
        // An exception from pageGoBack, including when web is null, counts as "could not go back".
        // Entries are never popped on back, so once a URL is recorded, only goBack decides the
        // result.
        boolean goBack = false;
        try {
            goBack = web.pageGoBack();
        } catch (Exception exp) {
        }
        boolean ignore = false;
        if (web != null && goBack && urlHistory.size() > 0) {
            ignore = true;
        } else {
            unRegisterAll();
        }
        return ignore;
    }

    private void unRegisterAll() {
        if (web != null) {
            // Stops loading and clears the cache (including disk files, because of true), history
            // and form data. It then detaches the view from its parent. Any failure is logged, and
            // the finally block still empties urlHistory. The web field keeps pointing at the
            // detached view.
            try {
                web.stopLoading();
                web.clearCache(true);
                web.clearHistory();
                web.clearFormData();
                ViewGroup attached = (ViewGroup) web.getParent();
                if (attached != null) {
                    attached.removeView(web);
                }
                web.removeAllViews();
            } catch (Exception e) {
                CrashReporter.logException(e);
            } finally {
                if (urlHistory != null) {
                    urlHistory.clear();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only the chooser's request code, and only while a callback is waiting for it.
        if (requestCode == FILECHOOSER_RESULTCODE && (mUploadMessage != null ||mUploadCallbackAboveL!=null)){
            // A cancelled pick or a missing intent delivers null, which tells the page no file was
            // chosen.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            // At most one callback is served; whichever is used is then cleared, so the next
            // chooser starts clean.
            if(mUploadCallbackAboveL != null){
                onActivityResultAboveL(requestCode,resultCode,intent);
            }else if (mUploadMessage != null){
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode,Intent intent) {
        // Returns early without clearing anything when there is no matching callback.
        if(requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null){
            return;
        }

        Uri[] results = null;
        if(resultCode == Activity.RESULT_OK){
            if(intent != null){
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select result fills one entry per clip item; if the intent also carries
                // a data string, that single URI replaces the whole array.
                if(clipData != null){
                    results = new Uri[clipData.getItemCount()];
                    for(int i = 0;i <clipData.getItemCount();i++){
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if(dataString != null){
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        // Cancelled, empty or intent-less results deliver null; the callback is then cleared.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;

        return;
    }
    /**
     * only permit http or https protocol. no file.
     *
     * @param pageUrl
     */
    private void addToHistory(final String pageUrl) {
        if (!TextUtils.isEmpty(pageUrl) && (pageUrl.toLowerCase().startsWith("http") || pageUrl.toLowerCase().startsWith("https"))) {
            urlHistory.addLast(pageUrl);
        }
    }

    /**
     * if the history is empty, means the home page is loaded firstly. always return not null
     *
     *
     * @return
     */
    private String getLastUrlFromHistory() {
        // Returns the "about:blank" sentinel when there is no history; requestServerAndLoad
        // compares against that same literal to decide whether to fetch the home URL.
        return (urlHistory != null && urlHistory.size() > 0 ? urlHistory.getLast() : "about:blank");
    }

    /**
     * Triggered by the page's refresh link. When offline, the error page is shown. With no
     * history, it asks the server for the "-home-" URL, stores it as the signed URL and loads it
     * through loadPage. A request failure shows the error page. Otherwise the last recorded URL is
     * reloaded directly, so it is not recorded or reported again.
     */
    private void requestServerAndLoad() {
        if (!NetworkUtil.isNetworkAvailable()) {
            loadErrorPage();
        } else {
            String lastUrl = getLastUrlFromHistory();
            if (lastUrl.equals("about:blank")) {
                getSubscriptions().add(ApiClient.getInstance().apiService()
                                .fetchEsUrl("-home-")
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<YzData>() {
                                    private void loadHomeUrl(YzData yzData) {
                                        if (yzData != null && yzData.data != null) {
                                            setSignUrl(yzData.data.url);
                                            loadPage(yzData.data.url);
                                        }
                                    }

                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        loadErrorPage();
                                    }

                                    @Override
                                    public void onNext(YzData yzData) {
                                        loadHomeUrl(yzData);
                                    }
                                }));
            } else {
                web.loadUrl(lastUrl);
            }
        }
    }


    /**
     * The weak reference keeps this client, held by the web view, from keeping a removed fragment
     * alive.
     */
    public static class CustomChromeClient extends com.youzan.androidsdk.basic.web.plugin.ChromeClientWrapper {

        private WeakReference<YzH5Fragment> mRef;

        public CustomChromeClient(YzH5Fragment client) {
            mRef = new WeakReference<YzH5Fragment>(client);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsAlert(webView, url, message, jsResult);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsResult) {
            return super.onJsPrompt(webView, url, message, defaultValue, jsResult);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);

            // The title view becomes visible on every title callback. Its text changes only for
            // non-empty titles other than "local_error.html" and "about:blank" (ignoring case), so
            // error and blank pages keep the previous title.
            if (mRef != null && mRef.get() != null && mRef.get().titleView != null) {
                mRef.get().titleView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(title) &&
                        (!"local_error.html".equalsIgnoreCase(title) &&
                                !"about:blank".equalsIgnoreCase(title))) {
                    if (mRef.get().isFromHomePage) {
                        // home page keeps the default title.
                        mRef.get().titleView.setText("\u5471\u5e97");
                    } else {
                        mRef.get().titleView.setText(title);
                    }
                }
            }
        }

        /**
         * All three overloads do the same thing apart from the chooser title. Each stores the
         * callback and opens an any-type, openable GET_CONTENT picker, and the result returns
         * through the fragment's onActivityResult. acceptType and capture are not used. A second
         * call before a result replaces the pending callback.
         */
        public void openFileChooser( ValueCallback<Uri> uploadMsg) {
            if (mRef != null && mRef.get() != null) {
                mRef.get().mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mRef.get().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            if (mRef != null && mRef.get() != null) {
                mRef.get().mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mRef.get().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
            if (mRef != null && mRef.get() != null) {
                mRef.get().mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mRef.get().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }
        }
    }

    private static final class YzWebClient extends com.youzan.androidsdk.basic.web.plugin.WebClientWrapper {
        /**
         * Used to drop repeated taps on deep links that arrive in quick succession.
         */
        private ClickManager clickThrottle = new ClickManager();
        private WeakReference<YzH5Fragment> fragmentRef;

        public YzWebClient(YzH5Fragment client) {
            fragmentRef = new WeakReference<YzH5Fragment>(client);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String data) {
            // The SDK gets the first chance; if it handled the URL, none of the checks below run.
            boolean isDeal = super.shouldOverrideUrlLoading(webview, data);
            if (!isDeal && !TextUtils.isEmpty(data)) {
                if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {

                    if (fragmentRef.get().isFromHomePage) {
                        if (data.toLowerCase().startsWith("http")) {
                            // start new yz activity.
                            Intent intent = YzH5Activity.makeIntent(fragmentRef.get().getActivity(), "-relay-", data);
                            fragmentRef.get().getActivity().startActivity(intent);
                            return true;
                        }
                    }

                    // App deep links go to DeepLinkRouter. A throttled repeat still returns true,
                    // so the web view never tries to load the scheme itself.
                    if (data.toLowerCase().startsWith("jlgl://")) {
                        if (clickThrottle.isFastClick()) {// ignore repeated clicks
                            return true;
                        }
                        DeepLinkRouter.open(fragmentRef.get().getActivity(), data);
                        return true;
                    }

                }
                // This asset URL is the refresh trigger; it reloads through requestServerAndLoad
                // instead of being loaded.
                if (data.equalsIgnoreCase("file:///android_asset/refresh") && webview != null) {
                    fragmentRef.get().requestServerAndLoad();
                    isDeal = true;
                } else {
                    // Followed http links are recorded and update the share button before the web
                    // view loads them.
                    if (fragmentRef != null && fragmentRef.get() != null && data.toLowerCase().startsWith("http")) {
                        fragmentRef.get().addToHistory(data);
                        fragmentRef.get().refreshShareBtnState(data);
                    }

                    if (fragmentRef != null && fragmentRef.get() != null) {

                        // Phone and mail links are consumed with a short toast instead of opening;
                        // any other URL returns false, so the web view loads it.
                        if (data.toLowerCase().startsWith("tel:")) {
                            isDeal = true;
                            Toast.makeText(fragmentRef.get().getActivity(), "禁止打电话", Toast.LENGTH_SHORT).show();
                        } else if (data.toLowerCase().startsWith("mailto:")) {
                            isDeal = true;
                            Toast.makeText(fragmentRef.get().getActivity(), "禁止发邮件", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            return isDeal;
        }

        @Override
        public void onPageStarted(WebView webview, String data, final Bitmap favicon) {
            super.onPageStarted(webview, data, favicon);
            // The circular loader shows on every page start; the top progress bar shows only on
            // the home page.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().cpb != null) {
                fragmentRef.get().cpb.setVisibility(View.VISIBLE);
                if (fragmentRef.get().isFromHomePage) {
                    fragmentRef.get().progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView webView, String data) {
            super.onPageFinished(webView, data);
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().cpb != null) {
                fragmentRef.get().cpb.setVisibility(View.GONE);
                if (fragmentRef.get().isFromHomePage) {
                    fragmentRef.get().progressBar.setVisibility(View.GONE);
                }
            }

            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().btnClose != null) {
                // The close button shows only when the web view has a page to go back to and this
                // is not the home page.
                fragmentRef.get().btnClose.setVisibility((fragmentRef.get().web.canGoBack() && !fragmentRef.get().isFromHomePage) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int error, String message, String failUrl) {
            super.onReceivedError(webView, error, message, failUrl);
            if (webView != null) {
                // The failed page is replaced in the same web view by the bundled error page.
                webView.loadUrl("file:///android_asset/local_error.html");
            }
        }
    }
}
