/*
 * Converts between JSON and objects with a Gson restricted to @Expose fields, building a new Gson
 * on each call.
 */
package com.tortatix.sdk.core.net;

import com.google.gson.GsonBuilder;

public final class JsonUtils {
    public static <T> T fromJson(String json, Class<T> clazz) {
        T result = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, clazz);
        // Gson returns null for null or empty input. A fresh instance from the no-argument
        // constructor replaces that null, and if the constructor cannot be used, null is returned.
        if (result == null) {
            try {
                result = clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static <T> String toJson(Object object, Class<T> clazz) {
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(object, clazz);
        if (json == null) {
            json = "";
        }
        return json;
    }
}
