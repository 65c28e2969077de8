// Stand-in for the ArcGIS Runtime SDK's ViewpointChangedListener, written for this project.
package com.esri.arcgisruntime.mapping.view;

public interface ViewpointChangedListener {
    void viewpointChanged(ViewpointChangedEvent event);
}
