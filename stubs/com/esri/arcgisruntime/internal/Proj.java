// Part of the stand-in for the ArcGIS Runtime SDK, written for this project: projection between
// EPSG codes, handed on to proj4j (with the proj4j-epsg tables).
package com.esri.arcgisruntime.internal;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.proj.LongLatProjection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Proj {

    private static final CRSFactory CRS_FACTORY = new CRSFactory();
    private static final CoordinateTransformFactory CT_FACTORY = new CoordinateTransformFactory();
    private static final Map<Integer, CoordinateReferenceSystem> CRS = new ConcurrentHashMap<>();

    private Proj() {
    }

    private static CoordinateReferenceSystem crs(int wkid) {
        // Esri's id for Web Mercator is EPSG:3857.
        int code = wkid == 102100 ? 3857 : wkid;
        return CRS.computeIfAbsent(code, c -> CRS_FACTORY.createFromName("EPSG:" + c));
    }

    public static boolean isGeographic(int wkid) {
        try {
            return crs(wkid).getProjection() instanceof LongLatProjection;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A transform from one wkid to another; each caller gets its own, as proj4j's keep state. */
    public static CoordinateTransform transform(int fromWkid, int toWkid) {
        return CT_FACTORY.createTransform(crs(fromWkid), crs(toWkid));
    }

    /** Projects x, y in place; z is kept as it is. */
    public static void project(CoordinateTransform transform, double[] xyz) {
        ProjCoordinate out = transform.transform(new ProjCoordinate(xyz[0], xyz[1]), new ProjCoordinate());
        xyz[0] = out.x;
        xyz[1] = out.y;
    }
}
