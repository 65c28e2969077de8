/*
 * Holds a join field name, a list of value field names and rows of values, and is serializable.
 * The constructor stores the given lists themselves, and the getters return those same lists, so
 * changes made through either are shared.
 */
package pl.welvero.imapmobile.common.layers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdditionalLayerData implements Serializable {
    private final String joinField;
    private List<String> valueFields = new ArrayList<>();
    private List<List<Object>> values = new ArrayList<>();

    public AdditionalLayerData(String joinField, List<String> valueFields, List<List<Object>> values) {
        this.joinField = joinField;
        this.valueFields = valueFields;
        this.values = values;
    }

    public String getJoinField() {
        return joinField;
    }

    public List<String> getValueFields() {
        return valueFields;
    }

    public List<List<Object>> getValues() {
        return values;
    }
}
