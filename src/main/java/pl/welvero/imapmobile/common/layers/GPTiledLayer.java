package pl.welvero.imapmobile.common.layers;

import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.Layer;

import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.gp.GPMapService;

/**
 * Warstwa kaflowa.
 */
public class GPTiledLayer extends GPLayer {
    public GPTiledLayer(MapService mapService, GPMapService gpMapService) {
        super(mapService, gpMapService);
    }

    @Override
    public Layer asLayer() {
        // Builds a new ArcGISTiledLayer on every call, so callers needing one shared instance
        // must keep the result.
        return create();
    }

    public Layer create() {
        return new ArcGISTiledLayer(getMapService().getServiceUrl());
    }
}
