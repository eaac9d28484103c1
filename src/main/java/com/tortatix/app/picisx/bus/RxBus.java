package com.tortatix.app.picisx.bus;

import rx.Observable;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus. Every poster and subscriber shares one subject, and SerializedSubject
 * serializes onNext calls made from different threads.
 */
public class RxBus {

    private final Subject<Object, Object> subject;

    private static RxBus instance;

    private RxBus() {
        subject = new SerializedSubject<>(rx.g.c.I());
    }

    public static RxBus getInstance() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }


    public void post(Object o) {
        subject.onNext(o);
    }

    /**
     * Posts only when hasObservers() is true. Otherwise the event is discarded.
     */
    public void postIfObserved(Object o) {
        if (hasObservers()) {
            subject.onNext(o);
        }
    }

    public Observable<Object> asObservable() {
        return subject;
    }

    public boolean hasObservers() {
        return subject.J();
    }
}
