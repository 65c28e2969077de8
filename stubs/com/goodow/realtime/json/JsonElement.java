// Stand-in for the com.goodow.realtime.json library's JsonElement, written for this project: only
// the members the app calls.
package com.goodow.realtime.json;

/**
 * A JSON object or array.
 */
public interface JsonElement {

    String toJsonString();
}
