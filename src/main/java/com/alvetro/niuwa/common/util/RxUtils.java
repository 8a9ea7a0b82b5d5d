package com.alvetro.niuwa.common.util;

/**
 * Util about rx
 */
public class RxUtils {

    public static void unsubscribeSafely(rx.m subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public static rx.i.b_2 ensureSubscriber(rx.i.b_2 subscriber) {
        // A null or already unsubscribed value is replaced with a new instance; callers must keep
        // the returned one.
        if (subscriber == null || subscriber.isUnsubscribed()) {
            subscriber = new rx.i.b_2();
        }
        return subscriber;
    }
}
