/*
 * Bus subscriber that hands each event to a CacheHolder's setCache through a weak reference, so
 * the subscription alone does not keep the holder alive; once CommonUtils.isReferenceEmpty reports
 * the reference empty, events are dropped.
 */
package com.tortatix.app.picisx.core.lifecycle;

import com.tortatix.app.picisx.core.CacheHolder;
import com.tortatix.app.picisx.util.CommonUtils;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

public class WeakActionListener implements Action1<Object> {
    private WeakReference<CacheHolder> target;

    public WeakActionListener(CacheHolder target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void call(Object e) {
        if (!CommonUtils.isReferenceEmpty(target)) {
            target.get().setCache(e);
        }
    }
}
