/*
 * Gson envelope for a page of reply notices: a count plus the parsed list.
 */
package com.tortatix.app.picisx.model.net;

import com.google.gson.annotations.Expose;
import com.tortatix.app.picisx.model.ApplyMessage;

import java.util.List;

public class ApplyMessageWrap {

    @Expose
    public int count;

    @Expose
    public List<ApplyMessage> list;
}
