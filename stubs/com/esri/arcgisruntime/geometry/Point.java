// Stand-in for the ArcGIS Runtime SDK's Point, written for this project: only the members the app
// calls.
package com.esri.arcgisruntime.geometry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps x, y and an optional z (NaN for none); extent, emptiness, reprojection and Esri JSON, with
 * null x and y when empty, come from those three values alone.
 */
public class Point extends Geometry {

    private final double x;
    private final double y;
    private final double z;

    public Point(double x, double y) {
        this(x, y, Double.NaN, null);
    }

    public Point(double x, double y, SpatialReference spatialReference) {
        this(x, y, Double.NaN, spatialReference);
    }

    public Point(double x, double y, double z, SpatialReference spatialReference) {
        super(spatialReference);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public boolean hasZ() {
        return !Double.isNaN(z);
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.POINT;
    }

    @Override
    public Envelope getExtent() {
        return new Envelope(x, y, x, y, spatialReference);
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(x) || Double.isNaN(y);
    }

    @Override
    Geometry withCoordinates(CoordinateMapper mapper, SpatialReference sr) {
        double[] xyz = {x, y, z};
        mapper.map(xyz);
        return new Point(xyz[0], xyz[1], xyz[2], sr);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put("x", isEmpty() ? JSONObject.NULL : x).put("y", isEmpty() ? JSONObject.NULL : y);
        if (!Double.isNaN(z)) {
            json.put("z", z);
        }
    }
}
