// Stand-in for the ArcGIS Runtime SDK's AreaUnit, written for this project: only the members the app
// calls.
package com.esri.arcgisruntime.geometry;

public class AreaUnit extends Unit {

    final double squareMeters;

    public AreaUnit(AreaUnitId id) {
        super(id.code, id.unitName, id.abbreviation);
        this.squareMeters = id.squareMeters;
    }

    /** The value, given in the other unit, expressed in this one. */
    public double convertFrom(AreaUnit from, double value) {
        return value * from.squareMeters / squareMeters;
    }
}
