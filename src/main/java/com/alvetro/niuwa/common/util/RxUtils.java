/*
 * Null-tolerant helpers for RxJava subscriptions.
 */
package com.alvetro.niuwa.common.util;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Util about rx
 */
public class RxUtils {

    public static void unsubscribeSafely(Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public static CompositeSubscription ensureSubscriber(CompositeSubscription subscription) {
        // A CompositeSubscription that has been unsubscribed unsubscribes anything added later at
        // once, so a fresh one is returned; callers must keep the returned value.
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = new CompositeSubscription();
        }
        return subscription;
    }
}
