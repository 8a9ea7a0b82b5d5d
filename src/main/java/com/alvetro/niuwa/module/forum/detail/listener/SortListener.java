/*
 * Callbacks for sorting a thread's floors, root-only filtering and floor jumps.
 */
package com.alvetro.niuwa.module.forum.detail.listener;

public interface SortListener {
    void onSortNew();

    void onSortOld();

    void onOnlyShowRoot();

    void onJumpFlr(int index);
}
