// Stand-in for the ArcGIS Runtime SDK's ArcGISMap, written for this project: only the members the app
// calls. The map loads once a MapView shows it; then it loads its operational layers, and each layer
// added later loads as it is added.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.layers.Layer;

public class ArcGISMap extends LoadSupport {

    private final SpatialReference spatialReference;
    private final LayerList operationalLayers = new LayerList(this);

    public ArcGISMap(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public LayerList getOperationalLayers() {
        return operationalLayers;
    }

    @Override
    protected void onLoad() {
        for (Layer layer : operationalLayers) {
            layer.loadAsync();
        }
    }
}
