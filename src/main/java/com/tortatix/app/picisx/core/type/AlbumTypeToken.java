/*
 * Gson type token for a single Album, usable where Gson wants a Type.
 */
package com.tortatix.app.picisx.core.type;

import com.google.gson.reflect.TypeToken;
import com.tortatix.app.picisx.model.Album;

public class AlbumTypeToken extends TypeToken<Album> {
}
