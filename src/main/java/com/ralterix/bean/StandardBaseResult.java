/*
 * Generic envelope that Gson fills from the keys named in @SerializedName, with T as the type of
 * the result object. Only code has a setter, so a caller can record its own failure code over the
 * -1 default.
 */
package com.ralterix.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the upgrade api: {"code":0,"message":"...","result":{...}}. code 0 is success, 5 asks for a new
 * check signed with result.valid_time. A result that was never filled (no or unreadable answer) keeps -1.
 */
public class StandardBaseResult<T> {
    @Expose
    @SerializedName("code")
    private int code = -1;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("result")
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
