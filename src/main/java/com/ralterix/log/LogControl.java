/*
 * Static gate over android.util.Log: i, d and e print only after setLOG(true), and one flag is
 * shared by every caller in the process.
 */
package com.ralterix.log;

import android.util.Log;

/**
 * Log switch of the upgrade library; UpgradeHelper.setDebugMode turns it on or off.
 */
public class LogControl {
    private static boolean LOG = false;

    public static void setLOG(boolean isLog) {
        LOG = isLog;
    }

    public static void i(String tag, String msg) {
        if (LOG) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (LOG) Log.e(tag, msg);
    }
}
