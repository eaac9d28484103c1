/*
 * An enum singleton installed as the process default handler. It keeps the handler it replaced, so
 * the usual crash handling still runs after the log.
 */
package com.tortatix.customview.util;

/**
 * Logs every uncaught exception, then hands it on to the handler that was in place before.
 */
public enum SimpleCrashHandler implements Thread.UncaughtExceptionHandler {
    INSTANCE;

    private static final String TAG = "SimpleCrashHandler";
    private Thread.UncaughtExceptionHandler previous;

    /** Installs this handler once; later calls change nothing. */
    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Comparing with this stops a second init from recording this handler as its own previous
        // one, which would make uncaughtException call itself without end.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.error(TAG, throwable, "uncaught exception in thread %s", thread.getName());
        // With no previous handler, the exception is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
