/*
 * Bus subscriber that passes each event to RxFragment.dispatchEvent and keeps the fragment
 * strongly reachable until it is unsubscribed.
 */
package com.tortatix.app.picisx.core.lifecycle;

import rx.functions.Action1;

final class FragmentEventAction implements Action1 {
    private final RxFragment fragment;

    private FragmentEventAction(RxFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(RxFragment fragment) {
        return new FragmentEventAction(fragment);
    }

    @Override
    public void call(Object e) {
        fragment.dispatchEvent(e);
    }
}
