// Stand-in for the IM SDK (com.im.imsdk): turns a push payload (a JSON text, or the extras of the
// launching intent) into a PushBean with Gson; null when there is no usable payload.
package com.im.imsdk.push;

import android.os.Bundle;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public final class PushMessageParser {
    private static final Gson GSON = new Gson();

    private PushMessageParser() {}

    public static PushBean parse(String raw) {
        if (raw == null || raw.trim().isEmpty()) return null;
        try {
            return GSON.fromJson(raw, PushBean.class);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static PushBean parse(Bundle extras) {
        if (extras == null || extras.isEmpty()) return null;
        JsonObject json = new JsonObject();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) json.addProperty(key, value.toString());
        }
        return parse(json.toString());
    }
}
