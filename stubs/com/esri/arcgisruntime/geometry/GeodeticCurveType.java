// Stand-in for the ArcGIS Runtime SDK's GeodeticCurveType, written for this project: only the value
// the app uses.
package com.esri.arcgisruntime.geometry;

public enum GeodeticCurveType {
    GEODESIC
}
