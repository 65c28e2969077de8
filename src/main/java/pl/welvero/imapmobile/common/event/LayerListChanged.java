/*
 * Event carrying a map of LayerWrapper values keyed by Long. The constructor copies the given
 * entries into a synchronized LinkedHashMap, so the event keeps the source's iteration order and
 * later changes to the source map do not reach it.
 */
package pl.welvero.imapmobile.common.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.welvero.imapmobile.common.layers.LayerWrapper;

public class LayerListChanged {

    private final Map<Long, LayerWrapper> layerWrappers;

    public LayerListChanged( Map<Long, LayerWrapper> layerWrappers) {
        this.layerWrappers = Collections.synchronizedMap(new LinkedHashMap<>());
        this.layerWrappers.putAll(layerWrappers);
    }

    /**
     * Individual calls are synchronized, but iterating over the map still requires holding its
     * lock.
     */
    public Map<Long, LayerWrapper> getLayerWrappers() {
        return layerWrappers;
    }
}
