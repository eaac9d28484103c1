// Stand-in for Umeng analytics' AnalyticsConfig (vendor SDK, not served): holds the channel name that the sessions report.
package com.umeng.analytics;

public class AnalyticsConfig {
    private static String channel;

    public static void setChannel(String name) {
        channel = name;
    }

    static String getChannel() {
        return channel;
    }
}
