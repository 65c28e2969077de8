/*
 * Plain holder for a list of field names, a list of value rows, and a join field name.
 */
package pl.welvero.wizard.model.event.addLayer;

import java.util.ArrayList;
import java.util.List;

public class LayerAdditionalData {

    /**
     * Starts null, unlike values below.
     */
    private List<String> valueFieldsNames;
    /**
     * Starts as an empty list so rows can be added without a setter call; setValues may still
     * replace it with null.
     */
    private List<List<Object>> values = new ArrayList<List<Object>>();
    private String joinFieldName;

    public String getJoinFieldName() {
        return joinFieldName;
    }

    public void setJoinFieldName(String joinFieldName) {
        this.joinFieldName = joinFieldName;
    }

    public List<List<Object>> getValues() {
        return values;
    }

    public void setValues(List<List<Object>> values) {
        this.values = values;
    }

    public List<String> getValueFieldsNames() {
        return valueFieldsNames;
    }

    public void setValueFieldsNames(List<String> valueFieldsNames) {
        this.valueFieldsNames = valueFieldsNames;
    }
}
