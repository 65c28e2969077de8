/*
 * Converts a chain of State objects to and from JSON objects with an id, a flat data map and an
 * optional nested state under the same three keys. Both directions recurse on the nested state, so
 * each level of the chain becomes one level of nested objects. Reading builds ObjectStateInfo
 * instances whatever State implementation was written.
 */
package pl.welvero.wizard.model.json;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import pl.welvero.wizard.model.ObjectStateInfo;
import pl.welvero.wizard.model.State;

public class StateConverter implements Converter<State> {

  public static final String P_DATA = "data";

  public static final String P_ID = "id";

  public static final String P_STATE = "state";

  @Override
  public State fromJson(JsonElement element) {
    if (element instanceof JsonObject) {
      JsonObject json = (JsonObject) element;
      ObjectStateInfo state = new ObjectStateInfo();
      state.setId(json.getString(P_ID));

      // The data map is attached before it is filled and is always present. It is empty when the
      // data key is missing, and values are stored as the JSON library hands them out.
      final Map<String, Object> data = new HashMap<String, Object>();
      state.setData(data);

      JsonObject jsonData = json.getObject(P_DATA);
      if (jsonData != null) {
        jsonData.forEach(new JsonObject.MapIterator<Object>() {
          @Override
          public void call(String key, Object value) {
            data.put(key, value);
          }
        });
      }

      JsonObject jsonState = json.getObject(P_STATE);
      if (jsonState != null) {
        // Recursion ends at the first level that has no state object.
        State nestedState = fromJson(jsonState);
        state.setState(nestedState);
      }

      return state;
    } else {
      return null;
    }
  }

  @Override
  public JsonElement toJson(State element) {
    JsonObject state = Json.createObject();
    if (element != null) {
      state.set(P_ID, element.getId());

      JsonObject data = Json.createObject();
      if (element.getData() != null) {
        for (Map.Entry<String, Object> entry : element.getData().entrySet()) {
          data.set(entry.getKey(), entry.getValue());
        }
      }
      state.set(P_DATA, data);

      if (element.getState() != null) {
        JsonElement nestedState = toJson(element.getState());
        state.set(P_STATE, nestedState);
      } else {
        // The state key is written as an explicit null when there is no nested state, so the
        // innermost object of a two-level chain carries state: null.
        state.set(P_STATE, null);
      }
    }

    return state;
  }
}
