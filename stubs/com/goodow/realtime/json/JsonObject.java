// Stand-in for the com.goodow.realtime.json library's JsonObject, written for this project: only
// the members the app calls.
package com.goodow.realtime.json;

/**
 * A JSON object. Values are Java values: String, Number, Boolean, null, or a nested JsonObject or
 * JsonArray.
 */
public interface JsonObject extends JsonElement {

    interface MapIterator<T> {
        void call(String key, T value);
    }

    /**
     * The raw value, or null when the key is missing.
     */
    Object get(String key);

    /**
     * Null for a missing key or a JSON null; other values are given as text.
     */
    String getString(String key);

    /**
     * NaN when the value is not a number.
     */
    double getNumber(String key);

    /**
     * False when the value is not a boolean.
     */
    boolean getBoolean(String key);

    /**
     * Null when the value is not an object.
     */
    JsonObject getObject(String key);

    /**
     * Null when the value is not an array.
     */
    JsonArray getArray(String key);

    /**
     * Null when the key is missing.
     */
    JsonType getType(String key);

    boolean has(String key);

    /**
     * Keeps the key also for a null value, which is written as JSON null.
     */
    JsonObject set(String key, Object value);

    /**
     * Calls fn for each entry in insertion order.
     */
    <T> void forEach(MapIterator<T> fn);
}
