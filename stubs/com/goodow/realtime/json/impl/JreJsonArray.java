// Stand-in for the com.goodow.realtime.json library's JreJsonArray, written for this project:
// only the members the app calls.
package com.goodow.realtime.json.impl;

import com.goodow.realtime.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

public class JreJsonArray implements JsonArray {

    private final List<Object> list = new ArrayList<>();

    @Override
    public JsonArray push(Object value) {
        list.add(JreJsonValue.fromJava(value));
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void forEach(ListIterator<T> fn) {
        for (int i = 0; i < list.size(); i++) {
            fn.call(i, (T) list.get(i));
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

    List<Object> items() {
        return list;
    }
}
