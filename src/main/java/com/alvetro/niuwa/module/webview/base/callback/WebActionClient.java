/*
 * Page load, progress, title and refresh events reach the activity through here; WriteActivity
 * acts only on onRefresh, reloading its page.
 */
package com.alvetro.niuwa.module.webview.base.callback;

/**
 * Page events that the web view clients of CrossBaseActivity hand to the activity.
 */
public interface WebActionClient {

    void onLoadStarted(String url);

    void onLoadFinished(String url);

    void onProgressChanged(int progressInPercent);

    void onReceivedTitle(String title);

    void onRefresh();
}
