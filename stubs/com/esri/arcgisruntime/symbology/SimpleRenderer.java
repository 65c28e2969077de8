// Stand-in for the ArcGIS Runtime SDK's SimpleRenderer, written for this project: what
// Renderer.fromJson returns for a "simple" renderer.
package com.esri.arcgisruntime.symbology;

public class SimpleRenderer extends Renderer {

    private final Symbol symbol;

    public SimpleRenderer(Symbol symbol) {
        this.symbol = symbol;
    }
}
