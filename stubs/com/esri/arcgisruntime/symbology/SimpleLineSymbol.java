// Stand-in for the ArcGIS Runtime SDK's SimpleLineSymbol, written for this project: only the members
// the app calls.
package com.esri.arcgisruntime.symbology;

public class SimpleLineSymbol extends Symbol {

    public enum Style {
        SOLID, DASH, DOT, NULL
    }

    private Style style = Style.SOLID;
    int color = 0xFFD3D3D3;
    private float width = 1;

    public SimpleLineSymbol() {
    }

    public SimpleLineSymbol(Style style, int color, float width) {
        this.style = style;
        this.color = color;
        this.width = width;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
