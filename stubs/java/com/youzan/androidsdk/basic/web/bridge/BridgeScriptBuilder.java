package com.youzan.androidsdk.basic.web.bridge;

/**
 * Stand-in for the Youzan SDK's bridge script (see com.youzan.androidsdk.YouzanSDK). The script
 * gives the page window.YouzanJSBridge.doCall(method, arg), which sends the call to the native
 * object that YouzanBrowser adds under INTERFACE_NAME, in the form BridgeMessage reads.
 */
public class BridgeScriptBuilder {

    public static final String INTERFACE_NAME = "YouzanAndroidJS";

    public String build() {
        return "javascript:(function(){if(window.YouzanJSBridge){return;}"
                + "window.YouzanJSBridge={doCall:function(method,arg){"
                + "var msg={method:method,types:[typeof arg==='string'?'string':'object'],"
                + "args:[typeof arg==='string'?arg:JSON.stringify(arg||{})]};"
                + "window." + INTERFACE_NAME + ".doCall(JSON.stringify(msg));}};})();";
    }
}
