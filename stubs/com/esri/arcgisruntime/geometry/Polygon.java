// Stand-in for the ArcGIS Runtime SDK's Polygon, written for this project: only the members the app
// calls. Rings are kept as given; in Esri JSON they are written closed.
package com.esri.arcgisruntime.geometry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class Polygon extends Multipart {

    public Polygon(PointCollection points) {
        this(points, null);
    }

    public Polygon(PointCollection points, SpatialReference spatialReference) {
        this(onePart(points), referenceOf(points, spatialReference));
    }

    Polygon(double[][][] parts, SpatialReference spatialReference) {
        super(parts, spatialReference);
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.POLYGON;
    }

    @Override
    Geometry withCoordinates(CoordinateMapper mapper, SpatialReference sr) {
        return new Polygon(copyParts(mapper), sr);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        new Polygon(closedRings(), spatialReference).writeParts(json, "rings");
    }

    /** Each ring with its first vertex repeated at the end, as Esri JSON and JTS want it. */
    double[][][] closedRings() {
        double[][][] rings = new double[parts.length][][];
        for (int i = 0; i < rings.length; i++) {
            double[][] ring = parts[i];
            boolean closed = ring.length > 0 && ring[0][0] == ring[ring.length - 1][0] && ring[0][1] == ring[ring.length - 1][1];
            rings[i] = closed || ring.length == 0 ? ring : Arrays.copyOf(ring, ring.length + 1);
            if (!closed && ring.length > 0) {
                rings[i][ring.length] = ring[0];
            }
        }
        return rings;
    }
}
