package com.tortatix.app.picisx.net;

/**
 * The envelope of every API answer: code 0 means success and data holds the result; any other
 * code is a failure that msg explains. time is the server clock in epoch milliseconds.
 */
public class ApiResult<T> {

    public int code;

    public String msg;

    public long time;

    public T data;
}
