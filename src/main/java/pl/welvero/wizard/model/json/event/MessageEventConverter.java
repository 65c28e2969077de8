/*
 * Dispatches event conversion by type string to one converter per known event kind, so callers
 * such as MessagePayloadConverter handle every event through a single object. The registry is
 * filled once in the constructor. Reading looks up the JSON type field, and writing looks up the
 * event's getType(). Unknown types are dropped when reading and reduced to a bare type field when
 * writing.
 */
package pl.welvero.wizard.model.json.event;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import pl.welvero.wizard.model.event.CloseWizardEvent;
import pl.welvero.wizard.model.event.MessageEvent;
import pl.welvero.wizard.model.event.showComponent.ShowComponentEvent;
import pl.welvero.wizard.model.event.showOnMap.ShowOnMapEvent;
import pl.welvero.wizard.model.event.showPinOnMap.ShowPinOnMapEvent;
import pl.welvero.wizard.model.json.Converter;
import pl.welvero.wizard.model.json.event.action.ActionEventConverter;
import pl.welvero.wizard.model.json.event.addLayer.AddLayerToMapEventConverter;
import pl.welvero.wizard.model.json.event.showComponent.ShowComponentEventConverter;
import pl.welvero.wizard.model.json.event.showOnMap.ShowOnMapEventConverter;
import pl.welvero.wizard.model.json.event.showPinOnMap.ShowPinOnMapEventConverter;

public class MessageEventConverter implements Converter<MessageEvent> {

  public static final String P_PARAMETERS = "parameters";

  public static final String P_TYPE = "type";

  private Map<String, Converter<? extends MessageEvent<?>>> eventConerters;

  /**
   * Each key must equal the type string its converter writes, or a written event would not be
   * found again on reading. The types action, addLayerToMap and showMessage are registered by
   * literal rather than by a TYPE constant.
   */
  public MessageEventConverter() {
    this.eventConerters = new HashMap<String, Converter<? extends MessageEvent<?>>>();
    this.eventConerters.put("action", new ActionEventConverter());
    this.eventConerters.put(ShowComponentEvent.TYPE, new ShowComponentEventConverter());
    this.eventConerters.put("addLayerToMap", new AddLayerToMapEventConverter());
    this.eventConerters.put(CloseWizardEvent.TYPE, new CloseWizardEventConverter());
    this.eventConerters.put("showMessage", new ShowMessageEventConverter());
    this.eventConerters.put(ShowOnMapEvent.TYPE, new ShowOnMapEventConverter());
    this.eventConerters.put(ShowPinOnMapEvent.TYPE, new ShowPinOnMapEventConverter());
  }

  @Override
  public MessageEvent fromJson(JsonElement element) {
    if (element instanceof JsonObject) {
      JsonObject json = (JsonObject) element;
      String type = json.getString(P_TYPE);
      if (type != null) {
        // An object without a type, or with a type not in the registry, returns null, which
        // MessagePayloadConverter treats as an event to skip.
        Converter<? extends MessageEvent<?>> converter = eventConerters.get(type);
        if (converter != null) {
          return converter.fromJson(element);
        }
      }
    }
    return null;
  }

  @Override
  public JsonElement toJson(MessageEvent element) {
    // A null event becomes an empty object with no type, which fromJson later reads back as null.
    if (element == null) {
      return Json.createObject();
    } else {
      // The raw converter lets any event be passed in. The event's class must match what the
      // converter for its type expects, or the typed converter's cast throws a ClassCastException.
      Converter converter = eventConerters.get(element.getType());
      if (converter != null) {
        return converter.toJson(element);
      } else {
        // Events of unregistered types keep only their type, and any parameters are lost.
        JsonObject json = Json.createObject();
        json.set(P_TYPE, element.getType());
        return json;
      }
    }
  }
}
