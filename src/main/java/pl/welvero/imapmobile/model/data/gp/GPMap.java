/*
 * Describes a map profile built either from a database cursor row (id, label, icon, type) or from
 * an XML element with nested active-layer, language, map-service and widget elements.
 * asDatabaseObject writes back the same four columns the cursor constructor reads, so the other
 * fields are not kept in a database round trip. The XML path keeps only map services that are
 * public or that UserSettings grants permission for, and orders them by descending index. The
 * mapServices list is never filled here and changes only through its setter.
 */
package pl.welvero.imapmobile.model.data.gp;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.welvero.imapmobile.common.config.UserSettings;
import pl.welvero.imapmobile.common.utils.Utils;
import pl.welvero.imapmobile.model.HasRoles;
import pl.welvero.imapmobile.model.IListItem;
import pl.welvero.imapmobile.model.MultiLanguage;
import pl.welvero.imapmobile.model.Parameters;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.database.DatabaseConstants;
import pl.welvero.imapmobile.model.database.IDatabaseConfigObject;

public class GPMap extends MultiLanguage implements IDatabaseConfigObject, IListItem, Serializable, HasRoles {
    private static final long serialVersionUID = 1L;

    private              String gpMapId;
    private              String def_language;
    private              String type;
    private              String icon;
    private              boolean isPublic = true;
    /**
     * Stays null unless a role attribute is present or setRoles is called.
     */
    private              String[] roles;
    private              boolean multiLanguage;
    private ActiveLyr activeLyr;
    private List<Widget> widgetList = new ArrayList<Widget>();
    private Parameters params;
    /**
     * Filled only by the XML constructor, with permitted services in descending index order.
     */
    private List<GPMapService> gpMapServices = new ArrayList<>();
    private List<MapService> mapServices = new ArrayList<>();

    public GPMap() {
        //NOP
    }

    /**
     * Reads only the id, label, icon and type columns from the cursor's current row, so the caller
     * must position the cursor first. All other fields keep their defaults: public true, empty
     * lists, and null params and activeLyr.
     */
    public GPMap(Cursor cursor) {
        if (cursor != null) {
            this.gpMapId = cursor.getString(cursor.getColumnIndex(DatabaseConstants.ID.toString()));
            this.setLabel(cursor.getString(cursor.getColumnIndex(DatabaseConstants.LABEL.toString())));
            this.icon = cursor.getString(cursor.getColumnIndex(DatabaseConstants.ICON.toString()));
            this.type = cursor.getString(cursor.getColumnIndex(DatabaseConstants.TYPE.toString()));
        }
    }

    /**
     * Each init step reads only its own attribute or child elements, so a missing piece leaves
     * that field at its default.
     */
    public GPMap(Element gpmapItem) {
        if (gpmapItem != null) {
            initDefLanguage(gpmapItem);
            initGpMapId(gpmapItem);
            initLabel(gpmapItem);
            initIcon(gpmapItem);
            initMultilanguage(gpmapItem);
            initIsPublic(gpmapItem);
            initRoles(gpmapItem);
            initActiveLyr(gpmapItem);
            initLangs(gpmapItem);
            initGPMapServices(gpmapItem);

            setParams(new Parameters(gpmapItem));

            initWidgetList(gpmapItem);
        }
    }

    private void initDefLanguage(Element gpmapItem) {
        if (gpmapItem.hasAttribute("def_language")) {
            this.def_language = gpmapItem.getAttribute("def_language");
        }
    }

    private void initGpMapId(Element gpmapItem) {
        if (gpmapItem.hasAttribute("gpMapId")) {
            this.gpMapId = gpmapItem.getAttribute("gpMapId");
        }
    }

    private void initLabel(Element gpmapItem) {
        if (gpmapItem.hasAttribute("label")) {
            this.setLabel(gpmapItem.getAttribute("label"));
        }
    }

    private void initIcon(Element gpmapItem) {
        if (gpmapItem.hasAttribute("icon")) {
            this.icon = gpmapItem.getAttribute("icon");
        }
    }

    private void initMultilanguage(Element gpmapItem) {
        if (gpmapItem.hasAttribute("multilanguage")) {
            // Boolean.parseBoolean gives false for anything other than "true" in any letter case,
            // so multilanguage stays false unless set exactly.
            this.multiLanguage = Boolean.parseBoolean(gpmapItem.getAttribute("multilanguage"));
        }
    }

