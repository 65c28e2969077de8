package pl.welvero.wizard.model.json;

import com.goodow.realtime.json.JsonElement;

/**
 * Konwerter obiektu z JSON i do JSON.
 */
public interface Converter<T> {

  /**
   * The implementations here return null when the element is not a JsonObject.
   */
  T fromJson(JsonElement element);

  JsonElement toJson(T message);
}
