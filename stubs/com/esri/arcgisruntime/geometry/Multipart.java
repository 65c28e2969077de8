// Stand-in for the ArcGIS Runtime SDK's Multipart, written for this project: only the members the
// app calls. Each part is a list of vertices {x, y, z}.
package com.esri.arcgisruntime.geometry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class Multipart extends Geometry {

    /**
     * The vertices carry x, y and z only; the SDK's multipart geometries can also carry m values,
     * which this stub neither keeps nor writes.
     */
    final double[][][] parts;

    Multipart(double[][][] parts, SpatialReference spatialReference) {
        super(spatialReference);
        this.parts = parts;
    }

    /** One part made of the collection's points. */
    static double[][][] onePart(PointCollection points) {
        double[][] part = new double[points.size()][];
        for (int i = 0; i < part.length; i++) {
            Point p = points.get(i);
            part[i] = new double[]{p.getX(), p.getY(), p.getZ()};
        }
        return new double[][][]{part};
    }

    /** The given spatial reference, else the collection's, else its first point's. */
    static SpatialReference referenceOf(PointCollection points, SpatialReference given) {
        if (given != null) {
            return given;
        }
        if (points.getSpatialReference() != null) {
            return points.getSpatialReference();
        }
        return points.isEmpty() ? null : points.get(0).getSpatialReference();
    }

    public ImmutablePartCollection getParts() {
        return new ImmutablePartCollection(parts, spatialReference);
    }

    @Override
    public Envelope getExtent() {
        return extentOf(parts, spatialReference);
    }

    @Override
    public boolean isEmpty() {
        for (double[][] part : parts) {
            if (part.length > 0) {
                return false;
            }
        }
        return true;
    }

    double[][][] copyParts(CoordinateMapper mapper) {
        double[][][] out = new double[parts.length][][];
        for (int i = 0; i < out.length; i++) {
            out[i] = copy(parts[i], mapper);
        }
        return out;
    }

    void writeParts(JSONObject json, String key) throws JSONException {
        JSONArray array = new JSONArray();
        boolean z = false;
        for (double[][] part : parts) {
            array.put(toJson(part));
            z |= hasZ(part);
        }
        if (z) {
            json.put("hasZ", true);
        }
        json.put(key, array);
    }

    List<Point> allPoints() {
        List<Point> points = new ArrayList<>();
        for (double[][] part : parts) {
            for (double[] v : part) {
                points.add(new Point(v[0], v[1], v[2], spatialReference));
            }
        }
        return points;
    }
}
