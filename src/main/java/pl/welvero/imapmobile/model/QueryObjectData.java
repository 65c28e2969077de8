/*
 * Holds a parsed query response: the display field name, a map from field name to alias, the field
 * descriptions and the features with their attributes. Only the four-argument constructor sets
 * them and there are no setters; the empty constructor leaves all four null.
 */
package pl.welvero.imapmobile.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class QueryObjectData implements Serializable {
    private String displayFieldName;
    private Map<String, String> fieldAliases;
    private List<Feature> features;
    private List<DataField> fields;

    public QueryObjectData() {
    }

    public QueryObjectData(String displayFieldName, Map<String, String> fieldAliases
            , List<DataField> fields
            , List<Feature> features) {
        this.displayFieldName = displayFieldName;
        this.fieldAliases = fieldAliases;
        this.fields = fields;
        this.features = features;
    }

    public String getDisplayFieldName() {
        return displayFieldName;
    }


    public Map<String, String> getFieldAliases() {
        return fieldAliases;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public List<DataField> getFields() {
        return fields;
    }
}
