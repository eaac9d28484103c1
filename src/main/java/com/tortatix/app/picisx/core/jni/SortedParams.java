/*
 * Wraps a TreeMap whose keys stay in ascending natural order; getParams returns the live map,
 * which callers fill directly.
 */
package com.tortatix.app.picisx.core.jni;

import java.util.TreeMap;

public class SortedParams {
    private TreeMap<String, String> params = new TreeMap<>();

    public TreeMap<String, String> getParams() {
        return this.params;
    }
}
