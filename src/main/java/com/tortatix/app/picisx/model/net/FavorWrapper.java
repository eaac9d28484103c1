package com.tortatix.app.picisx.model.net;

import com.google.gson.annotations.Expose;
import com.tortatix.app.picisx.model.Album;

/**
 * The answer to adding a favorite: the album as the server now has it.
 */
public class FavorWrapper {

    @Expose
    public Album gallery;
}
