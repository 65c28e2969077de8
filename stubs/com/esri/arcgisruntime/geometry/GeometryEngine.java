// Stand-in for the ArcGIS Runtime SDK's GeometryEngine, written for this project: only the members
// the app calls. Projection is handed on to proj4j, planar operations to JTS and geodesic lengths
// and areas (on WGS84, after projecting to 4326) to GeographicLib.
package com.esri.arcgisruntime.geometry;

import com.esri.arcgisruntime.internal.Proj;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.PolygonArea;

import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygonal;
import org.locationtech.jts.geom.util.GeometryFixer;
import org.locationtech.jts.operation.union.UnaryUnionOp;
import org.locationtech.proj4j.CoordinateTransform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeometryEngine {

    private static final SpatialReference WGS84 = SpatialReference.create(4326);

    private GeometryEngine() {
    }

    /** A geometry without a spatial reference keeps its coordinates and takes the given one. */
    public static Geometry project(Geometry geometry, SpatialReference spatialReference) {
        SpatialReference from = geometry.getSpatialReference();
        if (from == null) {
            return geometry.withCoordinates(xyz -> { }, spatialReference);
        }
        if (from.equals(spatialReference)) {
            return geometry;
        }
        CoordinateTransform transform = Proj.transform(from.getWkid(), spatialReference.getWkid());
        return geometry.withCoordinates(xyz -> {
            if (!Double.isNaN(xyz[0]) && !Double.isNaN(xyz[1])) {
                Proj.project(transform, xyz);
            }
        }, spatialReference);
    }

    /** Planar distance, in the units of the first geometry's spatial reference. */
    public static double distanceBetween(Geometry geometry1, Geometry geometry2) {
        return JtsConverter.toJts(geometry1).distance(JtsConverter.toJts(alike(geometry2, geometry1)));
    }

    public static boolean within(Geometry inner, Geometry outer) {
        return JtsConverter.toJts(alike(inner, outer)).within(JtsConverter.toJts(outer));
    }

    /** The union in the first geometry's spatial reference; of mixed kinds the highest dimension is kept. */
    public static Geometry union(Iterable<? extends Geometry> geometries) {
        List<org.locationtech.jts.geom.Geometry> all = new ArrayList<>();
        Geometry first = null;
        for (Geometry g : geometries) {
            first = first == null ? g : first;
            all.add(JtsConverter.toJts(alike(g, first)));
        }
        if (first == null) {
            return null;
        }
        return JtsConverter.fromJts(UnaryUnionOp.union(all), first.getSpatialReference());
    }

    public static Geometry boundary(Geometry geometry) {
        return JtsConverter.fromJts(JtsConverter.toJts(geometry).getBoundary(), geometry.getSpatialReference());
    }

    public static Point labelPoint(Polygon polygon) {
        return (Point) JtsConverter.fromJts(JtsConverter.toJts(polygon).getInteriorPoint(), polygon.getSpatialReference());
    }

    public static boolean isSimple(Geometry geometry) {
        if (geometry instanceof Point) {
            return !geometry.isEmpty();
        } else if (geometry instanceof Polygon) {
            return JtsConverter.toJts(geometry).isValid();
        } else if (geometry instanceof Multipoint) {
            return ((Multipoint) simplify(geometry)).points.length == ((Multipoint) geometry).points.length;
        } else if (geometry instanceof Polyline) {
            Polyline simple = (Polyline) simplify(geometry);
            return simple.allPoints().size() == ((Polyline) geometry).allPoints().size();
        }
        return true;
    }

    /**
     * Points and envelopes stay as they are; a multipoint loses repeated points; a polyline loses
     * repeated vertices and parts of fewer than two; a polygon is made valid by JTS's GeometryFixer.
     */
    public static Geometry simplify(Geometry geometry) {
        SpatialReference sr = geometry.getSpatialReference();
        if (geometry instanceof Multipoint) {
            Map<String, double[]> unique = new LinkedHashMap<>();
            for (double[] v : ((Multipoint) geometry).points) {
                unique.putIfAbsent(v[0] + "," + v[1], v);
            }
            return new Multipoint(unique.values().toArray(new double[0][]), sr);
        } else if (geometry instanceof Polyline) {
            List<double[][]> parts = new ArrayList<>();
            for (double[][] part : ((Polyline) geometry).parts) {
                List<double[]> kept = new ArrayList<>();
                for (double[] v : part) {
                    double[] last = kept.isEmpty() ? null : kept.get(kept.size() - 1);
                    if (last == null || last[0] != v[0] || last[1] != v[1]) {
                        kept.add(v);
                    }
                }
                if (kept.size() >= 2) {
                    parts.add(kept.toArray(new double[0][]));
                }
            }
            return new Polyline(parts.toArray(new double[0][][]), sr);
        } else if (geometry instanceof Polygon) {
            org.locationtech.jts.geom.Geometry fixed = GeometryFixer.fix(JtsConverter.toJts(geometry));
            return fixed instanceof Polygonal ? JtsConverter.fromJts(fixed, sr) : new Polygon(new double[0][][], sr);
        }
        return geometry;
    }

    /** Geodesic length of a polyline, or perimeter of a polygon, in the given unit. */
    public static double lengthGeodetic(Geometry geometry, LinearUnit lengthUnit, GeodeticCurveType curveType) {
        Geometry g = project(geometry instanceof Envelope ? asPolygon((Envelope) geometry) : geometry, WGS84);
        double meters = 0;
        if (g instanceof Multipart) {
            double[][][] parts = g instanceof Polygon ? ((Polygon) g).closedRings() : ((Multipart) g).parts;
            for (double[][] part : parts) {
                for (int i = 1; i < part.length; i++) {
                    meters += Geodesic.WGS84.Inverse(part[i - 1][1], part[i - 1][0], part[i][1], part[i][0]).s12;
                }
            }
        }
        return meters / lengthUnit.meters;
    }

    /** Geodesic area of a polygon (outer rings less holes) in the given unit; 0 for other geometries. */
    public static double areaGeodetic(Geometry geometry, AreaUnit areaUnit, GeodeticCurveType curveType) {
        Geometry g = project(geometry instanceof Envelope ? asPolygon((Envelope) geometry) : geometry, WGS84);
        double squareMeters = 0;
        if (g instanceof Polygon) {
            org.locationtech.jts.geom.Geometry polygons = JtsConverter.toJts(g);
            for (int i = 0; i < polygons.getNumGeometries(); i++) {
                org.locationtech.jts.geom.Polygon p = (org.locationtech.jts.geom.Polygon) polygons.getGeometryN(i);
                squareMeters += ringArea(p.getExteriorRing());
                for (int h = 0; h < p.getNumInteriorRing(); h++) {
                    squareMeters -= ringArea(p.getInteriorRingN(h));
                }
            }
        }
        return squareMeters / areaUnit.squareMeters;
    }

    private static double ringArea(LinearRing ring) {
        PolygonArea area = new PolygonArea(Geodesic.WGS84, false);
        for (int i = 0; i < ring.getNumPoints() - 1; i++) {
            area.AddPoint(ring.getCoordinateN(i).y, ring.getCoordinateN(i).x);
        }
        return Math.abs(area.Compute(false, true).area);
    }

    private static Polygon asPolygon(Envelope e) {
        return new Polygon(new double[][][]{{{e.getXMin(), e.getYMax(), Double.NaN}, {e.getXMax(), e.getYMax(), Double.NaN},
                {e.getXMax(), e.getYMin(), Double.NaN}, {e.getXMin(), e.getYMin(), Double.NaN}}}, e.getSpatialReference());
    }

    /** The geometry in the other's spatial reference, when both have one. */
    private static Geometry alike(Geometry geometry, Geometry other) {
        SpatialReference sr = other.getSpatialReference();
        return sr == null || geometry.getSpatialReference() == null ? geometry : project(geometry, sr);
    }
}
