// Stand-in for the ArcGIS Runtime SDK's WmsServiceInfo, written for this project: only the members
// the app calls.
package com.esri.arcgisruntime.ogc.wms;

import java.util.List;

public class WmsServiceInfo {

    private final List<WmsLayerInfo> layerInfos;

    WmsServiceInfo(List<WmsLayerInfo> layerInfos) {
        this.layerInfos = layerInfos;
    }

    /** The top-level layers of the capabilities' <Capability>. */
    public List<WmsLayerInfo> getLayerInfos() {
        return layerInfos;
    }
}
