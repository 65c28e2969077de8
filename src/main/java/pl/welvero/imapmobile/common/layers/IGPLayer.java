/*
 * Contract for layer types that can produce an ArcGIS runtime Layer.
 */
package pl.welvero.imapmobile.common.layers;

import com.esri.arcgisruntime.layers.Layer;

/**
 * Interfejs dla warstw
 */
public interface IGPLayer {
    Layer asLayer();
}
