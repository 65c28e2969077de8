/*
 * Converts show-on-map event parameters between the model object and a flat JSON object with the
 * keys "layerId" and "objectId". Reading and writing use the same two key constants, so whatever
 * toJson writes, fromJson can read back.
 */
package pl.welvero.wizard.model.json.event.showOnMap;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.showOnMap.ShowOnMapEventParameters;
import pl.welvero.wizard.model.json.Converter;

public class ShowOnMapEventParametersConverter implements Converter<ShowOnMapEventParameters> {

  private static final String P_LAYER_ID = "layerId";
  private static final String P_OBJECT_ID = "objectId";

  @Override
  public ShowOnMapEventParameters fromJson(JsonElement json) {
    // A null or non-object element returns null rather than empty parameters.
    if (json instanceof JsonObject) {
      JsonObject jsonObject = (JsonObject) json;
      ShowOnMapEventParameters params = new ShowOnMapEventParameters();
      params.setLayerId(jsonObject.getString(P_LAYER_ID));
      // objectId is taken as a raw JsonElement, not a string, so a number or nested structure
      // passes through without any string conversion.
      params.setObjectId(jsonObject.get(P_OBJECT_ID));
      return params;
    }
    return null;
  }

  @Override
  public JsonElement toJson(ShowOnMapEventParameters object) {
    // Null parameters become an empty object {} rather than null, so this method never returns
    // null.
    if (object == null) {
      return Json.createObject();
    } else {
      JsonObject json = Json.createObject();
      json.set(P_LAYER_ID, object.getLayerId());
      json.set(P_OBJECT_ID, object.getObjectId());
      return json;
    }
  }
}
