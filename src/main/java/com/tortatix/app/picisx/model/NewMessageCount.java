package com.tortatix.app.picisx.model;

import com.google.gson.annotations.Expose;

/**
 * 新消息数量
 */
public class NewMessageCount {
    /**
     * Has no SerializedName, so it maps to a JSON key literally named num.
     */
    @Expose
    public int num;
}
