/*
 * Converts pin parameters between the model object and a flat JSON object with four string keys:
 * latitude, longitude, spatial reference and info. toJson writes each of these keys, even when a
 * value is missing, and fromJson reads each one back by the same key constants.
 */
package pl.welvero.wizard.model.json.event.showPinOnMap;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.showPinOnMap.ShowPinOnMapEventParameters;
import pl.welvero.wizard.model.json.Converter;

public class ShowPinOnMapEventParametersConverter implements Converter<ShowPinOnMapEventParameters> {

  private static final String P_LATITUDE = "latitude";
  private static final String P_LONGITUDE = "longitude";
  /**
   * The key is all lowercase, "spatialreference", and is used this way for both reading and
   * writing.
   */
  private static final String P_SPATIAL_REF = "spatialreference";
  private static final String P_INFO = "info";

  @Override
  public ShowPinOnMapEventParameters fromJson(JsonElement json) {
    // A null or non-object element returns null rather than empty parameters.
    if (json instanceof JsonObject) {
      JsonObject jsonObject = (JsonObject) json;
      ShowPinOnMapEventParameters params = new ShowPinOnMapEventParameters();
      // All four values are read as strings, so the coordinates travel as text rather than JSON
      // numbers. Lookups go by key, so the read order differs from the write order without effect.
      params.setLongitude(jsonObject.getString(P_LONGITUDE));
      params.setLatitude(jsonObject.getString(P_LATITUDE));
      params.setSpatialreference(jsonObject.getString(P_SPATIAL_REF));
      params.setInfo(jsonObject.getString(P_INFO));
      return params;
    }
    return null;
  }

  @Override
  public JsonElement toJson(ShowPinOnMapEventParameters object) {
    // Null parameters serialize as an empty object {}, so the event's "parameters" value is never
    // null.
    if (object == null) {
      return Json.createObject();
    } else {
      JsonObject json = Json.createObject();
      json.set(P_LATITUDE, object.getLatitude());
      json.set(P_LONGITUDE, object.getLongitude());
      json.set(P_SPATIAL_REF, object.getSpatialreference());
      json.set(P_INFO, object.getInfo());
      return json;
    }
  }
}
