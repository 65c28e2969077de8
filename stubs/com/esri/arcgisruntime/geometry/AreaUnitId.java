// Stand-in for the ArcGIS Runtime SDK's AreaUnitId, written for this project: only the values the
// app uses, each with its size in square metres.
package com.esri.arcgisruntime.geometry;

public enum AreaUnitId {
    SQUARE_METERS(109404, 1.0, "square meters", "m²"),
    SQUARE_KILOMETERS(109414, 1.0e6, "square kilometers", "km²"),
    HECTARES(109402, 1.0e4, "hectares", "ha");

    final int code;
    final double squareMeters;
    final String unitName;
    final String abbreviation;

    AreaUnitId(int code, double squareMeters, String unitName, String abbreviation) {
        this.code = code;
        this.squareMeters = squareMeters;
        this.unitName = unitName;
        this.abbreviation = abbreviation;
    }
}
