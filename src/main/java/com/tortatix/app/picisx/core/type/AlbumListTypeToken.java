package com.tortatix.app.picisx.core.type;

import com.google.gson.b.a;
import com.tortatix.app.picisx.model.Album;

import java.util.List;

/**
 * Fixing List<Album> in the declaration keeps the type argument readable after erasure.
 */
public class AlbumListTypeToken extends a<List<Album>> {
}
