// Stand-in for the ArcGIS Runtime SDK's IdentifyGraphicsOverlayResult, written for this project: only
// the members the app calls.
package com.esri.arcgisruntime.mapping.view;

import java.util.List;

public class IdentifyGraphicsOverlayResult {

    private final GraphicsOverlay graphicsOverlay;
    private final List<Graphic> graphics;

    IdentifyGraphicsOverlayResult(GraphicsOverlay graphicsOverlay, List<Graphic> graphics) {
        this.graphicsOverlay = graphicsOverlay;
        this.graphics = graphics;
    }

    /** The graphics hit, top-most first. */
    public List<Graphic> getGraphics() {
        return graphics;
    }
}
