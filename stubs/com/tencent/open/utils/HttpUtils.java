// Stand-in for Tencent open SDK's HttpUtils (vendor SDK, not served): only the exception type the app raises.
package com.tencent.open.utils;

public class HttpUtils {
    public static class NetworkUnavailableException extends Exception {
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }
}
