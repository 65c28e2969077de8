// Stand-in for the com.goodow.realtime.json library's JsonType, written for this project: the
// kinds of JSON value.
package com.goodow.realtime.json;

public enum JsonType {
    OBJECT, ARRAY, STRING, NUMBER, BOOLEAN, NULL
}
