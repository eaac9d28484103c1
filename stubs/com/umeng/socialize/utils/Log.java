// Stand-in for Umeng social SDK 4.x's log switch (vendor SDK, not served): LOG turns the stand-ins' debug lines on or off.
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = true;

    public static void d(String tag, String message) {
        if (LOG) {
            android.util.Log.d(tag, message);
        }
    }
}
