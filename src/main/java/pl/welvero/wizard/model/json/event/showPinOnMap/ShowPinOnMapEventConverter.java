/*
 * Converts a ShowPinOnMapEvent to and from a JSON object tagged with type "showPinOnMap". The
 * nested "parameters" object goes through a ShowPinOnMapEventParametersConverter, which the
 * constructor builds once and every call shares.
 */
package pl.welvero.wizard.model.json.event.showPinOnMap;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.showPinOnMap.ShowPinOnMapEvent;
import pl.welvero.wizard.model.json.Converter;

public class ShowPinOnMapEventConverter implements Converter<ShowPinOnMapEvent> {

  private ShowPinOnMapEventParametersConverter parametersConverter;

  public ShowPinOnMapEventConverter() {
    this.parametersConverter = new ShowPinOnMapEventParametersConverter();
  }

  @Override
  public ShowPinOnMapEvent fromJson(JsonElement json) {
    // A null or non-object input returns null, and the "type" tag is not checked when reading.
    if (json instanceof JsonObject) {
      JsonObject jsonObject = (JsonObject) json;
      ShowPinOnMapEvent event = new ShowPinOnMapEvent();
      event.setParameters(parametersConverter.fromJson(jsonObject.getObject("parameters")));
      return event;
    }
    return null;
  }

  @Override
  public JsonElement toJson(ShowPinOnMapEvent object) {
    JsonObject json = Json.createObject();
    json.set("type", "showPinOnMap");
    // A null event yields only {"type":"showPinOnMap"}, with no "parameters" key.
    if (object != null) {
      json.set("parameters", parametersConverter.toJson(object.getParameters()));
    }
    return json;
  }
}
