// Stand-in for the com.goodow.realtime.json library's JreJsonObject, written for this project:
// only the members the app calls. Entries keep their insertion order.
package com.goodow.realtime.json.impl;

import com.goodow.realtime.json.JsonArray;
import com.goodow.realtime.json.JsonObject;
import com.goodow.realtime.json.JsonType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JreJsonObject implements JsonObject {

    private final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Object get(String key) {
        return map.get(key);
    }

    @Override
    public String getString(String key) {
        Object value = map.get(key);
        return value != null ? value.toString() : null;
    }

    @Override
    public double getNumber(String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
    }

    @Override
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(map.get(key));
    }

    @Override
    public JsonObject getObject(String key) {
        Object value = map.get(key);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    @Override
    public JsonArray getArray(String key) {
        Object value = map.get(key);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    @Override
    public JsonType getType(String key) {
        return map.containsKey(key) ? JreJsonValue.typeOf(map.get(key)) : null;
    }

    @Override
    public boolean has(String key) {
        return map.containsKey(key);
    }

    @Override
    public JsonObject set(String key, Object value) {
        map.put(key, JreJsonValue.fromJava(value));
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void forEach(MapIterator<T> fn) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            fn.call(entry.getKey(), (T) entry.getValue());
        }
    }

    @Override
    public String toJsonString() {
        return JreJsonValue.toJsonString(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    Set<Map.Entry<String, Object>> entries() {
        return map.entrySet();
    }
}
