// Stand-in for the ArcGIS Runtime SDK's Geometry, written for this project: only the members the app
// calls. Geometries are immutable values, Serializable (the app passes them in Intents and Bundles)
// and read and written as Esri JSON.
package com.esri.arcgisruntime.geometry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public abstract class Geometry implements Serializable {

    final SpatialReference spatialReference;

    Geometry(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public abstract GeometryType getGeometryType();

    public abstract Envelope getExtent();

    public abstract boolean isEmpty();

    /** The same coordinates under another spatial reference (used by projection). */
    abstract Geometry withCoordinates(CoordinateMapper mapper, SpatialReference sr);

    abstract void writeJson(JSONObject json) throws JSONException;

    interface CoordinateMapper {
        /** Maps one vertex {x, y, z} in place. */
        void map(double[] xyz);
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            writeJson(json);
            if (spatialReference != null) {
                json.put("spatialReference", new JSONObject().put("wkid", spatialReference.getWkid()));
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads Esri JSON (point, multipoint, polyline, polygon or envelope); null if it is none. */
    public static Geometry fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            SpatialReference sr = null;
            JSONObject s = o.optJSONObject("spatialReference");
            // A spatialReference object with neither wkid nor latestWkid, such as one given only
            // as well-known text, leaves the geometry with no spatial reference here, whereas the
            // SDK can also build one from text.
            if (s != null && (s.has("wkid") || s.has("latestWkid"))) {
                sr = SpatialReference.create(s.has("wkid") ? s.getInt("wkid") : s.getInt("latestWkid"));
            }
            if (o.has("x")) {
                return new Point(number(o, "x"), number(o, "y"), o.has("z") ? number(o, "z") : Double.NaN, sr);
            } else if (o.has("xmin")) {
                return new Envelope(number(o, "xmin"), number(o, "ymin"), number(o, "xmax"), number(o, "ymax"), sr);
            } else if (o.has("points")) {
                return new Multipoint(vertices(o.getJSONArray("points")), sr);
            } else if (o.has("paths")) {
                return new Polyline(parts(o.getJSONArray("paths")), sr);
            } else if (o.has("rings")) {
                return new Polygon(parts(o.getJSONArray("rings")), sr);
            }
        } catch (JSONException | RuntimeException e) {
            // not Esri JSON geometry
        }
        return null;
    }

    private static double number(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? Double.NaN : o.getDouble(key);
    }

    private static double[][][] parts(JSONArray array) throws JSONException {
        double[][][] parts = new double[array.length()][][];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = vertices(array.getJSONArray(i));
        }
        return parts;
    }

    private static double[][] vertices(JSONArray array) throws JSONException {
        double[][] vertices = new double[array.length()][];
        for (int i = 0; i < vertices.length; i++) {
            JSONArray v = array.getJSONArray(i);
            // The third number is always read as z and any further one is dropped, whatever the
            // hasZ and hasM flags say; the SDK honours those flags, so under hasM alone [x, y, m]
            // gives it an m value where this stub gives a z.
            vertices[i] = new double[]{v.getDouble(0), v.getDouble(1), v.length() > 2 ? v.optDouble(2) : Double.NaN};
        }
        return vertices;
    }

    static JSONArray toJson(double[][] vertices) throws JSONException {
        JSONArray array = new JSONArray();
        for (double[] v : vertices) {
            JSONArray xy = new JSONArray().put(v[0]).put(v[1]);
            if (!Double.isNaN(v[2])) {
                xy.put(v[2]);
            }
            array.put(xy);
        }
        return array;
    }

    static boolean hasZ(double[][] vertices) {
        for (double[] v : vertices) {
            if (!Double.isNaN(v[2])) {
                return true;
            }
        }
        return false;
    }

    static double[][] copy(double[][] vertices, CoordinateMapper mapper) {
        double[][] out = new double[vertices.length][];
        for (int i = 0; i < out.length; i++) {
            out[i] = vertices[i].clone();
            if (mapper != null) {
                mapper.map(out[i]);
            }
        }
        return out;
    }

    static Envelope extentOf(double[][][] parts, SpatialReference sr) {
        double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;
        for (double[][] part : parts) {
            for (double[] v : part) {
                xmin = Double.isNaN(xmin) ? v[0] : Math.min(xmin, v[0]);
                ymin = Double.isNaN(ymin) ? v[1] : Math.min(ymin, v[1]);
                xmax = Double.isNaN(xmax) ? v[0] : Math.max(xmax, v[0]);
                ymax = Double.isNaN(ymax) ? v[1] : Math.max(ymax, v[1]);
            }
        }
        return new Envelope(xmin, ymin, xmax, ymax, sr);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + toJson();
    }
}
