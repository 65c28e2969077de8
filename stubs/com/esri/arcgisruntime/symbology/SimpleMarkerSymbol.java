// Stand-in for the ArcGIS Runtime SDK's SimpleMarkerSymbol, written for this project: only the
// members the app calls.
package com.esri.arcgisruntime.symbology;

public class SimpleMarkerSymbol extends Symbol {

    public enum Style {
        CIRCLE, CROSS, DIAMOND, SQUARE, TRIANGLE, X
    }

    private Style style = Style.CIRCLE;
    int color = 0xFFD3D3D3;
    private float size = 8;
    private SimpleLineSymbol outline;

    public SimpleMarkerSymbol() {
    }

    public SimpleMarkerSymbol(Style style, int color, float size) {
        this.style = style;
        this.color = color;
        this.size = size;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }
}
