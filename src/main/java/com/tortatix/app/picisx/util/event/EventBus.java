/*
 * Gives access to the one RxBus under two more names; both methods return whatever
 * RxBus.getInstance returns.
 */
package com.tortatix.app.picisx.util.event;

import com.tortatix.app.picisx.bus.RxBus;

/**
 * The other version's name for the process-wide bus: both accessors return the RxBus singleton.
 */
public final class EventBus {

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private EventBus() {
    }

    public static RxBus getDefault() {
        return RxBus.getInstance();
    }

    public static RxBus getInstance() {
        return RxBus.getInstance();
    }
}
