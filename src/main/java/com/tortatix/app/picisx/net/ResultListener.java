package com.tortatix.app.picisx.net;

/**
 * Receives the outcome of an ApiClient request on the main thread. Each pair of names below is
 * the same event, so an implementation overrides whichever one it prefers.
 */
public interface ResultListener<T> {

    default void onSuccess(T data) {
        onAlbumLoaded(data);
    }

    default void onAlbumLoaded(T data) {
    }

    /**
     * Returns true when the failure is handled; false lets ApiClient show msg through the
     * request's LoadListener.
     */
    default boolean onFailure(int code, String msg) {
        return onError(code, msg);
    }

    default boolean onError(int code, String msg) {
        return onLoadError(code, msg);
    }

    default boolean onLoadError(int code, String msg) {
        return false;
    }
}
