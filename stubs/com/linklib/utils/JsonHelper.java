/*
 * Stand-in for the vendor SDK's (com.linklib, not served) JSON helper, handing on to Gson: the
 * lookups answer null where the text or member is missing or of another kind.
 */
package com.linklib.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public final class JsonHelper {

    private JsonHelper() {
    }

    public static JsonObject getAsObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String getAsString(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
