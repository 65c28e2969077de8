package pl.welvero.imapmobile.model.data;

import android.content.ContentValues;

import java.io.Serializable;

import org.w3c.dom.Element;

import pl.welvero.imapmobile.model.database.DatabaseConstants;
import pl.welvero.imapmobile.model.database.IDatabaseConfigObject;

/**
 * A sublayer of a map service, read from <layer name=".." visible="true"/>. visible is true only
 * for "true", in any letter case.
 */
public class Layer implements IDatabaseConfigObject, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean visible;

    public Layer(Element element) {
        if (element.hasAttribute("name")) {
            name = element.getAttribute("name");
        }
        if (element.hasAttribute("visible")) {
            visible = Boolean.parseBoolean(element.getAttribute("visible"));
        }
    }

    @Override
    public ContentValues asDatabaseObject() {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstants.NAME.toString(), name);
        cv.put(DatabaseConstants.VISIBLE.toString(), visible);
        return cv;
    }
}
