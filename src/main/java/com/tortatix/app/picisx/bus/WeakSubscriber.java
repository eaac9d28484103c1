/*
 * Forwards onNext, onError and onCompleted to a subscriber reachable only through a WeakReference,
 * so the subscription does not keep it alive; once the garbage collector clears the reference,
 * each event is dropped without notice. ActionObservable.subscribeWeak wraps subscribers in it.
 */
package com.tortatix.app.picisx.bus;

import java.lang.ref.WeakReference;

import rx.Subscriber;

public class WeakSubscriber<T> extends Subscriber<T> {

    private final WeakReference<Subscriber<T>> target;

    public WeakSubscriber(Subscriber<T> original) {
        target = new WeakReference<>(original);
    }

    @Override
    public void onCompleted() {
        Subscriber<T> ref = target.get();
        if (ref != null) {
            ref.onCompleted();
        }
    }

    @Override
    public void onError(Throwable e) {
        Subscriber<T> ref = target.get();
        if (ref != null) {
            ref.onError(e);
        }
    }

    @Override
    public void onNext(T t) {
        Subscriber<T> ref = target.get();
        if (ref != null) {
            ref.onNext(t);
        }
    }
}
