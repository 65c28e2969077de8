// Stand-in for the ArcGIS Runtime SDK's MapScaleChangedEvent, written for this project.
package com.esri.arcgisruntime.mapping.view;

import java.util.EventObject;

public class MapScaleChangedEvent extends EventObject {

    MapScaleChangedEvent(MapView source) {
        super(source);
    }
}
