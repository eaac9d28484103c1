/*
 * Turns a JSON string into an object of the TypeToken's type, with Gson mapping only fields marked
 * with @Expose.
 */
package com.ralterix.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;

public class JsonHelper {
    public static <T> T getResultBean(String response, TypeToken<T> responseType) throws JSONException {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.fromJson(response, responseType.getType());
    }
}
