/*
 * Holds one widget entry, with an id and an open flag read from an XML widget element, and turns
 * it into ContentValues for storing in the database.
 */
package pl.welvero.imapmobile.model.data.gp;

import android.content.ContentValues;

import java.io.Serializable;

import org.w3c.dom.Element;

import pl.welvero.imapmobile.model.database.DatabaseConstants;
import pl.welvero.imapmobile.model.database.IDatabaseConfigObject;

public class Widget  implements IDatabaseConfigObject, Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private boolean open;

    public Widget() {
    }

    public Widget(Element wsItem) {
        if (wsItem != null) {
            if (wsItem.hasAttribute("id")) {
                this.id = wsItem.getAttribute("id");
            }
            if (wsItem.hasAttribute("open")) {
                // Only "true" in any letter case opens the widget. Any other text leaves open
                // false.
                this.open = Boolean.parseBoolean(wsItem.getAttribute("open"));
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public ContentValues asDatabaseObject() {
        ContentValues map = new ContentValues();
        map.put(DatabaseConstants.ID.toString(), id);
        // Stored through the Boolean overload of ContentValues.put, not as 1 or 0.
        map.put(DatabaseConstants.OPEN.toString(), open);
        return map;
    }
}
