/*
 * Converts a layer definition, made of a service description, a renderer string and additional
 * data, to and from a JSON object. The "service" and "additionalData" members are handed to a
 * LayerServiceConverter and a LayerAdditionalDataConverter that this instance owns. Each of those
 * returns null for a non-object input on read and an empty object for a null model on write. The
 * renderer is the only field this class handles directly.
 */
package pl.welvero.wizard.model.json.event.addLayer;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.addLayer.LayerAdditionalData;
import pl.welvero.wizard.model.event.addLayer.LayerDefinition;
import pl.welvero.wizard.model.event.addLayer.LayerService;
import pl.welvero.wizard.model.json.Converter;

public class LayerDefinitionConverter implements Converter<LayerDefinition> {
    private static final String P_ADDITIONAL_DATA = "additionalData";

    private static final String P_RENDERER = "renderer";

    private static final String P_SERVICE = "service";

    /**
     * The nested converters are created once per instance and reused for every call.
     */
    private LayerServiceConverter layerServiceConverter = new LayerServiceConverter();
    private LayerAdditionalDataConverter layerAdditionalDataConverter = new LayerAdditionalDataConverter();

    @Override
    public LayerDefinition fromJson(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }
        JsonObject jsonObject = (JsonObject) jsonElement;
        LayerDefinition layerDefinition = new LayerDefinition();
        // If "service" or "additionalData" is not a JSON object, the matching field is set to
        // null, and reading the rest of the definition still goes on.
        JsonObject service = jsonObject.getObject(P_SERVICE);
        LayerService layerService= layerServiceConverter.fromJson(service);
        layerDefinition.setService(layerService);
        layerDefinition.setRenderer(jsonObject.getString(P_RENDERER));
        JsonObject additionalData = jsonObject.getObject(P_ADDITIONAL_DATA);
        LayerAdditionalData layerAdditionalData = layerAdditionalDataConverter.fromJson(additionalData);
        layerDefinition.setAdditionalData(layerAdditionalData);
        return layerDefinition;
    }

    @Override
    public JsonElement toJson(LayerDefinition layerDefinition) {
        // A null definition writes an empty object, with no "renderer", "service" or
        // "additionalData" keys.
        if (layerDefinition == null) {
            return Json.createObject();
        }
        JsonObject jsonObject = Json.createObject();
        jsonObject.set(P_RENDERER, layerDefinition.getRenderer());
        // The nested toJson methods return an empty object for null, so "service" and
        // "additionalData" are always present for a non-null definition.
        JsonElement service = layerServiceConverter.toJson(layerDefinition.getService());
        jsonObject.set(P_SERVICE, service);
        JsonElement additionalData = layerAdditionalDataConverter.toJson(layerDefinition.getAdditionalData());
        jsonObject.set(P_ADDITIONAL_DATA, additionalData);
        return jsonObject;
    }
}
