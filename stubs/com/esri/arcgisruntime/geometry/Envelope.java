// Stand-in for the ArcGIS Runtime SDK's Envelope, written for this project: only the members the app
// calls.
package com.esri.arcgisruntime.geometry;

import org.json.JSONException;
import org.json.JSONObject;

public class Envelope extends Geometry {

    /**
     * Unlike the SDK's Envelope, which can also hold z and m ranges, this stub keeps x and y
     * bounds only, so any z is lost, for example when corners are projected.
     */
    private final double xmin;
    private final double ymin;
    private final double xmax;
    private final double ymax;

    public Envelope(double x1, double y1, double x2, double y2, SpatialReference spatialReference) {
        super(spatialReference);
        this.xmin = Math.min(x1, x2);
        this.ymin = Math.min(y1, y2);
        this.xmax = Math.max(x1, x2);
        this.ymax = Math.max(y1, y2);
    }

    public Envelope(Point center, double width, double height) {
        this(center.getX() - width / 2, center.getY() - height / 2, center.getX() + width / 2,
                center.getY() + height / 2, center.getSpatialReference());
    }

    public double getXMin() {
        return xmin;
    }

    public double getYMin() {
        return ymin;
    }

    public double getXMax() {
        return xmax;
    }

    public double getYMax() {
        return ymax;
    }

    public double getWidth() {
        return xmax - xmin;
    }

    public double getHeight() {
        return ymax - ymin;
    }

    public Point getCenter() {
        return new Point((xmin + xmax) / 2, (ymin + ymax) / 2, spatialReference);
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.ENVELOPE;
    }

    @Override
    public Envelope getExtent() {
        return this;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(xmin) || Double.isNaN(ymin);
    }

    /** Projection takes the four corners; the result is the envelope around them. */
    @Override
    Geometry withCoordinates(CoordinateMapper mapper, SpatialReference sr) {
        double[][] corners = {{xmin, ymin, Double.NaN}, {xmin, ymax, Double.NaN}, {xmax, ymax, Double.NaN}, {xmax, ymin, Double.NaN}};
        return extentOf(new double[][][]{copy(corners, mapper)}, sr);
    }

    @Override
    void writeJson(JSONObject json) throws JSONException {
        json.put("xmin", xmin).put("ymin", ymin).put("xmax", xmax).put("ymax", ymax);
    }
}
