/*
 * Abstract base for layers that implements IGPLayer and keeps the MapService and GPMapService
 * passed to its constructor, with getters and setters. Subclasses supply asLayer and usually read
 * the service URL from getMapService.
 */
package pl.welvero.imapmobile.common.layers;

import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.gp.GPMapService;

/**
 * Główna klasa warstw
 */
public abstract class GPLayer implements IGPLayer {
    private MapService mapService;
    private GPMapService gpMapService;

    public GPLayer(MapService mapService, GPMapService gpMapService) {
        setMapService(mapService);
        setGpMapService(gpMapService);
    }

    public MapService getMapService() {
        return mapService;
    }

    public void setMapService(MapService mapService) {
        this.mapService = mapService;
    }

    public GPMapService getGpMapService() {
        return gpMapService;
    }

    public void setGpMapService(GPMapService gpMapService) {
        this.gpMapService = gpMapService;
    }
}
