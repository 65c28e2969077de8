/*
 * Builds a legend group from its XML element: the attributes become id and label, and each value
 * element is parsed into the integer list.
 */
package pl.welvero.imapmobile.model.data;

import android.content.ContentValues;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.model.database.DatabaseConstants;
import pl.welvero.imapmobile.model.database.IDatabaseConfigObject;

/**
 * A named group of legend values of a map service, read from
 * <group id=".." label=".."><value>1</value><value>2</value></group>. A value that is not an
 * integer is logged and skipped.
 */
public class LegendGroup implements IDatabaseConfigObject, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String label;
    private List<Integer> values = new ArrayList<>();

    public LegendGroup(Element element) {
        if (element.hasAttribute("id")) {
            id = element.getAttribute("id");
        }
        if (element.hasAttribute("label")) {
            label = element.getAttribute("label");
        }
        // getElementsByTagName matches value elements at any depth below the group, not only
        // direct children, and returns them in document order.
        NodeList valueList = element.getElementsByTagName("value");
        for (int i = 0; i < valueList.getLength(); i++) {
            try {
                // The trim accepts padding, so " 12 " gives 12. An empty or non-numeric value
                // throws and is skipped.
                values.add(Integer.parseInt(valueList.item(i).getTextContent().trim()));
            } catch (NumberFormatException e) {
                Log.e(LegendGroup.class.getName(), "Bledna wartosc grupy legendy", e);
            }
        }
    }

    public String getId() {
        return id;
    }

    public List<Integer> getValues() {
        return values;
    }

    @Override
    public ContentValues asDatabaseObject() {
        ContentValues cv = new ContentValues();
        // Only id and label go into the row. The values list is not part of it.
        cv.put(DatabaseConstants.ID.toString(), id);
        cv.put(DatabaseConstants.LABEL.toString(), label);
        return cv;
    }
}
