/*
 * Gson envelope pairing a count with a parsed list of system notices.
 */
package com.tortatix.app.picisx.model.net;

import com.google.gson.annotations.Expose;
import com.tortatix.app.picisx.model.SystemMessage;

import java.util.List;

public class SystemMessageWrap {

    @Expose
    public int count;

    @Expose
    public List<SystemMessage> list;
}
