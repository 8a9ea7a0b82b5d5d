package com.youzan.androidsdk.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.youzan.androidsdk.basic.web.bridge.BridgeCallHandler;
import com.youzan.androidsdk.basic.web.bridge.BridgeScriptBuilder;
import com.youzan.androidsdk.basic.web.plugin.ChromeClientWrapper;
import com.youzan.androidsdk.basic.web.plugin.WebClientWrapper;
import com.youzan.androidsdk.jsbridge.BridgeAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Youzan SDK's shop browser (see com.youzan.androidsdk.YouzanSDK): a plain
 * WebView that shows the shop pages and passes the pages' bridge calls to the subscribed events.
 */
public class YouzanBrowser extends WebView {

    private final BridgeCallHandler mBridge;

    public YouzanBrowser(Context context) {
        this(context, null);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBridge = new BridgeCallHandler(this);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(mBridge, BridgeScriptBuilder.INTERFACE_NAME);
        setWebViewClient(new WebClientWrapper());
        setWebChromeClient(new ChromeClientWrapper());
    }

    /**
     * Registers an event (an auth, share or state event) for the page calls of its name.
     */
    public void subscribe(BridgeAction event) {
        mBridge.subscribe(event);
    }

    /**
     * Shares the page shown now: its title and address go to the subscribed share event.
     */
    public void sharePage() {
        JSONObject data = new JSONObject();
        try {
            data.put("title", getTitle() == null ? "" : getTitle());
            data.put("link", getUrl() == null ? "" : getUrl());
            data.put("desc", "");
            data.put("img_url", "");
        } catch (JSONException ignored) {
        }
        mBridge.handleCall("returnShareData", data.toString());
    }

    /**
     * Goes one page back when there is one; false when there is none.
     */
    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
