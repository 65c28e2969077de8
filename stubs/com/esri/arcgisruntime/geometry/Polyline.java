// Stand-in for the ArcGIS Runtime SDK's Polyline, written for this project: only the members the app
// calls.
package com.esri.arcgisruntime.geometry;

import org.json.JSONException;
import org.json.JSONObject;

public class Polyline extends Multipart {

    public Polyline(PointCollection points) {
        this(onePart(points), referenceOf(points, null));
    }

    Polyline(double[][][] parts, SpatialReference spatialReference) {
        super(parts, spatialReference);
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.POLYLINE;
    }

    @Override
    Geometry withCoordinates(CoordinateMapper mapper, SpatialReference sr) {
        return new Polyline(copyParts(mapper), sr);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        writeParts(json, "paths");
    }
}
