/*
 * Holds a named list of map points and writes it out as KML DOM nodes. getAsElement builds a
 * Placemark element whose geometry child holds the coordinate text from getCoordinatesNodeValue. A
 * description element made by getDescriptionElement can be passed in and is appended at the end.
 */
package pl.welvero.imapmobile.model.data.kml;

import com.esri.arcgisruntime.geometry.Point;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Placemark {

    private String name;
    private List<Point> coordinates = new ArrayList<>();
    private UserDataType type = UserDataType.LineString;

    public Placemark() {
    }


    public List<Point> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<Point> coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Zwraca nazwę miejsca
     *
     * @return wartość
     */
    public String getName() {
        return name;
    }

    /**
     * Ustawia nazwę miejsca
     *
     * @param name wartość
     */
    public void setName(String name) {
        this.name = name;
    }

    public UserDataType getType() {
        return type;
    }

    public void setType(UserDataType type) {
        this.type = type;
    }


    /**
     * Children appear in the order name (only when set), geometry, description. The geometry tag
     * follows the point count, not the type field.
     */
    public Element getAsElement(Document doc, Element descriptionElement) {
        Element root = doc.createElement("Placemark");

        Element kmlObjectElement = doc.createElement(getKMLObjectTypeName());

        Element nameElement = doc.createElement("name");
        if (getName() != null) {
            nameElement.setTextContent(getName());
            root.appendChild(nameElement);
        }

        Element coordinatesElement = doc.createElement("coordinates");
        coordinatesElement.setTextContent(getCoordinatesNodeValue());
        kmlObjectElement.appendChild(coordinatesElement);
        root.appendChild(kmlObjectElement);

        if (descriptionElement != null) {
            root.appendChild(descriptionElement);
        }

        return root;
    }

    /**
     * Zwraca nazwę węzła geometrii kml
     *
     * @return nazwa węzła
     */
    private String getKMLObjectTypeName() {
        // TODO wymyśleć lepszy sposób określania typu geometrii
        if (this.getCoordinates().size() > 1) {
            // Reached only with more than one point; a single point or an empty list falls through
            // to Point, so an empty placemark yields an empty Point.
            return UserDataType.LineString.toString();
        }
        return UserDataType.Point.toString();
    }

    /**
     * Builds the same coordinates node that getAsElement builds, but detached, so the caller
     * places it.
     */
    public Element getCoordinatesAsElement(Document doc) {
        Element coordinatesElement = doc.createElement("coordinates");
        coordinatesElement.setTextContent(getCoordinatesNodeValue());
        return coordinatesElement;
    }

    /**
     * Builds "x,y,0" triples with altitude fixed at 0, separated by single spaces, and trims the
     * trailing space. For example, points (1.5, 2) and (3, 4) give "1.5,2.0,0 3.0,4.0,0". An empty
     * list gives an empty string.
     */
    public String getCoordinatesNodeValue() {
        String coords="";
        for(Point c:this.getCoordinates()) {
            coords = coords+c.getX()+","+c.getY()+",0 ";
        }
        return coords.trim();
    }

    public Element getDescriptionElement(Document doc, String value) {
        Element descriptionElement = doc.createElement("description");
        descriptionElement.setTextContent(value);
        return descriptionElement;
    }
}
