/*
 * Stand-in for Crosswalk's navigation history (web engine, not served by any registry): the back
 * and forward list of the XWalkView stand-in's WebView.
 */
package org.xwalk.core;

public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final XWalkView mView;

    XWalkNavigationHistory(XWalkView view) {
        mView = view;
    }

    public boolean canGoBack() {
        return mView.canGoBack();
    }

    public boolean canGoForward() {
        return mView.canGoForward();
    }

    public void navigate(Direction direction, int steps) {
        mView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }

    public void clear() {
        mView.clearHistory();
    }
}
