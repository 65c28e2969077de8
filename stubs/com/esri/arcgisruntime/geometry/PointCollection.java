// Stand-in for the ArcGIS Runtime SDK's PointCollection, written for this project: only the members
// the app calls. A mutable list of points used to build a Polyline or Polygon.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;

public class PointCollection extends ArrayList<Point> {

    private final SpatialReference spatialReference;

    public PointCollection(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public PointCollection(Iterable<Point> points) {
        for (Point p : points) {
            add(p);
        }
        this.spatialReference = isEmpty() ? null : get(0).getSpatialReference();
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }
}
