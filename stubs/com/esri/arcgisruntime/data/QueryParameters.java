// Stand-in for the ArcGIS Runtime SDK's QueryParameters, written for this project: only the members
// the app calls.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.SpatialReference;

public class QueryParameters {

    /**
     * Only INTERSECTS exists here, unlike the SDK's SpatialRelationship, which also has relations
     * such as CONTAINS and WITHIN.
     */
    public enum SpatialRelationship {
        INTERSECTS
    }

    String whereClause = "1=1";
    Geometry geometry;
    SpatialRelationship spatialRelationship = SpatialRelationship.INTERSECTS;
    boolean returnGeometry = true;
    SpatialReference outSpatialReference;

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setSpatialRelationship(SpatialRelationship spatialRelationship) {
        this.spatialRelationship = spatialRelationship;
    }

    public void setReturnGeometry(boolean returnGeometry) {
        this.returnGeometry = returnGeometry;
    }

    public void setOutSpatialReference(SpatialReference outSpatialReference) {
        this.outSpatialReference = outSpatialReference;
    }
}
