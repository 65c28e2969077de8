// Stand-in for the ArcGIS Runtime SDK's Graphic, written for this project: only the members the app
// calls. A plain value (no Android view), usable from any thread and Serializable so that the app
// can pass it in Intents and Bundles.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.Symbol;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Graphic implements Serializable {

    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private final Geometry geometry;
    private final Symbol symbol;
    private volatile boolean visible = true;
    private volatile int zIndex;

    public Graphic(Geometry geometry, Symbol symbol) {
        this(geometry, null, symbol);
    }

    public Graphic(Geometry geometry, Map<String, ?> attributes) {
        this(geometry, attributes, null);
    }

    public Graphic(Geometry geometry, Map<String, ?> attributes, Symbol symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
