package com.tortatix.app.picisx.model.net;

import com.google.gson.annotations.Expose;
import com.tortatix.app.picisx.model.Album;

import java.util.List;

/**
 * Wraps a server page of albums: a count plus a list.
 */
public class AlbumWrap {

    @Expose
    public int count;

    @Expose
    public List<Album> list;
}
