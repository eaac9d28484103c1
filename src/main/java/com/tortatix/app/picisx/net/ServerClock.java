/*
 * Holds one process-wide offset that any class can read or write; volatile, so a write on one
 * thread shows on the others.
 */
package com.tortatix.app.picisx.net;

/**
 * Holds the server clock offset (server minus local, in milliseconds) that ApiClient takes from
 * each answer's time.
 */
public class ServerClock {

    public static volatile long serverTimeOffset;
}
