// Stand-in for the ArcGIS Runtime SDK's Layer, written for this project: only the members the app
// calls. Nothing is drawn: a layer keeps its settings and goes through the load cycle.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.internal.LoadSupport;

import java.util.UUID;

public abstract class Layer extends LoadSupport {

    private final String id = UUID.randomUUID().toString();
    private volatile String name = "";
    private volatile float opacity = 1f;
    private volatile boolean visible = true;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
