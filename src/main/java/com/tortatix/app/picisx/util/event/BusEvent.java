/*
 * Carries an event type, its data and an optional second value on the RxBus. of() upgrades a plain
 * TaggedPair posted elsewhere so it can be read through BusEvent's getters.
 */
package com.tortatix.app.picisx.util.event;

import com.tortatix.app.picisx.bus.TaggedPair;

/**
 * The one event type on the bus. It is a TaggedPair whose tag is the event type and whose first
 * value is the data, so receivers that cast to TaggedPair and receivers that cast to BusEvent both
 * work.
 */
public class BusEvent extends TaggedPair<Object> {

    public BusEvent(int type) {
        super(type);
    }

    public BusEvent(int type, Object data) {
        super(type, data);
    }

    public BusEvent(int type, Object data, Object second) {
        super(type, data, second);
    }

    public int getType() {
        // getType and getId are two names for the same tag.
        return getTag();
    }

    public int getId() {
        return getTag();
    }

    public Object getData() {
        return getFirst();
    }

    /**
     * A plain TaggedPair is copied into a BusEvent with the same tag and values; anything else is
     * returned as it is.
     */
    public static Object of(Object event) {
        // A BusEvent is passed back unchanged, and so is anything that is not a TaggedPair, null
        // included. A pair with tag 3 and first value "x" becomes a BusEvent with tag 3 and data
        // "x".
        if (event instanceof TaggedPair && !(event instanceof BusEvent)) {
            TaggedPair<?> pair = (TaggedPair<?>) event;
            return new BusEvent(pair.getTag(), pair.getFirst(), pair.getSecond());
        }
        return event;
    }
}
