/*
 * Callbacks a tap controller uses to reach its view: selection changes, score reports, a context
 * and the matched result.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.tap;

import android.content.Context;

public interface ITapView {

    void onSelectItem(int childIndex);

    void onUnSelectItem(int childIndex);

    void reportScore(String itemId, String itemContent, String itemChoose);

    Context getCurrentContext();

    void onMatchResult(String jumpId);
}
