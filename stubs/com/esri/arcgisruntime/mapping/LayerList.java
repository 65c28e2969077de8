// Stand-in for the ArcGIS Runtime SDK's LayerList, written for this project: the map's operational
// layers. A layer added to a map that is loading or loaded starts loading. The list may be changed
// while it is iterated.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.loadable.LoadStatus;

import java.util.concurrent.CopyOnWriteArrayList;

public class LayerList extends CopyOnWriteArrayList<Layer> {

    private final ArcGISMap map;

    LayerList(ArcGISMap map) {
        this.map = map;
    }

    @Override
    public boolean add(Layer layer) {
        super.add(layer);
        loadIfShown(layer);
        return true;
    }

    @Override
    public void add(int index, Layer layer) {
        super.add(index, layer);
        loadIfShown(layer);
    }

    private void loadIfShown(Layer layer) {
        if (map.getLoadStatus() != LoadStatus.NOT_LOADED) {
            layer.loadAsync();
        }
    }
}
