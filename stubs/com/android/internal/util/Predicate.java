// Stand-in for the framework interface com.android.internal.util.Predicate (gone in SDK 35, still used by Fresco 0.9.0).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
