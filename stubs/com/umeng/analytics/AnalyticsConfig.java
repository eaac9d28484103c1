// Stand-in for Umeng analytics' AnalyticsConfig (vendor SDK, not served): takes the channel name, which nothing reports.
package com.umeng.analytics;

public class AnalyticsConfig {
    /**
     * Umeng's SDK sends this channel with its statistics.
     */
    public static void setChannel(String name) {
    }
}
