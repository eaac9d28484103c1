/*
 * Converts local clock readings to server time using the offset held in ServerClock, and renders a
 * server-time count of seconds as relative Chinese text.
 */
package com.tortatix.app.picisx.util;

import com.tortatix.app.picisx.net.ServerClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * Adds ServerClock's offset in milliseconds to local time.
     */
    public static long toServerTime(long localTimeMillis) {
        return ServerClock.serverTimeOffset + localTimeMillis;
    }

    public static long getServerTimeSeconds() {
        return millisToSeconds(toServerTime(System.currentTimeMillis()));
    }

    public static long millisToSeconds(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    /**
     * Takes seconds, not milliseconds. Differences under 60 seconds, including future times, give
     * "刚刚". A difference of 3700 seconds is 61 minutes, fails the minute check and yields "1小时前".
     * From 86400 seconds on, the date is printed in the default time zone.
     */
    public static String formatTimeAgo(long time) {
        long now = TimeUnit.MILLISECONDS.toSeconds(toServerTime(System.currentTimeMillis()));
        long diff = now - time;

        if (TimeUnit.SECONDS.toMinutes(diff) < 1) {
            return "刚刚";
        } else if (TimeUnit.SECONDS.toMinutes(diff) < 60) {
            return TimeUnit.SECONDS.toMinutes(diff) + "分钟前";
        } else if (TimeUnit.SECONDS.toHours(diff) < 24) {
            return TimeUnit.SECONDS.toHours(diff) + "小时前";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(new Date(TimeUnit.SECONDS.toMillis(time)));
        }
    }

}
