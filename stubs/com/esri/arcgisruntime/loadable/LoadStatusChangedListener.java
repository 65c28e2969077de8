// Stand-in for the ArcGIS Runtime SDK's LoadStatusChangedListener, written for this project.
package com.esri.arcgisruntime.loadable;

public interface LoadStatusChangedListener {
    void loadStatusChanged(LoadStatusChangedEvent event);
}
