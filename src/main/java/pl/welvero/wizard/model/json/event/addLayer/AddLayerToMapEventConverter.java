/*
 * Converts an add-layer-to-map event to and from a JSON object that carries the layer definition
 * under "parameters", and hands that nested object to LayerDefinitionConverter. On read, the
 * "type" member is ignored, and anything that is not a JSON object gives null. On write, "type" is
 * always set to "addLayerToMap", even for a null event.
 */
package pl.welvero.wizard.model.json.event.addLayer;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.addLayer.AddLayerToMapEvent;
import pl.welvero.wizard.model.event.addLayer.LayerDefinition;
import pl.welvero.wizard.model.json.Converter;

public class AddLayerToMapEventConverter implements Converter<AddLayerToMapEvent> {
    private LayerDefinitionConverter layerDefinitionConverter = new LayerDefinitionConverter();

    @Override
    public AddLayerToMapEvent fromJson(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }

        JsonObject jsonObject = (JsonObject) jsonElement;
        AddLayerToMapEvent event = new AddLayerToMapEvent();
        // Any result of getObject that is not a JsonObject, such as null, makes
        // LayerDefinitionConverter return null, so the event is still built, with null parameters.
        LayerDefinition parameters = layerDefinitionConverter.fromJson(jsonObject.getObject("parameters"));
        event.setParameters(parameters);
        return event;
    }

    @Override
    public JsonElement toJson(AddLayerToMapEvent event) {
        JsonObject jsonObject = Json.createObject();
        jsonObject.set("type", "addLayerToMap");
        if (event != null) {
            LayerDefinition parameters = event.getParameters();
            // Null parameters are written as an empty object, because
            // LayerDefinitionConverter.toJson returns a new empty object for null.
            jsonObject.set("parameters", layerDefinitionConverter.toJson(parameters));
        }
        return jsonObject;
    }
}
