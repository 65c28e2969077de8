// Stand-in for the ArcGIS Runtime SDK's LineSegment, written for this project: only the members the
// app calls.
package com.esri.arcgisruntime.geometry;

public class LineSegment {

    private final Point startPoint;
    private final Point endPoint;

    public LineSegment(Point startPoint, Point endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }
}
