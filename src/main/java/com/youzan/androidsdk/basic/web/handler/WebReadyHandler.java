/*
 * Registers under the webReady name and leaves handle abstract for subclasses.
 */
package com.youzan.androidsdk.basic.web.handler;

import com.youzan.androidsdk.basic.web.bridge.BridgeEnv;

@Deprecated
public abstract class WebReadyHandler extends BaseHandler {

    @Override
    public String getName() {
        return "webReady";
    }

    @Override
    public abstract void handle(BridgeEnv env, String args);

}