    private void initIsPublic(Element gpmapItem) {
        if (gpmapItem.hasAttribute("public")) {
            this.isPublic = Boolean.parseBoolean(gpmapItem.getAttribute("public"));
        }
    }

    private void initRoles(Element gpmapItem) {
        if (gpmapItem.hasAttribute("role")) {
            this.roles = gpmapItem.getAttribute("role").split(",");
        }
    }

    private void initActiveLyr(Element gpmapItem) {
        // The search covers every depth, so the first active_lyr in document order is used, even
        // if it is nested inside another child element. Any later ones are ignored.
        NodeList activeLyrNode = gpmapItem.getElementsByTagName("active_lyr");
        if (activeLyrNode != null && activeLyrNode.getLength() > 0) {
            this.activeLyr = new ActiveLyr((Element) activeLyrNode.item(0));
        }
    }

    private void initLangs(Element gpmapItem) {
        NodeList languagesNode = gpmapItem.getElementsByTagName("lang");
        this.setLanguages(
                Utils.getInstance().parseLanguages(languagesNode)
        );
    }

    private void initGPMapServices(Element gpmapItem) {
        // Finds mapservice elements at any depth below the map element.
        NodeList gpMapServicesNodes = gpmapItem.getElementsByTagName("mapservice");
        if (gpMapServicesNodes != null) {
            for (int j = 0; j < gpMapServicesNodes.getLength(); j++) {
                GPMapService gpMapService = new GPMapService((Element) gpMapServicesNodes.item(j));
                // A non-public service is added only if UserSettings says the current user has
                // permission for it.
                if (gpMapService.isPublic() || UserSettings.getInstance().hasPermissions(gpMapService)) {
                    gpMapServices.add(gpMapService);
                }
            }
            // Sorts by ascending Integer index and then reverses the list. For example, indexes 1,
            // 3, 2 become 1, 2, 3 and then 3, 2, 1. The sort is stable, so after the reverse,
            // services with equal indexes appear in reverse document order.
            Collections.sort(gpMapServices, (first, second) -> {
                return first.getIndex().compareTo(second.getIndex());
            });
            Collections.reverse(gpMapServices);
        }
    }

    private void initWidgetList(Element gpmapItem) {
        NodeList parentWidgetListNode = null;
        // Only the first widget_list element is used. All widget elements below it, at any depth,
        // are added in document order.
        if (gpmapItem.getElementsByTagName("widget_list") != null && gpmapItem.getElementsByTagName("widget_list").getLength() > 0) {
            parentWidgetListNode = ((Element) gpmapItem.getElementsByTagName("widget_list").item(0)).getElementsByTagName("widget");

            for (int i = 0; i < parentWidgetListNode.getLength(); i++) {
                widgetList.add(new Widget((Element) parentWidgetListNode.item(i)));
            }
        }
    }

    public String getDef_language() {
        return def_language;
    }

    public void setDef_language(String def_language) {
        this.def_language = def_language;
    }

    public String getGpMapId() {
        return gpMapId;
    }

    public void setGpMapId(String gpMapId) {
        this.gpMapId = gpMapId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isMultiLanguage() {
        return multiLanguage;
    }

    public void setMultiLanguage(boolean multiLanguage) {
        this.multiLanguage = multiLanguage;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    @Override
    public String[] getRoles() {
        return roles;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    public ActiveLyr getActiveLyr() {
        return activeLyr;
    }

    public void setActiveLyr(ActiveLyr activeLyr) {
        this.activeLyr = activeLyr;
    }

    public List<GPMapService> getGpMapServices() {
        return gpMapServices;
    }

    public void setGpMapServices(List<GPMapService> gpMapServices) {
        this.gpMapServices = gpMapServices;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public ContentValues asDatabaseObject() {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstants.ID.toString(), this.getGpMapId());
        cv.put(DatabaseConstants.LABEL.toString(), this.getLabel());
        cv.put(DatabaseConstants.ICON.toString(), this.getIcon());
        cv.put(DatabaseConstants.TYPE.toString(), this.getType());
        return cv;
    }

    @Override
    public String toString() {
        // Returns the label, which is null if none was set.
        return this.getLabel();
    }

    @Override
    public int getIconId() {
        // Always returns 0.
        return 0;
    }

    public List<MapService> getMapServices() {
        return mapServices;
    }

    public void setMapServices(List<MapService> mapServices) {
        this.mapServices = mapServices;
    }

    public Parameters getParams() {
        return this.params;
    }

    public void setParams(Parameters params) {
        this.params = params;
    }
}
