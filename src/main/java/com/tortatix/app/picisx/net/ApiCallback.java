package com.tortatix.app.picisx.net;

/**
 * The same callback as ResultListener, under the name the newer screens use.
 */
public interface ApiCallback<T> extends ResultListener<T> {
}
