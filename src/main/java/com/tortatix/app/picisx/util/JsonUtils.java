/*
 * Wraps Gson conversion between JSON text and objects of a given Type in two modes. fromJson and
 * toJson only handle fields marked with @Expose, while the AllFields variants handle every field.
 * Every call builds a new Gson instance, and any parsing or serialization exception is printed and
 * turned into a null result.
 */
package com.tortatix.app.picisx.util;

import com.syvetro.util.StringUtils;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtils {

    public static <T> T fromJson(String json, Type typeOfT) {
        // Input that StringUtils.isEmpty reports as empty returns null without reaching Gson.
        if (!StringUtils.isEmpty(json)) {
            try {
                return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, typeOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static <T> T fromJsonAllFields(String json, Type typeOfT) {
        T result = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                result = new GsonBuilder().create().fromJson(json, typeOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static <T> String toJson(T obj, Type typeOfT) {
        String string = null;
        // A null object gives a null string, not the JSON text "null".
        if (obj != null) {
            try {
                string = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(obj, typeOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return string;
    }

    public static <T> String toJsonAllFields(T obj, Type typeOfT) {
        String string = null;
        if (obj != null) {
            try {
                string = new GsonBuilder().create().toJson(obj, typeOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return string;
    }

}
