/*
 * Converts a message payload, made of a state and a list of events, to and from a JSON object with
 * the keys state and events. The state goes through a StateConverter, and each event goes through
 * a MessageEventConverter, which dispatches on the event's type. Reading drops any event entry it
 * cannot turn into an event. Writing emits both keys for every non-null payload.
 */
package pl.welvero.wizard.model.json;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonArray;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.wizard.model.MessagePayload;
import pl.welvero.wizard.model.event.MessageEvent;
import pl.welvero.wizard.model.json.event.MessageEventConverter;

public class MessagePayloadConverter implements Converter<MessagePayload> {

  private static final String P_EVENTS = "events";

  private static final String P_STATE = "state";

  private StateConverter stateConverter = new StateConverter();

  private MessageEventConverter messageEventConverter = new MessageEventConverter();

  @Override
  public MessagePayload fromJson(JsonElement element) {
    if (element instanceof JsonObject) {
      JsonObject json = (JsonObject) element;
      MessagePayload message = new MessagePayload();

      // A missing or non-object state yields a null state, because StateConverter returns null for
      // anything that is not a JsonObject.
      message.setState(stateConverter.fromJson(json.getObject(P_STATE)));

      final List<MessageEvent<?>> eventList = new ArrayList<MessageEvent<?>>();
      JsonArray jsonEvents = json.getArray(P_EVENTS);
      if (jsonEvents != null) {
        jsonEvents.forEach(new JsonArray.ListIterator<Object>() {
          @Override
          public void call(int index, Object obj) {
            // Entries that are not JSON elements are skipped. Entries whose type has no registered
            // converter come back null and are skipped too, so [5, {type: "unknown"}] yields an
            // empty list.
            if (obj instanceof JsonElement) {
              MessageEvent<?> event = messageEventConverter.fromJson((JsonElement) obj);
              if (event != null) {
                eventList.add(event);
              }
            }
          }
        });
      }
      // The list is set even when the events key is absent, so readers get an empty list rather
      // than null.
      message.setEvents(eventList);

      return message;
    } else {
      return null;
    }
  }

  @Override
  public JsonElement toJson(MessagePayload element) {
    JsonObject json = Json.createObject();
    // A null payload serializes to an empty object with neither key.
    if (element != null) {
      json.set(P_STATE, stateConverter.toJson(element.getState()));
      JsonArray jsonEvents = Json.createArray();
      json.set(P_EVENTS, jsonEvents);

      if (element.getEvents() != null) {
        for (MessageEvent<?> event : element.getEvents()) {
          jsonEvents.push(messageEventConverter.toJson(event));
        }
      }
    }
    return json;
  }
}
