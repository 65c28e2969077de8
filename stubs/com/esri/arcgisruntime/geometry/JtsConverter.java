// Part of the stand-in for the ArcGIS Runtime SDK, written for this project: converts geometries to
// and from JTS, which does GeometryEngine's planar work. Polygon rings are told apart by nesting
// (a ring inside an odd number of others is a hole); written back, outer rings run clockwise and
// holes counter-clockwise, as in Esri geometry.
package com.esri.arcgisruntime.geometry;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.algorithm.PointLocation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Location;

import java.util.ArrayList;
import java.util.List;

final class JtsConverter {

    static final GeometryFactory FACTORY = new GeometryFactory();

    private JtsConverter() {
    }

    static org.locationtech.jts.geom.Geometry toJts(Geometry g) {
        if (g instanceof Point) {
            Point p = (Point) g;
            return p.isEmpty() ? FACTORY.createPoint() : FACTORY.createPoint(new Coordinate(p.getX(), p.getY()));
        } else if (g instanceof Envelope) {
            Envelope e = (Envelope) g;
            return FACTORY.toGeometry(new org.locationtech.jts.geom.Envelope(e.getXMin(), e.getXMax(), e.getYMin(), e.getYMax()));
        } else if (g instanceof Multipoint) {
            return FACTORY.createMultiPointFromCoords(coordinates(((Multipoint) g).points));
        } else if (g instanceof Polyline) {
            List<LineString> lines = new ArrayList<>();
            for (double[][] part : ((Polyline) g).parts) {
                Coordinate[] c = coordinates(part);
                if (c.length == 1) {
                    c = new Coordinate[]{c[0], c[0]};
                }
                if (c.length > 0) {
                    lines.add(FACTORY.createLineString(c));
                }
            }
            return FACTORY.createMultiLineString(lines.toArray(new LineString[0]));
        } else if (g instanceof Polygon) {
            return polygon((Polygon) g);
        }
        throw new IllegalArgumentException("Unsupported geometry: " + g);
    }

    private static org.locationtech.jts.geom.Geometry polygon(Polygon polygon) {
        List<LinearRing> rings = new ArrayList<>();
        for (double[][] ring : polygon.closedRings()) {
            if (ring.length >= 4) {
                rings.add(FACTORY.createLinearRing(coordinates(ring)));
            }
        }
        int n = rings.size();
        double[] area = new double[n];
        Coordinate[] inside = new Coordinate[n];
        for (int i = 0; i < n; i++) {
            org.locationtech.jts.geom.Polygon p = FACTORY.createPolygon(rings.get(i));
            area[i] = p.getArea();
            try {
                inside[i] = p.getInteriorPoint().getCoordinate();
            } catch (RuntimeException e) {
                inside[i] = null;
            }
            if (inside[i] == null) {
                inside[i] = rings.get(i).getCoordinateN(0);
            }
        }
        int[] depth = new int[n];
        int[] parent = new int[n];
        for (int i = 0; i < n; i++) {
            parent[i] = -1;
            for (int j = 0; j < n; j++) {
                if (j != i && area[j] > area[i]
                        && PointLocation.locateInRing(inside[i], rings.get(j).getCoordinates()) == Location.INTERIOR) {
                    depth[i]++;
                }
            }
        }
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                if (depth[i] % 2 == 1 && depth[j] == depth[i] - 1 && area[j] > area[i]
                        && PointLocation.locateInRing(inside[i], rings.get(j).getCoordinates()) == Location.INTERIOR
                        && (parent[i] < 0 || area[j] < area[parent[i]])) {
                    parent[i] = j;
                }
            }
        }
        List<org.locationtech.jts.geom.Polygon> polygons = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (depth[i] % 2 == 0) {
                List<LinearRing> holes = new ArrayList<>();
                for (int h = 0; h < n; h++) {
                    if (parent[h] == i) {
                        holes.add(rings.get(h));
                    }
                }
                polygons.add(FACTORY.createPolygon(rings.get(i), holes.toArray(new LinearRing[0])));
            }
        }
        return FACTORY.createMultiPolygon(polygons.toArray(new org.locationtech.jts.geom.Polygon[0]));
    }

    static Geometry fromJts(org.locationtech.jts.geom.Geometry j, SpatialReference sr) {
        if (j instanceof org.locationtech.jts.geom.Point) {
            return j.isEmpty() ? new Point(Double.NaN, Double.NaN, sr) : new Point(j.getCoordinate().x, j.getCoordinate().y, sr);
        } else if (j instanceof org.locationtech.jts.geom.MultiPoint) {
            return new Multipoint(vertices(j.getCoordinates(), 0), sr);
        } else if (j instanceof LineString || j instanceof org.locationtech.jts.geom.MultiLineString) {
            double[][][] parts = new double[j.getNumGeometries()][][];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = vertices(j.getGeometryN(i).getCoordinates(), 0);
            }
            return new Polyline(parts, sr);
        } else if (j instanceof org.locationtech.jts.geom.Polygon || j instanceof org.locationtech.jts.geom.MultiPolygon) {
            List<double[][]> rings = new ArrayList<>();
            for (int i = 0; i < j.getNumGeometries(); i++) {
                org.locationtech.jts.geom.Polygon p = (org.locationtech.jts.geom.Polygon) j.getGeometryN(i);
                if (p.isEmpty()) {
                    continue;
                }
                rings.add(vertices(p.getExteriorRing().getCoordinates(), 1));
                for (int h = 0; h < p.getNumInteriorRing(); h++) {
                    rings.add(vertices(p.getInteriorRingN(h).getCoordinates(), -1));
                }
            }
            return new Polygon(rings.toArray(new double[0][][]), sr);
        }
        // A mixed collection: the parts of the highest dimension are kept.
        int dimension = -1;
        for (int i = 0; i < j.getNumGeometries(); i++) {
            dimension = Math.max(dimension, j.getGeometryN(i).getDimension());
        }
        List<org.locationtech.jts.geom.Geometry> kept = new ArrayList<>();
        for (int i = 0; i < j.getNumGeometries(); i++) {
            if (j.getGeometryN(i).getDimension() == dimension) {
                kept.add(j.getGeometryN(i));
            }
        }
        return kept.isEmpty() ? null : fromJts(FACTORY.buildGeometry(kept), sr);
    }

    private static Coordinate[] coordinates(double[][] vertices) {
        Coordinate[] c = new Coordinate[vertices.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = new Coordinate(vertices[i][0], vertices[i][1]);
        }
        return c;
    }

    /** Vertices {x, y, NaN}; a ring is turned clockwise (turn 1, outer) or counter-clockwise (turn -1, hole). */
    private static double[][] vertices(Coordinate[] c, int turn) {
        boolean reverse = turn != 0 && c.length >= 4 && Orientation.isCCW(c) == (turn == 1);
        double[][] v = new double[c.length][];
        for (int i = 0; i < c.length; i++) {
            Coordinate k = c[reverse ? c.length - 1 - i : i];
            v[i] = new double[]{k.x, k.y, Double.NaN};
        }
        return v;
    }
}
