package com.tortatix.app.picisx.bus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Action1;

/**
 * Observable whose subscribeWeak wraps the given subscriber in a WeakSubscriber, so the
 * subscription reaches it only through a weak reference. subscribeNext holds its own subscriber.
 */
public class ActionObservable<T> extends Observable<T> {
    public ActionObservable(Observable.OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }

    public Subscription subscribeWeak(Subscriber<T> subscriber) {
        return unsafeSubscribe(new WeakSubscriber<>(subscriber));
    }

    /**
     * Handles onNext only. Completion is ignored and any error is rethrown as
     * OnErrorNotImplementedException. A null action throws IllegalArgumentException.
     */
    public Subscription subscribeNext(final Action1<? super T> action) {
        if (action == null) {
            throw new IllegalArgumentException("onNext can not be null");
        }
        return this.unsafeSubscribe(new Subscriber<T>() {

            @Override
            public final void onCompleted() {
                //ignore
            }

            @Override
            public final void onError(Throwable e) {
                throw new OnErrorNotImplementedException(e);
            }

            @Override
            public final void onNext(T t) {
                action.call(t);
            }
        });
    }
}
