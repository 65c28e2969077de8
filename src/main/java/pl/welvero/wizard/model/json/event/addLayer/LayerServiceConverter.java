/*
 * Reads and writes a layer service description as a flat JSON object holding string fields and one
 * boolean flag, "secured". fromJson and toJson use the same ten keys, so an object written by
 * toJson is read back field by field by fromJson. No nesting is involved. A non-object input reads
 * as null, and a null service writes as an empty object.
 */
package pl.welvero.wizard.model.json.event.addLayer;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import pl.welvero.wizard.model.event.addLayer.LayerService;
import pl.welvero.wizard.model.json.Converter;

public class LayerServiceConverter implements Converter<LayerService> {
    private static final String P_CALLOUT_DETAIL_TEMPLATE = "calloutDetailTemplate";
    private static final String P_CALLOUT_TITLE_TEMPLATE = "calloutTitleTemplate";
    private static final String P_DESCRIPTION = "description";
    private static final String P_FORMAT = "format";
    private static final String P_LABEL = "label";
    private static final String P_MAP_ID = "mapId";
    private static final String P_SECURED = "secured";
    /**
     * This "type" is a field of the service itself, and is separate from the "type" member that
     * the event converters write.
     */
    private static final String P_TYPE = "type";
    private static final String P_URL = "url";


    private static final String P_WHERE = "where";

    @Override
    public LayerService fromJson(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }

        JsonObject jsonObject = (JsonObject) jsonElement;
        LayerService layerService = new LayerService();
        // No key is checked with has() first, unlike "max" and "visible" in
        // ComponentStateConverter, so an absent key gets whatever getString or getBoolean returns
        // for it.
        layerService.setLabel(jsonObject.getString(P_LABEL));
        layerService.setDescription(jsonObject.getString(P_DESCRIPTION));
        layerService.setMapId(jsonObject.getString(P_MAP_ID));
        layerService.setUrl(jsonObject.getString(P_URL));
        layerService.setWhere(jsonObject.getString(P_WHERE));
        layerService.setType(jsonObject.getString(P_TYPE));
        layerService.setFormat(jsonObject.getString(P_FORMAT));
        // The flag is read as a JSON boolean and written back through isSecured below, so it keeps
        // its boolean form across a round trip.
        layerService.setSecured(jsonObject.getBoolean(P_SECURED));
        layerService.setCalloutTitleTemplate(jsonObject.getString(P_CALLOUT_TITLE_TEMPLATE));
        layerService.setCalloutDetailTemplate(jsonObject.getString(P_CALLOUT_DETAIL_TEMPLATE));
        return layerService;
    }

    @Override
    public JsonElement toJson(LayerService layerService) {
        // A null service writes an empty object, which keeps the "service" member of the enclosing
        // layer definition an object.
        if (layerService == null) {
            return Json.createObject();
        }
        JsonObject jsonObject = Json.createObject();
        jsonObject.set(P_LABEL, layerService.getLabel());
        jsonObject.set(P_DESCRIPTION, layerService.getDescription());
        jsonObject.set(P_MAP_ID, layerService.getMapId());
        jsonObject.set(P_URL, layerService.getUrl());
        jsonObject.set(P_WHERE, layerService.getWhere());
        jsonObject.set(P_TYPE, layerService.getType());
        jsonObject.set(P_FORMAT, layerService.getFormat());
        jsonObject.set(P_SECURED, layerService.isSecured());
        jsonObject.set(P_CALLOUT_TITLE_TEMPLATE, layerService.getCalloutTitleTemplate());
        jsonObject.set(P_CALLOUT_DETAIL_TEMPLATE, layerService.getCalloutDetailTemplate());
        return jsonObject;
    }
}
