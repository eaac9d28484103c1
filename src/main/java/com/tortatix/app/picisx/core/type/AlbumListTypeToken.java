/*
 * Gson type token for a list of Album, keeping the generic type.
 */
package com.tortatix.app.picisx.core.type;

import com.google.gson.reflect.TypeToken;
import com.tortatix.app.picisx.model.Album;

import java.util.List;

public class AlbumListTypeToken extends TypeToken<List<Album>> {
}
