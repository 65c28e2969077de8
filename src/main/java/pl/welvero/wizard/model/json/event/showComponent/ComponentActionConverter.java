/*
 * Converts a component action, made of an action id and a type string, to and from a two-key JSON
 * object. ComponentStateConverter uses it for each entry of its "actions" array. A non-object
 * entry reads as null, which that caller drops.
 */
package pl.welvero.wizard.model.json.event.showComponent;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.showComponent.ComponentAction;
import pl.welvero.wizard.model.json.Converter;

public class ComponentActionConverter implements Converter<ComponentAction> {
    private static final String P_ACTION_ID = "actionId";
    private static final String P_TYPE = "type";

    @Override
    public ComponentAction fromJson(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }
        
        JsonObject jsonObject = (JsonObject) jsonElement;
        ComponentAction componentAction = new ComponentAction();
        componentAction.setActionId(jsonObject.getString(P_ACTION_ID));
        componentAction.setType(jsonObject.getString(P_TYPE));
        return componentAction;
    }

    @Override
    public JsonElement toJson(ComponentAction componentAction) {
        // The object is created before the null check, so a null action still writes as an
        // element, an empty object, rather than null.
        JsonObject jsonObject = Json.createObject();
        if (componentAction != null) {
            jsonObject.set(P_ACTION_ID, componentAction.getActionId());
            jsonObject.set(P_TYPE, componentAction.getType());
        }
        return jsonObject;
    }

}
