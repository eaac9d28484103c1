/*
 * Wraps another SparseArrayCompat so that a holder of this object sees the wrapped array's
 * contents through the usual SparseArrayCompat methods. Nothing here stores entries in the
 * inherited storage. Each overridden read goes to the delegate, so changes made to the delegate
 * elsewhere show up here at once.
 */
package com.tortatix.app.picisx.ui.gallery.loader;

import android.support.v4.util.SparseArrayCompat;

/**
 * Reads go to delegate, and so do removeAt and clear; the put, remove, removeAtRange, delete,
 * append and setValueAt calls throw UnsupportedOperationException.
 */
public class UnModifiableSparseArrayCompat<T> extends SparseArrayCompat<T> {
    private final SparseArrayCompat<T> delegate;

    /**
     * Keeps the reference passed in, so this view follows later changes to that array.
     */
    public UnModifiableSparseArrayCompat(SparseArrayCompat<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T get(int key) {
        return delegate.get(key);
    }

    @Override
    public T get(int key, T valueIfKeyNotFound) {
        // Returns valueIfKeyNotFound when the delegate has no entry for key, where the
        // single-argument get returns null.
        return delegate.get(key, valueIfKeyNotFound);
    }

    /**
     * Each throwing mutator throws before it touches the delegate, so a rejected call leaves the
     * wrapped array unchanged.
     */
    @Override
    public void remove(int key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAtRange(int index, int size) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void put(int key, T value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(int key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAt(int index) {
        delegate.removeAt(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public int keyAt(int index) {
        return delegate.keyAt(index);
    }

    @Override
    public T valueAt(int index) {
        return delegate.valueAt(index);
    }

    @Override
    public void setValueAt(int index, T value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int indexOfKey(int key) {
        return delegate.indexOfKey(key);
    }

    @Override
    public int indexOfValue(T value) {
        return delegate.indexOfValue(value);
    }

    @Override
    public void append(int key, T value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        delegate.clear();
    }
}
