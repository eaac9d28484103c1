/*
 * Gson-parsed pair of counters, one read from msgs_num and one from replies_num.
 */
package com.tortatix.app.picisx.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageCount {

    @Expose
    @SerializedName("msgs_num")
    public int msgsNum;

    @Expose
    @SerializedName("replies_num")
    public int repliesNum;

}
