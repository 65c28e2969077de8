// Stand-in for the ArcGIS Runtime SDK's ViewpointChangedEvent, written for this project.
package com.esri.arcgisruntime.mapping.view;

import java.util.EventObject;

public class ViewpointChangedEvent extends EventObject {

    ViewpointChangedEvent(MapView source) {
        super(source);
    }
}
