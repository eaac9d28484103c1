package com.tortatix.app.picisx.model;

/**
 * 新消息数量
 */
public class NewMessageCount {
    /**
     * Has no Expose or SerializedName, so it maps to a JSON key literally named num.
     */
    public int num;
}
