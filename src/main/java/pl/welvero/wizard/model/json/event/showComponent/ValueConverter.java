/*
 * Converts one selectable value of a component to and from JSON: a value of any JSON type, a
 * description and an "extra" map of free-form entries. ComponentStateConverter calls it for each
 * object in a "values" array. On read, extra entries are copied key by key into the map the Value
 * already holds. On write, they go back out as a nested object, but only when the map is
 * non-empty.
 */
package pl.welvero.wizard.model.json.event.showComponent;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import java.util.Map;
import java.util.Set;

import pl.welvero.wizard.model.event.showComponent.Value;
import pl.welvero.wizard.model.json.Converter;

public class ValueConverter implements Converter<Value> {
    private static final String P_DESCRIPTION = "description";
    private static final String P_EXTRA = "extra";
    private static final String P_VALUE = "value";

    @Override
    public Value fromJson(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }
        JsonObject jsonObject = (JsonObject) jsonElement;
        final Value value = new Value();
        // Reading with get keeps whatever JSON type "value" holds: number, string, boolean or
        // object.
        value.setValue(jsonObject.get(P_VALUE));
        value.setDescription(jsonObject.getString(P_DESCRIPTION));
        // Presence is the only check before getObject, so the code relies on "extra" being a JSON
        // object whenever the key exists.
        if (jsonObject.has(P_EXTRA)) {
            JsonObject extra = jsonObject.getObject(P_EXTRA);
            extra.forEach(new JsonObject.MapIterator<Object>() {
                @Override
                public void call(String key, Object element) {
                    // Entries go into the map returned by getExtra, so that map must be non-null
                    // and writable when fromJson runs.
                    value.getExtra().put(key, element);
                }
            });
        }
        return value;
    }

    @Override
    public JsonElement toJson(Value value) {
        JsonObject jsonObject = Json.createObject();
        if (value != null) {
            jsonObject.set(P_VALUE, value.getValue());
            jsonObject.set(P_DESCRIPTION, value.getDescription());
            Map<String,Object> extra = value.getExtra();
            // A null or empty map writes no "extra" key, and fromJson then adds nothing to the
            // map.
            if (extra != null && !extra.isEmpty()) {
                JsonObject extraJson = Json.createObject();
                Set<Map.Entry<String, Object>> entries = extra.entrySet();
                for (Map.Entry<String, Object> entry : entries) {
                    extraJson.set(entry.getKey(), entry.getValue());
                }
                jsonObject.set(P_EXTRA, extraJson);
            }
        }
        return jsonObject;
    }
}
