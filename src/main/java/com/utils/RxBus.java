/*
 * One shared subject carries every event, and subscribers filter by class with ofType, so a
 * subscriber to ActionEvents receives only those.
 */
package com.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * An event bus: each posted event reaches the subscribers of its type.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();
    /**
     * toSerialized allows post to be called from several threads. A PublishSubject does not
     * replay, so an event posted before a subscription is never seen by it.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
