/*
 * Stand-in for the iQiyi DLNA SDK's NotifyMessageListener: receives the messages a renderer
 * pushes to the control point.
 */
package com.iqiyi.android.dlna.sdk.controlpoint;

public interface NotifyMessageListener {

    void onReceiveMessage(String msg);
}
