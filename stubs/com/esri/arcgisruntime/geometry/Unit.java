// Stand-in for the ArcGIS Runtime SDK's Unit, written for this project: only the members the app
// calls.
package com.esri.arcgisruntime.geometry;

public class Unit {

    private final int unitId;
    private final String name;
    private final String abbreviation;

    Unit(int unitId, String name, String abbreviation) {
        this.unitId = unitId;
        this.name = name;
        this.abbreviation = abbreviation;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getAbbreviation() {
        return abbreviation;
    }
}
