// Stand-in for the com.dalretix.realtime.json library's JsonElement, written for this project: only
// the members the app calls.
package com.dalretix.realtime.json;

/**
 * A JSON object or array.
 */
public interface JsonElement {

    String toJsonString();
}
