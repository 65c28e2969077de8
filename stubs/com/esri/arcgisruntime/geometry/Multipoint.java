// Stand-in for the ArcGIS Runtime SDK's Multipoint, written for this project: what GeometryEngine
// returns for a union or boundary of points, and "points" in Esri JSON.
package com.esri.arcgisruntime.geometry;

import org.json.JSONException;
import org.json.JSONObject;

public class Multipoint extends Geometry {

    final double[][] points;

    Multipoint(double[][] points, SpatialReference spatialReference) {
        super(spatialReference);
        this.points = points;
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.MULTIPOINT;
    }

    @Override
    public Envelope getExtent() {
        return extentOf(new double[][][]{points}, spatialReference);
    }

    @Override
    public boolean isEmpty() {
        return points.length == 0;
    }

    @Override
    Geometry withCoordinates(CoordinateMapper mapper, SpatialReference sr) {
        return new Multipoint(copy(points, mapper), sr);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        if (hasZ(points)) {
            json.put("hasZ", true);
        }
        json.put("points", toJson(points));
    }
}
