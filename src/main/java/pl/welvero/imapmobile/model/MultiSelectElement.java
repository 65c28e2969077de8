package pl.welvero.imapmobile.model;

import java.io.Serializable;

/**
 * One choice in a multi-select list: the value it stands for, the label shown, and whether it is
 * picked. Serializable, so a list of them can travel in the dialog's arguments.
 */
public class MultiSelectElement implements Serializable {

    private final Object value;
    private final String label;
    private boolean selected;

    public MultiSelectElement(Object value, String label) {
        this.value = value;
        this.label = label;
    }

    public Object getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
