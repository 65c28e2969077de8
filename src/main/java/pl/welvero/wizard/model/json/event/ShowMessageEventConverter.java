/*
 * Converts the showMessage event, whose parameters are a component. The component JSON from
 * ComponentConverter is wrapped under the parameters key. Reading ignores the type field, which
 * MessageEventConverter has already matched.
 */
package pl.welvero.wizard.model.json.event;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.ShowMessageEvent;
import pl.welvero.wizard.model.json.Converter;
import pl.welvero.wizard.model.json.event.showComponent.ComponentConverter;

public class ShowMessageEventConverter implements Converter<ShowMessageEvent> {

  private ComponentConverter componentConverter = new ComponentConverter();

  @Override
  public ShowMessageEvent fromJson(JsonElement element) {
    if (element instanceof JsonObject) {
      JsonObject json = (JsonObject) element;
      ShowMessageEvent messageEvent = new ShowMessageEvent();
      messageEvent.setParameters(componentConverter.fromJson(json.getObject(MessageEventConverter.P_PARAMETERS)));
      return messageEvent;
    } else {
      return null;
    }
  }

  @Override
  public JsonElement toJson(ShowMessageEvent element) {
    JsonObject json = Json.createObject();
    // This literal must match the key this converter is registered under in MessageEventConverter,
    // or written events would not be read back.
    json.set(MessageEventConverter.P_TYPE, "showMessage");

    // A null event still yields an object with the type but no parameters key.
    if (element != null) {
      json.set(MessageEventConverter.P_PARAMETERS, componentConverter.toJson(element.getParameters()));
    }
    return json;
  }
}
