/*
 * Wraps a single component as a show-component event. In JSON this is an object with "type" set to
 * "showComponent" and the component under "parameters". ComponentConverter handles the component,
 * with its nested state and children. The "type" member is not read, so fromJson accepts any
 * object whatever its type.
 */
package pl.welvero.wizard.model.json.event.showComponent;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ShowComponentEvent;
import pl.welvero.wizard.model.json.Converter;

public class ShowComponentEventConverter implements Converter<ShowComponentEvent> {

    private ComponentConverter componentConverter = new ComponentConverter();

    @Override
    public ShowComponentEvent fromJson(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }
        JsonObject jsonObject = (JsonObject) jsonElement;
        ShowComponentEvent showComponentEvent = new ShowComponentEvent();
        // If "parameters" is not an object, the event is still returned, with a null component.
        Component component = componentConverter.fromJson(jsonObject.getObject("parameters"));
        showComponentEvent.setParameters(component);
        return showComponentEvent;
    }

    @Override
    public JsonElement toJson(ShowComponentEvent showComponentEvent) {
        JsonObject jsonObject = Json.createObject();
        // The type tag is written even for a null event, which then has no "parameters" key.
        jsonObject.set("type", "showComponent");
        if (showComponentEvent != null) {
            Component component = showComponentEvent.getParameters();
            jsonObject.set("parameters", componentConverter.toJson(component));
        }
        return jsonObject;
    }
}
