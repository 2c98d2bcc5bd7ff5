// Stand-in for the IM SDK (com.im.imsdk): a thin wrapper over one shared Gson.
package com.im.imsdk.gson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.List;

public final class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {}

    public static <T> T jsonToBean(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /** A JSON array of type's objects. */
    public static <T> List<T> jsonToList(String json, Class<T> type) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
