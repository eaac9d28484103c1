/*
 * Wraps the NetworkUtils instance for a context and answers availability by asking it whether the
 * device is connected.
 */
package com.tortatix.customview.util;

import android.content.Context;

/**
 * The network check under the name some screens use; it hands on to {@link NetworkUtils}.
 */
public class NetworkHelper {
    private final NetworkUtils networkUtils;

    private NetworkHelper(NetworkUtils networkUtils) {
        this.networkUtils = networkUtils;
    }

    public static NetworkHelper getInstance(Context context) {
        // Each call builds a new wrapper, and any state lives in the NetworkUtils it wraps.
        return new NetworkHelper(NetworkUtils.getInstance(context));
    }

    public boolean isNetworkAvailable() {
        return networkUtils.isConnected();
    }
}
