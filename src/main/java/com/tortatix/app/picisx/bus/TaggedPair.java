/*
 * Mutable holder of up to two values of one type plus an int tag fixed at construction; TagCache
 * posts one on RxBus with tag 6 and a first value of false after it replaces the user's tag list.
 * A value not passed stays null.
 */
package com.tortatix.app.picisx.bus;

public class TaggedPair<T> {
    private T          first;
    private T          second;
    private int        tag;

    public TaggedPair(final int tag) {
        this.tag = tag;
    }

    public TaggedPair(final int tag, final T first) {
        this.tag = tag;
        this.first = first;
    }

    public TaggedPair(final int tag, final T first, final T second) {
        this.tag = tag;
        this.first = first;
        this.second = second;
    }

    public T getFirst() {
        return first;
    }

    public void setFirst(final T first) {
        this.first = first;
    }

    public T getSecond() {
        return second;
    }

    public void setSecond(final T second) {
        this.second = second;
    }

    public int getTag() {
        return tag;
    }
}
