/*
 * A pair of calls that attach and detach a watcher's system listening.
 */
package com.alvetro.niuwa.watchers.base;

public interface WatcherLifecycle {

    /**
     * 注册监听器
     */
    void register();

    /**
     * 取消注册监听器
     */
    void unregister();
}
