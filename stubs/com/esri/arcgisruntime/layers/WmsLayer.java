// Stand-in for the ArcGIS Runtime SDK's WmsLayer, written for this project: only the members the app
// calls. It loads without a request (the service's capabilities come from WmsService).
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.io.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WmsLayer extends Layer {

    private final String url;
    private final List<String> layerNames;
    private RequestConfiguration requestConfiguration;

    public WmsLayer(String url, Iterable<String> layerNames) {
        this.url = url;
        this.layerNames = new ArrayList<>();
        for (String name : layerNames) {
            this.layerNames.add(name);
        }
    }

    public void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        this.requestConfiguration = requestConfiguration;
    }
}
