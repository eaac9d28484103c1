package com.tortatix.app.picisx.model.net;

import com.google.gson.annotations.Expose;
import com.tortatix.app.picisx.model.Message;

import java.util.List;

/**
 * Wraps a server page of reply messages.
 */
public class MessageWrap {

    @Expose
    public List<Message> list;
}
