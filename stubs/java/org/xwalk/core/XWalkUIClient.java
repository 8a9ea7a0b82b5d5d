/*
 * Stand-in for Crosswalk's UI client (web engine, not served by any registry): the page title
 * callback of an XWalkView.
 */
package org.xwalk.core;

public class XWalkUIClient {

    public XWalkUIClient(XWalkView view) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }
}
