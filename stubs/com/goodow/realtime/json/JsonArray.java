// Stand-in for the com.goodow.realtime.json library's JsonArray, written for this project: only
// the members the app calls.
package com.goodow.realtime.json;

/**
 * A JSON array. Items are Java values as in JsonObject.
 */
public interface JsonArray extends JsonElement {

    interface ListIterator<T> {
        void call(int index, T value);
    }

    JsonArray push(Object value);

    /**
     * Calls fn for each item in order.
     */
    <T> void forEach(ListIterator<T> fn);
}
