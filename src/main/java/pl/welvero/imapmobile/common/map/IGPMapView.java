/*
 * Contract for a map view that is generic over the map type T and the point type Z. It covers
 * adding and removing layers, WMS and cluster layers, zooming and centring, converting between
 * screen and map coordinates, and a graphics overlay. GPCallout depends on it for the spatial
 * reference, scale, extent and graphics overlay.
 */
package pl.welvero.imapmobile.common.map;

import android.content.Context;
import android.view.MotionEvent;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;

import java.util.List;

import pl.welvero.imapmobile.common.layers.ClusterLayer;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.WMS;
import pl.welvero.imapmobile.model.data.gp.GPMap;
import pl.welvero.imapmobile.model.data.gp.GPMapService;

public interface IGPMapView<T,Z,W> {

	MapInfo getMapInfo();
	Context getContext();
	void reloadLayers();
	T getMap();
	void removeAllLayers();
	List<MapService> getAdditionalMapServices();

    boolean isLayerOnMap(String layerName);

    boolean isInMapMaxExtent(Geometry geometry);

    boolean isWmsLayerAlreadyAdded(MapService mService);

    void removeLayerByName(String fullName);

    void removeExtraLayer(WMS wms);

    void clearAdditionalLayers();

    void changeAllLayersVisibilty();

    /**
     * Takes screen coordinates and returns a boolean result.
     */
    boolean zoomToCluster(float orgScreenX, float orgScreenY);

    void refreshEditingLayer(Object obj, int epsgId);

    void refreshClusterLayer();

    void refreshScaleBar();

    List<GPMapService> getAdditionalGPMapServices();

    void setLayerOpacity(GPMapService gpMapService, MapService mapService);

    ClusterLayer getClusterLayerWrapper();

    void updateLayerProperties(MapService mapLayer, GPMapService gpMapService);

    void setLayerVisibility(MapService mapService, GPMapService gpMapService);

    void removeMapLayer(MapService mapLayer);

	void addLayerToModule(MapService mapService, GPMapService gpMapService);

    GPMap getGPMap();
	void setGPMap(GPMap gpMap);

	void zoomToGeometry(final Geometry geometry);

	void zoomToGeometry(Geometry geometry, boolean adjustForEditMode);

    void zoomToGeometry(Geometry geometry, boolean adjustForEditMode, boolean useDefaultScaleIfZoomOut);

    void zoomToGeometryWithDefaultScale(Geometry geometry);

    void addMapLayer(MapService mapService, GPMapService gpMapService);

    void addExtraLayer(WMS wms);

    Polygon getExtent();

	/**
	 * GPCallout adds pin marker graphics here, and its hide method clears this overlay.
	 */
	GraphicsOverlay getGraphicsLayer();

	void clearGraphics();

	void addGraphic(Graphic layerGraphic);

	boolean isLoaded();

	void pause();

	/**
	 * Turns a touch event into a map point of type Z.
	 */
	Z toMapPoint(MotionEvent event);

    Z toScreenPoint(Z mapPoint);

	Z toMapPoint(Z location);

    double getScale();

    /**
     * GPCallout treats a null result as "map not ready" and then shows nothing.
     */
    SpatialReference getSpatialReference();

	void centerAt(Z point, boolean isMobile);

	void centerAbove(Z location, int offsetPixels);

    void addAllExtraLayers();

    void addGPMapLayers();

    /**
     * GPCallout calls this before adding each pin marker to getGraphicsLayer.
     */
    void addGraphicLayer();

    int getEpsgId();
}
