// Stand-in for the ArcGIS Runtime SDK's LinearUnit, written for this project: only the members the
// app calls.
package com.esri.arcgisruntime.geometry;

public class LinearUnit extends Unit {

    final double meters;

    public LinearUnit(LinearUnitId id) {
        super(id.code, id.unitName, id.abbreviation);
        this.meters = id.meters;
    }

    /** The value, given in the other unit, expressed in this one. */
    public double convertFrom(LinearUnit from, double value) {
        return value * from.meters / meters;
    }
}
