/*
 * Callback contract for a finished load, or for a failure given as a numeric code or as a message.
 */
package com.tortatix.app.picisx.core;

public interface LoadListener {
    void onComplete();

    void onErrorCode(int errorCode);

    void onErrorMessage(String msg);
}
