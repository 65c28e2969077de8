/*
 * Converts a ShowOnMapEvent to and from a JSON object tagged with type "showOnMap". The nested
 * "parameters" object is handed to a ShowOnMapEventParametersConverter, which the constructor
 * creates once and every call reuses.
 */
package pl.welvero.wizard.model.json.event.showOnMap;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.showOnMap.ShowOnMapEvent;
import pl.welvero.wizard.model.json.Converter;

public class ShowOnMapEventConverter implements Converter<ShowOnMapEvent> {
  private ShowOnMapEventParametersConverter parametersConverter;

  public ShowOnMapEventConverter() {
    this.parametersConverter = new ShowOnMapEventParametersConverter();
  }

  @Override
  public ShowOnMapEvent fromJson(JsonElement json) {
    // Anything other than a JSON object, including null, yields null. The "type" key is never read
    // here.
    if (json instanceof JsonObject) {
      JsonObject jsonObject = (JsonObject) json;
      ShowOnMapEvent event = new ShowOnMapEvent();
      event.setParameters(parametersConverter.fromJson(jsonObject.getObject("parameters")));
      return event;
    }
    return null;
  }

  @Override
  public JsonElement toJson(ShowOnMapEvent object) {
    JsonObject json = Json.createObject();
    json.set("type", "showOnMap");
    // A null event still produces the type tag but no "parameters" key, giving
    // {"type":"showOnMap"}.
    if (object != null) {
      json.set("parameters", parametersConverter.toJson(object.getParameters()));
    }
    return json;
  }
}
