/*
 * Wraps an Action under the parameters key of an action event and hands the action itself to
 * ActionConverter. Reading does not check the type field and relies on MessageEventConverter's
 * dispatch.
 */
package pl.welvero.wizard.model.json.event.action;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.action.ActionEvent;
import pl.welvero.wizard.model.json.Converter;
import pl.welvero.wizard.model.json.event.MessageEventConverter;

public class ActionEventConverter implements Converter<ActionEvent> {

  private ActionConverter actionConverter = new ActionConverter();

  @Override
  public ActionEvent fromJson(JsonElement element) {
    if (element instanceof JsonObject) {
      JsonObject json = (JsonObject) element;
      ActionEvent messageEvent = new ActionEvent();
      // A missing or non-object parameters value gives an event with null parameters, because
      // ActionConverter returns null for anything that is not a JsonObject.
      messageEvent.setParameters(actionConverter.fromJson(json.getObject(MessageEventConverter.P_PARAMETERS)));
      return messageEvent;
    } else {
      return null;
    }
  }

  @Override
  public JsonElement toJson(ActionEvent element) {
    JsonObject json = Json.createObject();
    json.set(MessageEventConverter.P_TYPE, "action");

    if (element != null) {
      // Null parameters are written as an empty object, because ActionConverter.toJson returns one
      // for null.
      json.set(MessageEventConverter.P_PARAMETERS, actionConverter.toJson(element.getParameters()));
    }
    return json;
  }

}
