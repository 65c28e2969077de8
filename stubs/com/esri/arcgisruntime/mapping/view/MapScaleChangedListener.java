// Stand-in for the ArcGIS Runtime SDK's MapScaleChangedListener, written for this project.
package com.esri.arcgisruntime.mapping.view;

public interface MapScaleChangedListener {
    void mapScaleChanged(MapScaleChangedEvent event);
}
