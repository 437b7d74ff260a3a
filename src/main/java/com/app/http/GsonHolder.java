/*
 * Process-wide Gson instance. init() replaces it with one built from a configured builder;
 * otherwise getGson() creates one on first use with a yyyy-MM-dd date format.
 */
package com.app.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {

    private static Gson gson;

    static void init(GsonBuilder gsonBuilder) {
        gson = gsonBuilder.create();
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        }
        return gson;
    }

}
