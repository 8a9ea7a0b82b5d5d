/*
 * Registers under the getUserInfo name and calls handleUserInfo, dropping the argument string.
 */
package com.youzan.androidsdk.basic.web.handler;

import com.youzan.androidsdk.basic.web.bridge.BridgeEnv;

@Deprecated
public abstract class UserInfoHandler extends BaseHandler {

    @Override
    public String getName() {
        return "getUserInfo";
    }

    @Override
    public final void handle(BridgeEnv env, String args) {
        handleUserInfo(env);
    }

    public abstract void handleUserInfo(BridgeEnv env);

}
