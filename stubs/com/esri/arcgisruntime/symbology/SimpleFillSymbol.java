// Stand-in for the ArcGIS Runtime SDK's SimpleFillSymbol, written for this project: only the members
// the app calls.
package com.esri.arcgisruntime.symbology;

public class SimpleFillSymbol extends Symbol {

    public enum Style {
        SOLID, NULL
    }

    private Style style = Style.SOLID;
    int color = 0xFFD3D3D3;
    private SimpleLineSymbol outline;

    public SimpleFillSymbol() {
    }

    public SimpleFillSymbol(Style style, int color, SimpleLineSymbol outline) {
        this.style = style;
        this.color = color;
        this.outline = outline;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }
}
