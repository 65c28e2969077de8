package pl.welvero.imapmobile.model.data.querymodules;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * One entry of a query list: the label shown and the value sent. toString gives the label, since
 * the ArrayAdapters of the list views show that.
 */
public class QueryValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private String label;
    private String value;

    public QueryValue() {
    }

    /**
     * Reads a <value label=".." value=".."/> element of query-list-values.
     */
    public QueryValue(Element element) {
        if (element.hasAttribute("label")) {
            label = element.getAttribute("label");
        }
        if (element.hasAttribute("value")) {
            value = element.getAttribute("value");
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return label;
    }
}
