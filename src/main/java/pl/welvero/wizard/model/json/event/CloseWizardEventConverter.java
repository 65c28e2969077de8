/*
 * Maps the close-wizard event, which has no parameters, to and from JSON. Reading accepts any JSON
 * object and ignores its contents. Writing emits only the type field, even for a null event.
 */
package pl.welvero.wizard.model.json.event;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.CloseWizardEvent;
import pl.welvero.wizard.model.json.Converter;

public class CloseWizardEventConverter implements Converter<CloseWizardEvent> {

  @Override
  public CloseWizardEvent fromJson(JsonElement element) {
    if (element instanceof JsonObject) {
      return new CloseWizardEvent();
    } else {
      return null;
    }
  }

  @Override
  public JsonElement toJson(CloseWizardEvent element) {
    JsonObject json = Json.createObject();
    json.set(MessageEventConverter.P_TYPE, CloseWizardEvent.TYPE);
    return json;
  }
}
