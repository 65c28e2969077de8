/*
 * Converts an action to and from the JSON object used as an action event's parameters. An action
 * has an action id, an optional component id and a map of form field values.
 */
package pl.welvero.wizard.model.json.event.action;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import pl.welvero.wizard.model.event.action.Action;
import pl.welvero.wizard.model.json.Converter;

public class ActionConverter implements Converter<Action> {

  private static final String P_ACTION_ID = "actionId";

  private static final String P_COMPONENT_ID = "componentId";

  private static final String P_FORM_DATA = "formData";

  @Override
  public Action fromJson(JsonElement element) {
    if (element instanceof JsonObject) {
      JsonObject json = (JsonObject) element;

      Action action = new Action();
      action.setActionId(json.getString(P_ACTION_ID));
      action.setComponentId(json.getString(P_COMPONENT_ID));
      // Without a formData object, the action's form data is left unset rather than set to an
      // empty map.
      final JsonObject formDataJson = json.getObject(P_FORM_DATA);
      if (formDataJson != null) {
        final Map<String, Object> formData = new HashMap<String, Object>();
        formDataJson.forEach(new JsonObject.MapIterator<Object>() {
          @Override
          public void call(String key, Object value) {
            formData.put(key, value);
          }
        });
        action.setFormData(formData);
      }
      return action;
    } else {
      return null;
    }
  }

  @Override
  public JsonElement toJson(Action element) {
    JsonObject json = Json.createObject();
    if (element != null) {
      // actionId is written even when it is null, while componentId and formData are left out when
      // absent.
      json.set(P_ACTION_ID, element.getActionId());
      if (element.getComponentId() != null) {
        json.set(P_COMPONENT_ID, element.getComponentId());
      }

      // An empty map is treated like null. A formData of {} is written as no formData key at all,
      // and on reading it comes back unset rather than as an empty map.
      if (element.getFormData() != null && !element.getFormData().isEmpty()) {
        JsonObject formData = Json.createObject();
        for (Map.Entry<String, Object> entry : element.getFormData().entrySet()) {
          formData.set(entry.getKey(), entry.getValue());
        }
        json.set(P_FORM_DATA, formData);
      }
    }
    return json;
  }

}
