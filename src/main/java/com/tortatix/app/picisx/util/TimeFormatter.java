/*
 * Converts a local time in milliseconds to the server's clock and then to seconds, under three
 * method names that all give the same result.
 */
package com.tortatix.app.picisx.util;

/**
 * Local times in the form the server uses for timelines: server time in whole seconds.
 */
public class TimeFormatter {

    /** The server time, in seconds, at the given local time in milliseconds. */
    public static long format(long localTimeMillis) {
        // The shift to server time happens first, while the value is still in milliseconds.
        return TimeUtils.millisToSeconds(TimeUtils.toServerTime(localTimeMillis));
    }

    /** Same as {@link #format(long)}. */
    public static long formatTimeline(long localTimeMillis) {
        return format(localTimeMillis);
    }

    /** Same as {@link #format(long)}. */
    public static long toTimestamp(long localTimeMillis) {
        return format(localTimeMillis);
    }
}
