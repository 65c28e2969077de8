/*
 * Maps layer additional data to a JSON object with three members: a join field name, an array of
 * value field names, and "values", a table stored as an array of row arrays. fromJson copies both
 * arrays element by element into new lists, so an absent array becomes an empty list rather than
 * null. toJson walks the same lists back into JSON arrays, keeping their order. Only a non-object
 * input reads as null, and a null model writes as an empty object.
 */
package pl.welvero.wizard.model.json.event.addLayer;

import com.goodow.realtime.json.Json;
import com.goodow.realtime.json.JsonArray;
import com.goodow.realtime.json.JsonElement;
import com.goodow.realtime.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.wizard.model.event.addLayer.LayerAdditionalData;
import pl.welvero.wizard.model.json.Converter;

public class LayerAdditionalDataConverter implements Converter<LayerAdditionalData> {
    private static final String P_JOIN_FIELD_NAME = "joinFieldName";
    /**
     * The JSON key is the plural "valueFieldNames", and both directions match on this string.
     */
    private static final String P_VALUE_FIELD_NAME = "valueFieldNames";
    private static final String P_VALUES = "values";

    @Override
    public LayerAdditionalData fromJson(JsonElement jsonElement) {
        if (!(jsonElement instanceof JsonObject)) {
            return null;
        }
        JsonObject jsonObject = (JsonObject) jsonElement;
        final LayerAdditionalData layerAdditionalData = new LayerAdditionalData();
        layerAdditionalData.setJoinFieldName(jsonObject.getString(P_JOIN_FIELD_NAME));
        final List<String> valueFieldsName = new ArrayList<String>();
        // If the array is missing, the empty list created above is still set, so callers get an
        // empty list rather than null.
        final JsonArray valueFieldsNameArray = jsonObject.getArray(P_VALUE_FIELD_NAME);
        if (valueFieldsNameArray != null) {
            // Order is kept: element i of the JSON array becomes entry i of the list.
            valueFieldsNameArray.forEach(new JsonArray.ListIterator<String>() {
                @Override
                public void call(int index, String item) {
                    valueFieldsName.add(item);
                }
            });
        }
        layerAdditionalData.setValueFieldsNames(valueFieldsName);
        final List<List<Object>> values = new ArrayList<List<Object>>();
        final JsonArray valuesArray = jsonObject.getArray(P_VALUES);
        if (valuesArray != null) {
            // Each element of "values" is treated as a row array; for example, [[1,"a"],[2,"b"]]
            // reads as two lists of two cells each.
            valuesArray.forEach(new JsonArray.ListIterator<JsonArray>() {
                @Override
                public void call(int index, JsonArray array) {
                    final List<Object> objects = new ArrayList<Object>();
                    // The row list is added before it is filled; the inner loop fills the same
                    // reference, so the table ends up complete.
                    values.add(objects);
                    array.forEach(new JsonArray.ListIterator<Object>() {
                        @Override
                        public void call(int index, Object item) {
                            objects.add(item);
                        }
                    });
                }
            });
        }
        layerAdditionalData.setValues(values);

        return layerAdditionalData;
    }

    @Override
    public JsonElement toJson(LayerAdditionalData layerAdditionalData) {
        // Unlike fromJson, a null model does not give null here, so LayerDefinitionConverter can
        // always put an object under "additionalData".
        if (null == layerAdditionalData) {
            return Json.createObject();
        }
        JsonObject jsonObject = Json.createObject();
        jsonObject.set(P_JOIN_FIELD_NAME, layerAdditionalData.getJoinFieldName());

        JsonArray valueFieldNamesArray = Json.createArray();
        // Both getValueFieldsNames and getValues are iterated without a null check, so both lists
        // must be non-null when this is called; a model built by fromJson always meets this.
        for (String valueFieldName : layerAdditionalData.getValueFieldsNames()) {
            valueFieldNamesArray.push(valueFieldName);
        }
        jsonObject.set(P_VALUE_FIELD_NAME, valueFieldNamesArray);

        JsonArray valuesArray = Json.createArray();
        List<List<Object>> values = layerAdditionalData.getValues();
        // The row structure is kept: a table of two rows with three cells each becomes an array of
        // two arrays of three cells.
        for (List<Object> row : values) {
            JsonArray objectArray = Json.createArray();
            for (Object cell : row) {
                objectArray.push(cell);
            }
            valuesArray.push(objectArray);
        }
        jsonObject.set(P_VALUES, valuesArray);
        return jsonObject;
    }
}
