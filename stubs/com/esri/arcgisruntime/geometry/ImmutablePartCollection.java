// Stand-in for the ArcGIS Runtime SDK's ImmutablePartCollection, written for this project: only the
// members the app calls. The parts of a Polyline or Polygon.
package com.esri.arcgisruntime.geometry;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ImmutablePartCollection extends AbstractList<ImmutablePart> {

    private final double[][][] parts;
    private final SpatialReference spatialReference;

    ImmutablePartCollection(double[][][] parts, SpatialReference spatialReference) {
        this.parts = parts;
        this.spatialReference = spatialReference;
    }

    @Override
    public ImmutablePart get(int index) {
        return new ImmutablePart(parts[index], spatialReference);
    }

    @Override
    public int size() {
        return parts.length;
    }

    public Iterable<Point> getPartsAsPoints() {
        List<Point> points = new ArrayList<>();
        for (ImmutablePart part : this) {
            for (int i = 0; i < part.getPointCount(); i++) {
                points.add(part.getPoint(i));
            }
        }
        return points;
    }
}
