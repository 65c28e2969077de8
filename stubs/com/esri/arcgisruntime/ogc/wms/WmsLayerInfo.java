// Stand-in for the ArcGIS Runtime SDK's WmsLayerInfo, written for this project: only the members the
// app calls. One <Layer> of the service's capabilities, with its nested layers.
package com.esri.arcgisruntime.ogc.wms;

import java.util.List;

public class WmsLayerInfo {

    private final String name;
    private final List<WmsLayerInfo> sublayerInfos;

    WmsLayerInfo(String name, List<WmsLayerInfo> sublayerInfos) {
        this.name = name;
        this.sublayerInfos = sublayerInfos;
    }

    /** The layer's <Name>, empty for a layer that only groups others. */
    public String getName() {
        return name;
    }

    public List<WmsLayerInfo> getSublayerInfos() {
        return sublayerInfos;
    }
}
