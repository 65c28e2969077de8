/*
 * Converts a component to and from JSON: a type, an optional id, an optional returns string and a
 * nested component state. The state goes to ComponentStateConverter, whose "components" array
 * calls back into this class for each child. Together the two classes handle component trees of
 * any depth. On write, id and returns are left out when null, while type and componentState are
 * always written for a non-null component.
 */
package pl.welvero.wizard.model.json.event.showComponent;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.json.Converter;

public class ComponentConverter implements Converter<Component> {
    private static final String P_COMPONENT_ID = "componentId";
    private static final String P_COMPONENT_STATE = "componentState";
    private static final String P_RETURNS = "returns";
    private static final String P_TYPE = "type";

    /**
     * This converter is created eagerly, while ComponentStateConverter creates its
     * ComponentConverter only on first use; this is what keeps construction from recursing without
     * end.
     */
    private ComponentStateConverter componentStateConverter = new ComponentStateConverter();

    @Override
    public Component fromJson(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }

        JsonObject jsonObject = (JsonObject) jsonElement;
        
        Component component = new Component();
        component.setType(jsonObject.getString(P_TYPE));
        component.setComponentId(jsonObject.getString(P_COMPONENT_ID));
        component.setReturns(jsonObject.getString(P_RETURNS));
        // A "componentState" member that is not an object leaves the component with a null state.
        component.setComponentState(componentStateConverter.fromJson(jsonObject.getObject(P_COMPONENT_STATE)));
        return component;
    }

    @Override
    public JsonElement toJson(Component component) {
        JsonObject jsonObject = Json.createObject();
        if (component != null) {
            jsonObject.set(P_TYPE, component.getType());
            // The id and returns keys are written only when set, so a null field writes no key
            // rather than a null value.
            if (component.getComponentId() != null) {
                jsonObject.set(P_COMPONENT_ID, component.getComponentId());
            }
            if (component.getReturns() != null) {
                jsonObject.set(P_RETURNS, component.getReturns());
            }
            // A null state still writes an empty object here, because
            // ComponentStateConverter.toJson creates its object before the null check.
            jsonObject.set(P_COMPONENT_STATE, componentStateConverter.toJson(component.getComponentState()));
        }
        return jsonObject;
    }
}
