/*
 * Turns a JSON query response with displayFieldName, fieldAliases, fields and features keys into a
 * QueryObjectData. create runs one parser per key; each returns an empty string, map or list when
 * its key is absent. A JSONException from a value of the wrong type stops the whole parse and
 * propagates to the caller.
 */
package pl.welvero.imapmobile.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.welvero.imapmobile.view.adapter.datadetails.Attribute;

/**
 * Fabryka do parsowania danych obiektów
 */
public class QueryObjectDataFactory {

    public static QueryObjectData create(JSONObject json) throws JSONException {
        QueryObjectData queryObjectData = null;
        // A null JSON object gives null rather than an empty result, so callers must check for it.
        if (json != null) {
            String displayFieldName = parseDisplayName(json);
            Map<String, String> fieldAliases = parseFieldAliases(json);
            List<DataField> fields = parseFields(json);
            List<Feature> features = parseFeatures(json);

            queryObjectData = new QueryObjectData(displayFieldName, fieldAliases, fields, features);
        }
        return queryObjectData;
    }

    private static String parseDisplayName(JSONObject json) throws JSONException {
        String displayName = "";
        if (json.has("displayFieldName")) {
            displayName = json.getString("displayFieldName");
        }
        return displayName;
    }

    private static Map<String, String> parseFieldAliases(JSONObject json) throws JSONException {
        Map<String, String> fieldAliases = new HashMap<>();
        if (json.has("fieldAliases")) {
            JSONObject faJson = json.getJSONObject("fieldAliases");

            Iterator<String> keys = faJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Aliases are keyed by field name, e.g. {"ROAD_NO": "Road number"} maps ROAD_NO to
                // Road number.
                fieldAliases.put(key, faJson.getString(key));
            }
        }
        return fieldAliases;
    }

    private static List<DataField> parseFields(JSONObject json) throws JSONException {
        List<DataField> fields = new ArrayList<>();
        if (json.has("fields")) {
            JSONArray fieldsJson = json.getJSONArray("fields");
            for (int i = 0; i < fieldsJson.length(); i++) {
                JSONObject fJson = fieldsJson.getJSONObject(i);
                // Field order follows the JSON array.
                DataField field = parseDataField(fJson);
                fields.add(field);
            }
        }
        return fields;
    }

    private static List<Feature> parseFeatures(JSONObject json) throws JSONException {
        List<Feature> features = new ArrayList<>();
        if (json.has("features")) {
            JSONArray featuresJson = json.getJSONArray("features");
            for (int i = 0; i < featuresJson.length(); i++) {
                JSONObject fJson = featuresJson.getJSONObject(i);
                // A feature without an attributes object still yields a Feature, with an empty
                // attribute list; only attributes are read from each feature.
                Feature feature = new Feature(parseAttributes(fJson));
                features.add(feature);
            }
        }
        return features;
    }

    private static List<Attribute> parseAttributes(JSONObject json) throws JSONException {
        List<Attribute> attributes = new ArrayList<>();
        if (json.has("attributes")) {
            JSONObject attrJson = json.getJSONObject("attributes");
            Iterator<String> keys = attrJson.keys();
            // Attribute order follows the order keys() yields, and each value is read with
            // getString, so numbers arrive as text.
            while (keys.hasNext()) {
                String key = keys.next();
                if (!isIgnored(key))
                    attributes.add(new Attribute(key, attrJson.getString(key)));
            }
        }
        return attributes;
    }

    private static boolean isIgnored(String key) {
        // Names match exactly and case-sensitively: "OBJECTID" is dropped, while "ObjectId" or
        // "SHAPE.LEN2" is kept.
        List<String> blName = Arrays.asList("OBJECTID", "SHAPE.LEN", "SHAPE_LENG");

        return key != null && blName.contains(key);
    }

    /**
     * A missing name, type or alias key leaves that DataField property unset.
     */
    private static DataField parseDataField(JSONObject json) throws JSONException {
        DataField field = new DataField();
        if (json.has("name")) {
            field.setName(json.getString("name"));
        }
        if (json.has("type")) {
            field.setType(json.getString("type"));
        }

        if (json.has("alias")) {
            field.setAlias(json.getString("alias"));
        }
        return field;
    }
}
