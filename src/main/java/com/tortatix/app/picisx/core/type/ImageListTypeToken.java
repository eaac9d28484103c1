/*
 * Gson type token for a list of Image, keeping the generic type.
 */
package com.tortatix.app.picisx.core.type;

import com.google.gson.reflect.TypeToken;
import com.tortatix.app.picisx.model.Image;

import java.util.List;

public class ImageListTypeToken extends TypeToken<List<Image>> {
}
