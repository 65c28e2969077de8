// Stand-in for the ArcGIS Runtime SDK's SpatialReference, written for this project: only the members
// the app calls. A spatial reference is its well-known id; proj4j's EPSG tables define it.
package com.esri.arcgisruntime.geometry;

import com.esri.arcgisruntime.internal.Proj;

import java.io.Serializable;

public final class SpatialReference implements Serializable {

    private final int wkid;

    private SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid);
    }

    public int getWkid() {
        return wkid;
    }

    public boolean isGeographic() {
        return Proj.isGeographic(wkid);
    }

    public Unit getUnit() {
        return isGeographic() ? new Unit(9102, "degree", "°") : new LinearUnit(LinearUnitId.METERS);
    }

    public String toJson() {
        return "{\"wkid\":" + wkid + "}";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpatialReference && ((SpatialReference) o).wkid == wkid;
    }

    @Override
    public int hashCode() {
        return wkid;
    }

    @Override
    public String toString() {
        return "SpatialReference{wkid=" + wkid + "}";
    }
}
