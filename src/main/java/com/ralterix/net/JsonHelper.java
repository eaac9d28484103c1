package com.ralterix.net;

import com.google.gson.f;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;

public class JsonHelper {
    /**
     * The token's type keeps generic parameters, such as a list's element type.
     */
    public static <T> T getResultBean(String response, TypeToken<T> responseType) throws JSONException {
        f gson = new f().b().i();
        return gson.a(response, responseType.getType());
    }
}
