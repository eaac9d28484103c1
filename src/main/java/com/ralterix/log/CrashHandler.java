/*
 * Process-wide singleton that chains into the thread default uncaught-exception handler. init
 * saves whatever handler was installed and puts itself in its place; uncaughtException logs and
 * then forwards to that saved handler.
 */
package com.ralterix.log;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception under the library's tag, then hands it on to the handler that was in place.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private boolean mInstalled;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /** Installs this handler once; later calls change nothing. */
    public void init(Context context) {
        if (!mInstalled) {
            mInstalled = true;
            // Must be read before the set below, or the saved handler would be this instance and
            // forwarding would call itself.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("UpgradeHelper", "uncaught exception in " + thread.getName(), ex);
        // Null when no default handler existed at init; then the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
