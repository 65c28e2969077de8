package pl.welvero.imapmobile.activity;

import com.esri.arcgisruntime.geometry.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns tracking points into a Serializable list for a Bundle and back. Each point travels as its
 * JSON text, so coordinates and spatial reference survive.
 */
public class TrackingUtils {

    private TrackingUtils() {
    }

    public static ArrayList<String> serialize(List<Point> points) {
        ArrayList<String> result = new ArrayList<>();
        for (Point point : points) {
            result.add(point.toJson());
        }
        return result;
    }

    /**
     * A null list, e.g. a missing Bundle entry, gives an empty list.
     */
    public static List<Point> unserialize(List<String> serialized) {
        List<Point> result = new ArrayList<>();
        if (serialized != null) {
            for (String json : serialized) {
                result.add((Point) Point.fromJson(json));
            }
        }
        return result;
    }
}
