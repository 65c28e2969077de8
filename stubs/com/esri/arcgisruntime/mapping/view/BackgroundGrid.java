// Stand-in for the ArcGIS Runtime SDK's BackgroundGrid, written for this project: only the members
// the app calls (nothing is drawn).
package com.esri.arcgisruntime.mapping.view;

public class BackgroundGrid {

    private int color = 0xFFC0C0C0;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
