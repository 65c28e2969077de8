/*
 * Query module that, besides what QueryModule parses, reads a listType attribute. It also builds
 * one QueryValue per value element under the first query-list-values element.
 */
package pl.welvero.imapmobile.model.data.querymodules;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QueryList extends QueryModule {
    private static final long serialVersionUID = 1L;
    private List<QueryValue> values = new ArrayList<QueryValue>();
    private String type;

    public QueryList(Element element) {
        super(element);

        if (element.hasAttribute("listType")) {
            type = element.getAttribute("listType");
        }

        // getElementsByTagName searches all descendants, so a nested query-list-values still
        // counts, but only the first one in document order is read. Value elements at any depth
        // below it are added in document order.
        NodeList nodesValuesList = element.getElementsByTagName("query-list-values");
        if ((nodesValuesList != null) && (nodesValuesList.getLength() > 0)) {
            NodeList nodesValues = ((Element) nodesValuesList.item(0)).getElementsByTagName("value");
            if ((nodesValues != null) && (nodesValues.getLength() > 0)) {
                Element valueElement;

                for (int i = 0; i < nodesValues.getLength(); i++) {
                    valueElement = (Element) nodesValues.item(i);
                    QueryValue queryValue = new QueryValue(valueElement);
                    values.add(queryValue);
                }
            }
        }
    }

    /**
     * Zwraca listę wartości skojarzonych z listą
     *
     * @return lista wartości
     */
    public List<QueryValue> getValues() {
        return values;
    }

    /**
     * Ustawia listę wartości skojarzonych z listą
     *
     * @param values lista wartości
     */
    public void setValues(List<QueryValue> values) {
        this.values = values;
    }

    /**
     * Overrides the base lookup: returns the listType attribute, or null when it is absent, never
     * the base default "rest".
     */
    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
