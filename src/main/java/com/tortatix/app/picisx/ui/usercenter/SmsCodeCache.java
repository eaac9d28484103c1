/*
 * Maps each phone string to its last send time in one process-wide instance. recordSend stamps the
 * time, getSendTime reads it with a one-minute-old default, and remove and clear drop entries. All
 * methods synchronize on the instance, so calls from different threads never see a half-changed
 * map.
 */
package com.tortatix.app.picisx.ui.usercenter;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * When an SMS code was last sent to each phone number, in System.nanoTime units, so the submit
 * screens can hold back a resend for a minute. Kept in memory for the process.
 */
public class SmsCodeCache {

    private static SmsCodeCache instance;

    /**
     * Keys match exact strings, so the same number written two ways counts as two phones.
     */
    private final Map<String, Long> sendTimes = new HashMap<>();

    private SmsCodeCache() {
    }

    public static synchronized SmsCodeCache getInstance(Context context) {
        if (instance == null) {
            instance = new SmsCodeCache();
        }
        return instance;
    }

    /**
     * Records that a code was sent to phone just now.
     */
    public synchronized void recordSend(String phone) {
        // nanoTime measures only elapsed time within this process, which suits a map that is never
        // persisted.
        sendTimes.put(phone, System.nanoTime());
    }

    /**
     * The time of the last send to phone; for a phone with none, a time a minute ago, so that a
     * resend is allowed at once.
     */
    public synchronized long getSendTime(String phone) {
        Long time = sendTimes.get(phone);
        // For an unknown phone, the current time minus a minute makes the elapsed time equal
        // exactly one minute.
        return time != null ? time : System.nanoTime() - TimeUnit.MINUTES.toNanos(1L);
    }

    /**
     * Removing a phone makes its next getSendTime fall back to the one-minute-old default.
     */
    public synchronized void remove(String phone) {
        sendTimes.remove(phone);
    }

    public synchronized void clear() {
        sendTimes.clear();
    }
}
