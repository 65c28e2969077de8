package pl.welvero.imapmobile.common.gpwidgets;

import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;

/**
 * Lets a widget clear what it drew on the map and expose its graphics overlay.
 */
public interface GPWidgetMapInterface {
    void clearMap();
    GraphicsOverlay getGraphicLayer();
}
