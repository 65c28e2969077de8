// Stand-in for the ArcGIS Runtime SDK's Field, written for this project: only the members the app
// calls.
package com.esri.arcgisruntime.data;

public class Field {

    public enum Type {
        INTEGER, DOUBLE, DATE, TEXT
    }

    private final String name;
    private final Type fieldType;

    Field(String name, Type fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    public Type getFieldType() {
        return fieldType;
    }
}
