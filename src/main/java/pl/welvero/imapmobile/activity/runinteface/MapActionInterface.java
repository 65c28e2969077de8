/*
 * Contract for a map screen driven by option actions. Beyond the OptionsPanelInterface hooks, it
 * exposes the map state and spatial reference, lets callers zoom, clear the map and reload layers,
 * and pauses or resumes location updates.
 */
package pl.welvero.imapmobile.activity.runinteface;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;

import pl.welvero.imapmobile.common.map.IGPMapView;
import pl.welvero.imapmobile.model.data.gp.GPMap;

public interface MapActionInterface<T, Z, W> extends OptionsPanelInterface{


    /**
     * Metoda do odswiezenia warstw w mapie
     */
    void reloadLayers();


    SpatialReference getSpatialReference();

    void  zoomToGeometry(Geometry geom, boolean buffer);

    void clearMap();

    void stopLocationService();


    /**
     * getGPMap returns the generic view wrapper, while getGpMap returns a GPMap object; the two
     * names differ only in letter case.
     */
    IGPMapView<T, Z, W> getGPMap();

    GPMap  getGpMap();

    void  resumeLocationService();

    GraphicsOverlay getTrackPreviewLayer();

    int getEpsgId();
}
