// Stand-in for the ArcGIS Runtime SDK's GeometryType, written for this project.
package com.esri.arcgisruntime.geometry;

public enum GeometryType {
    POINT, ENVELOPE, POLYLINE, POLYGON, MULTIPOINT, UNKNOWN
}
