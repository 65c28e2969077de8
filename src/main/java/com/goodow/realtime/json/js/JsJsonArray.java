/*
 * Gives the JsonArray interface a browser-side form by viewing a native JavaScript array as a Java
 * object, with most element access done in native code. Typed getters and type queries go through
 * the private get0 lookup, and removeValue combines indexOf with remove.
 */
package com.goodow.realtime.json.js;

import com.goodow.realtime.json.JsonArray;
import com.goodow.realtime.json.JsonType;
import com.google.gwt.core.client.JavaScriptObject;

public final class JsJsonArray extends JsJsonElement implements JsonArray {
  private static final long serialVersionUID = -8395506929193541582L;

  /**
   * Makes an empty JavaScript array and views it as this type, so the result starts with length
   * zero.
   */
  public static JsonArray create() {
    return JavaScriptObject.createArray().cast();
  }

  /**
   * Types built on JavaScriptObject need a protected no-argument constructor and cannot be made
   * with new, so create is the way to get one.
   */
  protected JsJsonArray() {}

  @Override
  public native <T> void forEach(JsonArray.ListIterator<T> fn);

  @Override
  public native boolean getBoolean(int index);

  @Override
  public JsJsonElement get(int index) {
    return get0(index).cast();
  }

  @Override
  public JsJsonArray getArray(int index) {
    return (JsJsonArray) get(index);
  }

  @Override
  public native double getNumber(int index);

  @Override
  public JsJsonObject getObject(int index) {
    return (JsJsonObject) get(index);
  }

  @Override
  public native String getString(int index);

  @Override
  public JsonType getType(int index) {
    return get0(index).getType();
  }

  @Override
  public native int indexOf(Object j);

  @Override
  public native JsonArray insert(int index, Object j);

  @Override
  public native int length();

  @Override
  public native JsonArray push(double j);

  @Override
  public native JsonArray push(Object j);

  @Override
  public native JsonArray push(boolean j);

  @Override
  public native <T> T remove(int i);

  /**
   * Returns false without changing the array when indexOf gives -1; otherwise it removes the one
   * element at that index, so at most one element goes per call.
   */
  @Override
  public boolean removeValue(Object j) {
    int i = indexOf(j);
    if (i == -1) {
      return false;
    }
    remove(i);
    return true;
  }

  private native JsJsonValue get0(int index);
}
