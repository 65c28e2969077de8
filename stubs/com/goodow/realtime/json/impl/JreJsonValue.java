// Part of the stand-in for the com.goodow.realtime.json library, written for this project: moves
// values between the JreJson* tree and org.json (part of Android), which reads and writes the text.
package com.goodow.realtime.json.impl;

import com.goodow.realtime.json.JsonArray;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;
import com.goodow.realtime.json.JsonType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.util.Iterator;
import java.util.Map;

public final class JreJsonValue {

    private JreJsonValue() {
    }

    /**
     * Turns a value that org.json parsed into the tree: objects and arrays become JreJsonObject and
     * JreJsonArray, JSON null becomes null, strings, numbers and booleans stay as they are.
     */
    public static Object fromOrgJson(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            JreJsonObject object = new JreJsonObject();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                object.set(key, fromOrgJson(json.opt(key)));
            }
            return object;
        } else if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            JreJsonArray array = new JreJsonArray();
            for (int i = 0; i < json.length(); i++) {
                array.push(fromOrgJson(json.opt(i)));
            }
            return array;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    /**
     * What set and push store: JSON values as they are, any other object as its text.
     */
    static Object fromJava(Object value) {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean || value instanceof JsonElement) {
            return value;
        }
        return String.valueOf(value);
    }

    static JsonType typeOf(Object value) {
        if (value == null) {
            return JsonType.NULL;
        } else if (value instanceof JsonObject) {
            return JsonType.OBJECT;
        } else if (value instanceof JsonArray) {
            return JsonType.ARRAY;
        } else if (value instanceof Number) {
            return JsonType.NUMBER;
        } else if (value instanceof Boolean) {
            return JsonType.BOOLEAN;
        }
        return JsonType.STRING;
    }

    static String toJsonString(JsonElement element) {
        JSONStringer out = new JSONStringer();
        try {
            write(out, element);
        } catch (JSONException e) {
            // org.json refuses NaN and infinite numbers.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return out.toString();
    }

    private static void write(JSONStringer out, Object value) throws JSONException {
        if (value instanceof JreJsonObject) {
            out.object();
            for (Map.Entry<String, Object> entry : ((JreJsonObject) value).entries()) {
                out.key(entry.getKey());
                write(out, entry.getValue());
            }
            out.endObject();
        } else if (value instanceof JreJsonArray) {
            out.array();
            for (Object item : ((JreJsonArray) value).items()) {
                write(out, item);
            }
            out.endArray();
        } else {
            out.value(value);
        }
    }
}
