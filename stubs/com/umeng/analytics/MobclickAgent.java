// Stand-in for Umeng analytics' MobclickAgent (vendor SDK, not served): sessions and events go to the log when debug mode is on; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean debug;

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    public static void onResume(Context context) {
        log("session start " + context.getClass().getSimpleName() + " channel " + AnalyticsConfig.getChannel());
    }

    public static void onPause(Context context) {
        log("session end " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("event " + eventId + " = " + label);
    }

    public static void updateOnlineConfig(Context context) {
        log("online config kept local");
    }

    public static void flush(Context context) {
        log("flush");
    }

    private static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
