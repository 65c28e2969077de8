// Stand-in for the ArcGIS Runtime SDK's LinearUnitId, written for this project: only the values the
// app uses, each with its EPSG unit code and its length in metres.
package com.esri.arcgisruntime.geometry;

public enum LinearUnitId {
    METERS(9001, 1.0, "meters", "m"),
    KILOMETERS(9036, 1000.0, "kilometers", "km");

    final int code;
    final double meters;
    final String unitName;
    final String abbreviation;

    LinearUnitId(int code, double meters, String unitName, String abbreviation) {
        this.code = code;
        this.meters = meters;
        this.unitName = unitName;
        this.abbreviation = abbreviation;
    }
}
