// Stand-in for the com.dalretix.realtime.json library's JsonType, written for this project: the
// kinds of JSON value.
package com.dalretix.realtime.json;

public enum JsonType {
    OBJECT, ARRAY, STRING, NUMBER, BOOLEAN, NULL
}
