/*
 * Wraps a saved KML file name, and in the constructor derives from it a geometry kind and a
 * display name. The display name is the file name with the kind suffix and a digit time stamp
 * removed. The setters change fields independently, and nothing recomputes the derived ones.
 */
package pl.welvero.imapmobile.model.data.kml;

import java.io.Serializable;

public class KmlFile implements Serializable {
    private static final long serialVersionUID = -4501250885223051281L;
    boolean selected = false;
    private String displayName;
    private String fileFullName;
    private UserDataType type;

    public KmlFile(String fileFullName) {
        super();

        setFileFullName(fileFullName);

        // ustalanie, czy to był punkt czy linia
        if (fileFullName.endsWith("." + UserDataType.Point.toString() + ".kml")) {
            type = UserDataType.Point;
        } else {
            type = UserDataType.LineString;
        }

        // wyciąganie z nazwy pliku znaczącej części
        this.displayName = fileFullName.replace("."+type.toString()+".kml", "");
        // Removes each group of the form dot, two digits, dot, two digits, dot, four digits,
        // underscore, two digits, dot, two digits.
        this.displayName = this.displayName.replaceAll("\\.\\d{2}\\.\\d{2}\\.\\d{4}_\\d{2}\\.\\d{2}", "");
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public UserDataType getType() {
        return type;
    }

    public void setType(UserDataType type) {
        this.type = type;
    }

    public String getFileFullName() {
        return fileFullName;
    }

    public void setFileFullName(String fileFullName) {
        this.fileFullName = fileFullName;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
