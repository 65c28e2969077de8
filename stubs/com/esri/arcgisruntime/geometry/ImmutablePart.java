// Stand-in for the ArcGIS Runtime SDK's ImmutablePart, written for this project: only the members the
// app calls. One part (path or ring) of a Polyline or Polygon.
package com.esri.arcgisruntime.geometry;

public class ImmutablePart {

    private final double[][] vertices;
    private final SpatialReference spatialReference;

    ImmutablePart(double[][] vertices, SpatialReference spatialReference) {
        this.vertices = vertices;
        this.spatialReference = spatialReference;
    }

    public int getPointCount() {
        return vertices.length;
    }

    public Point getPoint(int index) {
        double[] v = vertices[index];
        return new Point(v[0], v[1], v[2], spatialReference);
    }
}
