package com.tortatix.app.picisx.core.type;

import com.google.gson.b.a;
import com.tortatix.app.picisx.model.Album;

/**
 * Fixing Album in the declaration keeps the type argument readable at runtime.
 */
public class AlbumTypeToken extends a<Album> {
}
