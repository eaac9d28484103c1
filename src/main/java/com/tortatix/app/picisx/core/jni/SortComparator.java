/*
 * Orders String keys ascending or descending according to the SignKeys value it is given, and
 * defaults to ascending.
 */
package com.tortatix.app.picisx.core.jni;

import java.util.Comparator;

public class SortComparator implements Comparator {
    private int order;

    public SortComparator() {
        this.order = SignKeys.SORT_ASCENDING;
    }

    public SortComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Arguments that are not Strings throw ClassCastException here.
        return compareOrdered((String) lhs, (String) rhs);
    }

    public int compareOrdered(String lhs, String rhs) {
        if (order == SignKeys.SORT_ASCENDING) {
            return lhs.compareTo(rhs);
        } else if (order == SignKeys.SORT_DESCENDING) {
            return rhs.compareTo(lhs);
        }
        // Any other order value makes every pair compare equal; for ("a","b"), order 1 gives a
        // negative result and order 2 a positive one.
        return 0;
    }
}
