/*
 * Holds one active-layer entry read from the attributes of an XML element (id, mapId and a numeric
 * lid) and turns it into ContentValues for storing in the database.
 */
package pl.welvero.imapmobile.model.data.gp;

import android.content.ContentValues;
import android.util.Log;

import java.io.Serializable;

import org.w3c.dom.Element;

import pl.welvero.imapmobile.model.database.DatabaseConstants;
import pl.welvero.imapmobile.model.database.IDatabaseConfigObject;

public class ActiveLyr implements IDatabaseConfigObject, Serializable {
        private static final long serialVersionUID = 1L;

        private String id; // id warstwy aktywnej
        /**
         * An Integer rather than an int, so it stays null when the lid attribute is missing or
         * cannot be parsed.
         */
        private Integer lid;
        private String mapId; // id serwisu

        /**
         * A null element leaves every field null. Each attribute is read only when it is present,
         * so missing attributes also stay null.
         */
        public ActiveLyr(Element wsItem) {
            if (wsItem != null) {
                if (wsItem.hasAttribute("id")) {
                    this.id = wsItem.getAttribute("id");
                }
                if (wsItem.hasAttribute("mapId")) {
                    this.mapId = wsItem.getAttribute("mapId");
                }
                if (wsItem.hasAttribute("lid")) {
                    // A non-numeric value such as "abc" throws NumberFormatException. That is
                    // logged and lid stays null, so the constructor still completes.
                    try {
                        this.lid = Integer.parseInt(wsItem.getAttribute("lid"));
                    } catch (Exception e) {
                        Log.e(ActiveLyr.class.getName(), "Bledna wartosc lid", e);
                    }
                }
            }
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMapId() {
            return mapId;
        }

        public void setMapId(String mapId) {
            this.mapId = mapId;
        }

        public Integer getLid() {
            return lid;
        }

        public void setLid(Integer lid) {
            this.lid = lid;
        }

        @Override
        public ContentValues asDatabaseObject() {
            ContentValues map = new ContentValues();
            map.put(DatabaseConstants.ID.toString(), id);
            map.put(DatabaseConstants.LID.toString(), lid);
            map.put(DatabaseConstants.MAP_ID.toString(), mapId);
            return map;
        }
    }
