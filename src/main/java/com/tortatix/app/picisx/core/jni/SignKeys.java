/*
 * Constants shared by signing: the map key under which sign() stores the sort type, ascending as 1
 * and descending as 2 (1 shifted left once).
 */
package com.tortatix.app.picisx.core.jni;

public class SignKeys {
    public static final String SORT_TYPE_KEY = "network_request_key_sort_type";

    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = SORT_ASCENDING << 1;
}
