// Stand-in for the ArcGIS Runtime SDK's GraphicsOverlay, written for this project: only the members
// the app calls. Its graphics list may be changed while it is iterated and from any thread.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.symbology.Renderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GraphicsOverlay {

    public enum RenderingMode {
        DYNAMIC, STATIC
    }

    private final List<Graphic> graphics = new CopyOnWriteArrayList<>();
    private final RenderingMode renderingMode;
    private volatile Renderer renderer;
    private volatile boolean visible = true;

    public GraphicsOverlay() {
        this(RenderingMode.DYNAMIC);
    }

    public GraphicsOverlay(RenderingMode renderingMode) {
        this.renderingMode = renderingMode;
    }

    public List<Graphic> getGraphics() {
        return graphics;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
