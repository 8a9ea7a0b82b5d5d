/*
 * Stand-in for Crosswalk's resource client (web engine, not served by any registry): page start,
 * finish, progress and link callbacks of an XWalkView. The defaults do nothing and let the view
 * follow links itself.
 */
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
