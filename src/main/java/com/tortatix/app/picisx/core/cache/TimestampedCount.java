/*
 * Holds a long timestamp and an int count; both carry Gson's @Expose, so they stay in the JSON
 * when Gson excludes fields without it.
 */
package com.tortatix.app.picisx.core.cache;

import com.google.gson.annotations.Expose;

public class TimestampedCount {

    @Expose
    public long timestamp;
    @Expose
    public int count;

    public TimestampedCount(long timestamp, int count) {
        this.timestamp = timestamp;
        this.count = count;
    }
}
