package com.tortatix.app.picisx.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

import com.tortatix.app.picisx.util.event.BusEvent;

/**
 * Process-wide event bus. Every poster and subscriber shares one subject, and SerializedSubject
 * serializes onNext calls made from different threads. Events travel as BusEvent (see BusEvent.of).
 */
public class RxBus {

    private final Subject<Object, Object> subject;

    private static RxBus instance;

    private RxBus() {
        subject = new SerializedSubject<>(PublishSubject.create());
    }

    public static RxBus getInstance() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }


    public void post(Object o) {
        subject.onNext(BusEvent.of(o));
    }

    /**
     * Posts only when hasObservers() is true. Otherwise the event is discarded.
     */
    public void postIfObserved(Object o) {
        if (hasObservers()) {
            subject.onNext(BusEvent.of(o));
        }
    }

    public Observable<Object> asObservable() {
        return subject;
    }

    public boolean hasObservers() {
        return subject.hasObservers();
    }
}
