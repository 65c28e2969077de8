/*
 * Defines KML element names as string constants for the placemark, point, coordinates, name and
 * description tags.
 */
package pl.welvero.imapmobile.common.userdata;

public class KMLConstants {
    public static final String PLACEMARK = "Placemark";
    public static final String POINT = "Point";
    public static final String COORDINATES = "coordinates";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
}
