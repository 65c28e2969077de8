// Stand-in for the com.goodow.realtime.json library's Json entry point, written for this project:
// only the members the app calls. Parsing and writing are handed on to org.json (part of Android).
package com.goodow.realtime.json;

import com.goodow.realtime.json.impl.JreJsonArray;
import com.goodow.realtime.json.impl.JreJsonObject;
import com.goodow.realtime.json.impl.JreJsonValue;

import org.json.JSONException;
import org.json.JSONTokener;

public class Json {

    public static JsonObject createObject() {
        return new JreJsonObject();
    }

    public static JsonArray createArray() {
        return new JreJsonArray();
    }

    /**
     * Gives a JsonObject, a JsonArray, a String, a Number, a Boolean or null, as the text holds.
     *
     * @throws IllegalArgumentException when the text is not JSON
     */
    @SuppressWarnings("unchecked")
    public static <T> T parse(String json) {
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();
            if (tokener.nextClean() != 0) {
                throw tokener.syntaxError("Unexpected text after the value");
            }
            return (T) JreJsonValue.fromOrgJson(value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
