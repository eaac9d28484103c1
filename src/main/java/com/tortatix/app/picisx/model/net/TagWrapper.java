package com.tortatix.app.picisx.model.net;

import com.google.gson.annotations.Expose;
import com.tortatix.app.picisx.model.AlbumTag;

import java.util.List;

/**
 * Wraps a list of tags with its count; also the shape stored in preferences and in the default
 * tag assets.
 */
public class TagWrapper {

    @Expose
    public int count;

    @Expose
    public List<AlbumTag> list;

    public TagWrapper(List<AlbumTag> list, int count) {
        this.list = list;
        this.count = count;
    }
}
