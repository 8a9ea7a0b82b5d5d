/*
 * Process-wide publish/subscribe bus: post pushes any object into one shared subject, and
 * toObservable hands each subscriber a stream cut down to one class.
 */
package com.alvetro.niuwa.logic.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * rx 消息总线
 */

public class RxBus {
    private static volatile RxBus instance;
    /**
     * SerializedSubject lets post run from several threads without overlapping onNext calls.
     */
    private final Subject subject = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        RxBus rxBus = instance;
        if (rxBus == null) {
            synchronized (RxBus.class) {
                rxBus = instance;
                if (instance == null) {
                    rxBus = new RxBus();
                    instance = rxBus;
                }
            }
        }
        return rxBus;
    }

    public void post(Object object) {
        subject.onNext(object);
    }

    /**
     * @param eventType 需要获取事件的类型
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType also matches subclasses, so asking for BaseEvent.class yields every event type in
        // this package.
        return subject.ofType(eventType);
    }
}
