/*
 * Shows a configured map inside an ArcGIS MapView and keeps its operational layers, a graphics
 * overlay, a cluster overlay and a scale bar in step with the GPMap's service settings. Layers
 * come in through the public addMapLayer, which either takes a layer from LayerFactory or first
 * loads a WmsService asynchronously, then hands the finished layer to the private addMapLayer.
 * That method registers a LayerWrapper on the event bus and indexes the layer by map id.
 * Visibility, opacity and list-change events are then driven from the GPMapService objects.
 * additionalMapServices and additionalGPMapServices are parallel lists that must stay
 * index-aligned, because addAllExtraLayers pairs them by position.
 */
package pl.welvero.imapmobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.layers.WmsLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.view.BackgroundGrid;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.ogc.wms.WmsLayerInfo;
import com.esri.arcgisruntime.ogc.wms.WmsService;
import com.google.android.gms.common.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.api.TokenService;
import pl.welvero.imapmobile.common.GeometryFactory;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.event.CalloutShowEvent;
import pl.welvero.imapmobile.common.event.GPEventBus;
import pl.welvero.imapmobile.common.event.LayerListChanged;
import pl.welvero.imapmobile.common.event.LayerListRequest;
import pl.welvero.imapmobile.common.event.MessageType;
import pl.welvero.imapmobile.common.event.ShowMapMessageEvent;
import pl.welvero.imapmobile.common.layers.ClusterLayer;
import pl.welvero.imapmobile.common.layers.LayerWrapper;
import pl.welvero.imapmobile.common.map.IGPMapView;
import pl.welvero.imapmobile.common.map.MapInfo;
import pl.welvero.imapmobile.map.LayerFactory;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.model.data.MapServiceType;
import pl.welvero.imapmobile.model.data.WMS;
import pl.welvero.imapmobile.model.data.gp.GPMap;
import pl.welvero.imapmobile.model.data.gp.GPMapService;

/**
 * Implements the map-view contract with ArcGIS types: MapView as the map, Point for coordinates
 * and Layer for layers.
 */
public class GPMapView implements IGPMapView<MapView, Point, Layer> {

    private final String TAG = getClass().getSimpleName();
    private final TokenService mApi;
    /**
     * Map id of the cluster service; setLayerVisibility, addExtraLayer and removeExtraLayer check
     * for it to also toggle the cluster overlay.
     */
    public final String LAYER_ID = "serverCL";
    /**
     * Wrappers keyed by the operational-layer count at registration time, in insertion order; this
     * map is what LayerListChanged events carry.
     */
    private Map<Long, LayerWrapper> layerWrappers = new LinkedHashMap<>();
    /**
     * Operational layers keyed by GPMapService map id; a second layer with the same id replaces
     * the earlier entry.
     */
    private Map<String, Layer> layersIndex = new LinkedHashMap<>();
    private List<MapService> additionalMapServices;
    private List<GPMapService> additionalGPMapServices;
    private MapView mapView;
    private GPMap gpMap;
    private GPMapViewListener gpMapViewListener;

    private GraphicsOverlay graphicsLayer;
    private Context context;
    private ArcGISMap mMap;
    private ScaleBar scaleBar;
    private GraphicsOverlay clusterLayer;
    private ClusterLayer clusterLayerWrapper;

    /**
     * Next retry wait in milliseconds for each WMS service URL that failed outside the ArcGIS
     * runtime error domain.
     */
    Map<String, Integer> retryDelay = new HashMap<>();
    public int MAXIMUM_DELAY = 30000;

    private Handler delayReloadLayer = new Handler();
    /**
     * The WmsService currently loading for each service URL; a scheduled retry runs only while
     * this map still holds that same instance.
     */
    Map<String, WmsService> wmsLoader = new HashMap<>();

    /**
     * The ArcGIS objects and context are assigned before initMapSettings and initScaleBar, because
     * both read those fields; mApi is only needed later, when layers are created.
     */
    public GPMapView(Context context, MapView mapView, GPMap gpMap, ArcGISMap map, ViewGroup viewGroup, GPMapViewListener gpMapViewListener, TokenService mApi) {
        this.mapView = mapView;
        this.gpMap = gpMap;
        this.context = context;
        graphicsLayer = new GraphicsOverlay();
        additionalMapServices = new ArrayList<>();
        additionalGPMapServices = new ArrayList<>();
        this.gpMapViewListener = gpMapViewListener;
        mMap = map;
        initMapSettings();
        initScaleBar(viewGroup);
        this.mApi = mApi;
    }

    /**
     * Puts the scale bar in a LinearLayout with wrap-content CoordinatorLayout params, with
     * basicPadding margins on the left, right and bottom, and appends it to the given view group.
     */
    private void initScaleBar(ViewGroup viewGroup) {
        scaleBar = new ScaleBar(context, mMap, mapView);

        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int basicPadding = getContext().getResources().getDimensionPixelSize(R.dimen.basicPadding);
        layoutParams.setMargins(basicPadding, 0, basicPadding, basicPadding);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(scaleBar);
        viewGroup.addView(linearLayout);

    }

    /**
     * Sets the callout style from the calloutstyle XML, paints the background grid white, and
     * turns on the magnifier, which may also pan the map.
     */
    private void initMapSettings() {

        mapView.getCallout().setStyle(new Callout.Style(getContext(), R.xml.calloutstyle));

        BackgroundGrid bg = mapView.getBackgroundGrid();
        bg.setColor(Color.WHITE);
        mapView.setBackgroundGrid(bg);

        mapView.setCanMagnifierPanMap(true);
        mapView.setMagnifierEnabled(true);
    }

    @Override
    public void changeAllLayersVisibilty() {

        // For each indexed layer, scans every GPMapService for one with the same map id, so the
        // last match wins. Layers with no matching service keep their current visibility.
        for(Map.Entry<String, Layer> entry : layersIndex.entrySet()) {
            List<GPMapService> gpMapServices = getGpMap().getGpMapServices();
            String key = entry.getKey();
            Layer value = entry.getValue();

            GPMapService gpmapService = null;
            for (GPMapService ms : gpMapServices) {
                if (key.equals(ms.getMapId())) {
                    gpmapService = ms;
                }
            }
            if (gpmapService != null) {
                setSingleLayerVisibility(value, gpmapService);
            }
        }

        // Runs after every layer has been updated, so the scale bar redraw and the listener
        // callback see the final state.
        refreshScaleBar();

        if(gpMapViewListener != null) {
            gpMapViewListener.afterLayersVisibilityChanged();
        }
    }

    @Override
    public void refreshScaleBar() {
        // postInvalidate queues the redraw, so this can be called from threads other than the UI
        // thread.
        scaleBar.postInvalidate();
    }

    @Override
    public void reloadLayers() {
        Log.d(TAG, "reloadLayers()");

        // The cluster overlay is detached and the field nulled, so zoomToCluster does nothing
        // until a cluster service is added again.
        if (mapView != null && mapView.getGraphicsOverlays() != null){
            mapView.getGraphicsOverlays().remove(clusterLayer);
        }

        clusterLayer = null;

        // Order matters: everything is cleared first, then the GPMap services are added, then the
        // extra layers.
        removeAllLayers();
        addGPMapLayers();
        addAllExtraLayers();
    }

    @Override
    public void addGPMapLayers() {
        if (getGpMap() != null) {

            // Walks the list from the end, so the first GPMap service is added last and ends up at
            // the end of the operational layer list. Services with no config entry are skipped.
            List<GPMapService> gpMapServices = getGpMap().getGpMapServices();

            //reverse order
            for (int i = gpMapServices.size() - 1; i >= 0; i--) {
                GPMapService gpMapService = gpMapServices.get(i);
                MapService mapService = Config.getInstance().getMapService(gpMapService.getMapId());
                if(mapService != null) {
                    addMapLayer(mapService, gpMapService);
                }
            }
        }
    }

    @Override
    public void addAllExtraLayers() {
        // Relies on the parallel lists having the same length; index i of each list describes the
        // same extra layer.
        if (additionalMapServices != null) {
            for (int i = 0; i < additionalMapServices.size(); i++) {
                addMapLayer(additionalMapServices.get(i), additionalGPMapServices.get(i));
            }
        }
    }

    @Override
    public void addGraphicLayer() {
        // Locks on the overlay list itself; the overlay is added only once and only when the map
        // has at least one operational layer.
        synchronized (mapView.getGraphicsOverlays()) {
            if (mMap.getOperationalLayers().size() > 0 && !mapView.getGraphicsOverlays().contains(graphicsLayer)) {
                mapView.getGraphicsOverlays().add(graphicsLayer);
            }
        }
    }

    private void reAddGraphicLayer() {
        // Does nothing while the map has no operational layers, so the overlay is not attached to
        // an empty map.
        if (mMap.getOperationalLayers().size() > 0) {

            if (graphicsLayer != null) {
                mapView.getGraphicsOverlays().remove(graphicsLayer);
                try {
                    mapView.getGraphicsOverlays().add(graphicsLayer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void removeAllLayers() {
        Log.d(TAG, "removeAllLayers()");
        // Clears the map's operational layers and the cluster graphics first, then drops every
        // wrapper from the event bus.
        if (mapView.getMap() != null && mapView.getMap().getOperationalLayers() != null) {
            mapView.getMap().getOperationalLayers().clear();
        }
        if (clusterLayerWrapper != null) {
            clusterLayerWrapper.removeAllGraphics();
            clusterLayerWrapper.setVisible(false);
        }

        // Iterates over a copy because unregisterLayerWrapper removes entries from
        // layerWrappers.values(), which would break iteration over the live map.
        List<LayerWrapper> copy = new ArrayList<>();
        copy.addAll(layerWrappers.values());
        for (LayerWrapper layerWrapper : copy) {
            unregisterLayerWrapper(layerWrapper);
        }

        layerWrappers.clear();
    }

    @Override
    public void removeMapLayer(MapService mapService) {
        // First removes the layer found in the index by service id, along with its wrapper.
        Layer opLayer = layersIndex.get(mapService.getId());
        if (opLayer != null) {
            unregisterLayerWrapper(opLayer);
            mMap.getOperationalLayers().remove(opLayer);
            layersIndex.remove(mapService.getId());
        }

        try {
            // Then removes any other operational layer whose name equals the service id, ignoring
            // case; the loop runs over a copy so removal does not disturb it.
            for (Layer opl : new ArrayList<>(mMap.getOperationalLayers())) {
                Log.d(TAG, "operationalLayrs: " + opl.getName());
                if (opl.getName().equalsIgnoreCase(mapService.getId())) {
                    mMap.getOperationalLayers().remove(opl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void addMapLayer(final MapService mapService, final GPMapService gpMapService) {

        // The factory layer is created up front, but the WMS branch ignores it and builds its own
        // WmsLayer once the service has loaded. If the type is null, nothing is added.
        Layer layer = LayerFactory.create(context, mapService, gpMapService, mapView, mApi);

        if (mapService.getType() != null) {
            Log.d(TAG, String.format("addMapLayer: Url[%s], Id[%s], Type[%s]", mapService.getServiceUrl(), mapService.getId(), mapService.getType()));

            // A cluster service gets a ClusterLayer overlay on the view; its factory layer still
            // goes through the private addMapLayer below, which does nothing when that layer is
            // null.
            if (mapService.getType() == MapServiceType.cluster) {
                mapView.setMap(mMap);
                clusterLayerWrapper = new ClusterLayer(mapService, mapView, context, this);
                clusterLayer = clusterLayerWrapper.getOverlay();
                if (!mapView.getGraphicsOverlays().contains(clusterLayer)) {
                    clusterLayerWrapper.add(mapView);
                }
            }

            if (LayerFactory.isWMS(mapService)) {
                // WMS services are loaded first, so the layer can be built from the names the
                // server advertises. The service uses the same request configuration and user
                // credentials as other layers.
                final WmsService wmsService = new WmsService(mapService.getServiceUrl());
                wmsService.setRequestConfiguration(LayerFactory.getRequestConfiguration());

                wmsService.setCredential(Config.getInstance().getUserCredentials());

                wmsService.addLoadStatusChangedListener(event -> {

                    gpMapService.setLoadStatus(event.getNewLoadStatus());

                    ArcGISRuntimeException loadError = wmsService.getLoadError();
                    if (event.getNewLoadStatus() == LoadStatus.FAILED_TO_LOAD) {
                        loadError.printStackTrace();

                        // Errors in the ArcGIS runtime domain are reported to the user once and
                        // not retried; errors in any other domain fall through to the retry
                        // branch.
                        if (loadError.getErrorDomain() == ArcGISRuntimeException.ErrorDomain.ARCGIS_RUNTIME) {
                            Log.e(TAG, String.format("wmsError: Url[%s], \nId[%s], \nType[%s], \nErrorCode[%d] \nAdditionalMessage[%s] \nMessage[%s] ",
                                    mapService.getServiceUrl(), mapService.getId(), mapService.getType(),
                                    loadError.getErrorCode(),
                                    loadError.getAdditionalMessage(),
                                    loadError.getMessage()));

                            String notLoadLayerMsg = String.format("Wystąpił błąd %d. Warstwa \"%s\" nie może zostac załadowana.",
                                    loadError.getErrorCode(), mapService.getId());

                            EventBus.getDefault().post(new ShowMapMessageEvent(notLoadLayerMsg, MessageType.INFO));
                        } else {
                            Log.d(TAG, "reload: " + wmsService.getUri() + " status: " + event.getNewLoadStatus());

                            String servicePath = mapService.getServiceUrl();

                            // The wait starts at 1000 ms, or at the stored value for this URL. The
                            // stored value grows by 1000 after each failure until it passes
                            // MAXIMUM_DELAY, then is stored as MAXIMUM_DELAY. Example: the first
                            // failure waits 1000 and stores 2000; the second waits 2000 and stores
                            // 3000.
                            int delay = 1000;

                            if (retryDelay != null && retryDelay.containsKey(servicePath)) {
                                delay = retryDelay.get(servicePath);
                            }

                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                // removeExtraLayer drops the URL from wmsLoader, so a pending
                                // retry for a removed or replaced service does nothing.
                                if (wmsLoader.get(servicePath) == wmsService) {
                                    wmsService.retryLoadAsync();
                                }
                            }, delay);

                            if (delay <= MAXIMUM_DELAY) {
                                delay += 1000;
                            } else {
                                delay = MAXIMUM_DELAY;
                            }

                            retryDelay.put(servicePath, delay);
                        }

                    } else if (wmsService.getLoadStatus() == LoadStatus.LOADED) {

                        // Every non-blank layer name in the service tree is requested. If there
                        // are none, no layer is added and only an error is logged.
                        List<String> layerNames = getNamesForWmsService(wmsService.getServiceInfo().getLayerInfos(), new ArrayList<>());

                        if (layerNames.size() != 0) {
                            WmsLayer wmsLayer = new WmsLayer(mapService.getServiceUrl(), layerNames);
                            wmsLayer.setRequestConfiguration(LayerFactory.getRequestConfiguration());

                            addMapLayer(mapService, gpMapService, wmsLayer);
                        } else {
                            Log.e(TAG, "getNamesForWmsService() return empty array");
                        }
                    }
                });
                // The service is stored before loadAsync starts, so the listener's identity check
                // in the retry branch already sees it.
                wmsLoader.put(mapService.getServiceUrl(), wmsService);
                wmsService.loadAsync();
            } else {
                addMapLayer(mapService, gpMapService, layer);
            }
        }
    }

    /**
     * Shared final step for both factory layers and WMS layers; a null layer is ignored.
     */
    private void addMapLayer(final MapService mapService, final GPMapService gpMapService, final Layer layer) {
        if (layer != null) {

            // The wrapper is registered before the layer is added, so its key is the layer count
            // before the add. Example: with two layers present, the new wrapper gets key 2.
            registerLayerWrapper(new LayerWrapper(layer, mapService, gpMapService));
            mMap.getOperationalLayers().add(layer);
            mapView.setMap(mMap);

            layersIndex.put(gpMapService.getMapId(), layer);

            Log.d(TAG, String.format("addedMapLayer: Url[%s], Id[%s], Type[%s]",
                    mapService.getServiceUrl(), mapService.getId(), mapService.getType()));

            // Each added layer moves the graphics overlay, with its graphics, to the top, when
            // operational layers exist.
            reAddGraphicLayer();

            // Cluster layers skip the load listener, so their load status, opacity and name are
            // not managed here.
            if (mapService.getType() == MapServiceType.cluster) {
                return;
            }

            layer.addLoadStatusChangedListener(event -> {

                gpMapService.setLoadStatus(event.getNewLoadStatus());

                Log.i(TAG, "load status: " + event.getNewLoadStatus());

                // Opacity, visibility and name are applied only after LOADED, when the layer can
                // take its final properties.
                if (LoadStatus.LOADED == event.getNewLoadStatus()) {

                    updateLayerProperties(mapService, gpMapService);
                    setSingleLayerVisibility(layer, gpMapService);

                    // set layer name
                    layer.setName(mapService.getLabel());

                    Log.d(TAG, mapService.getServiceUrl() + ": " + event.getNewLoadStatus());

                } else if (layer.getLoadError() != null && (LoadStatus.NOT_LOADED == event.getNewLoadStatus())
                        || LoadStatus.FAILED_TO_LOAD == event.getNewLoadStatus()) {

                    layer.getLoadError().printStackTrace();

                    // Builds a warning from the cantLoadLayer string plus the service label and
                    // posts it on GPEventBus.
                    String message = getContext().getString(R.string.cantLoadLayer) + " " + mapService.getLabel();

                    GPEventBus.getInstance().post(new ShowMapMessageEvent(message, MessageType.WARNING));


                    if (layer.getLoadError().getCause() != null) {
                        layer.getLoadError().getCause().printStackTrace();
                    }

                    Log.e(TAG, "problem occurred during loading ms \nserviceUrl: " + mapService.getServiceUrl() +
                            "\nmessage: " + layer.getLoadError().getMessage() +
                            "\ncause: " + layer.getLoadError().getCause() +
                            "\nnewLoadStatus: " + event.getNewLoadStatus().toString());
                }
            });
        }
    }

    /**
     * Depth-first walk that appends each parent's name before its children's names to the shared
     * list, skipping blank names. Example: an unnamed root with children a and b yields [a, b].
     */
    private List<String> getNamesForWmsService(List<WmsLayerInfo> layerInfos, List<String> names) {

        for (WmsLayerInfo wmsLayerInfo : layerInfos) {
            if (!Strings.isEmptyOrWhitespace(wmsLayerInfo.getName())) {
                names.add(wmsLayerInfo.getName());
            }

            if (wmsLayerInfo.getSublayerInfos().size() > 0) {
                getNamesForWmsService(wmsLayerInfo.getSublayerInfos(), names);
            }
        }
        return names;
    }

    /**
     * Registers the wrapper on the event bus so it can receive events, then broadcasts the updated
     * wrapper map.
     */
    private void registerLayerWrapper(LayerWrapper lw) {
        long layerId = mMap.getOperationalLayers().size();
        layerWrappers.put(layerId, lw);
        GPEventBus.getInstance().register(lw);

        GPEventBus.getInstance().post(new LayerListChanged(layerWrappers));
    }

    /**
     * Answers a LayerListRequest by posting the current wrapper map on GPEventBus.
     */
    @Subscribe
    public void onEvent(LayerListRequest layerListRequest) {
        Log.d(TAG, "Event odświeżenia listy warstw");
        GPEventBus.getInstance().post(new LayerListChanged(layerWrappers));
    }

    private void unregisterLayerWrapper(LayerWrapper lw) {
        if (lw != null) {
            // Removes the wrapper by value, since its key is not known here.
            layerWrappers.values().remove(lw);
            GPEventBus.getInstance().unregister(lw);
        }
    }

    /**
     * Finds the wrapper by identity with its layer; if several match, the last one wins. A
     * LayerListChanged event is posted even when no wrapper was found.
     */
    private void unregisterLayerWrapper(Layer layer) {
        LayerWrapper lw = null;
        for (LayerWrapper candidate : layerWrappers.values()) {
            if (candidate.getLayer() == layer) {
                lw = candidate;
            }
        }

        unregisterLayerWrapper(lw);
        GPEventBus.getInstance().post(new LayerListChanged(layerWrappers));
    }

    @Override
    public void setLayerOpacity(GPMapService gpMapService, MapService mapService) {
        Layer layer = layersIndex.get(gpMapService.getMapId());
        if (layer != null) {
            // Converts the double alpha to a float by way of its decimal string. Example: 0.7
            // becomes "0.7" and then 0.7f.
            layer.setOpacity(Float.parseFloat(Double.toString(gpMapService.getAlpha())));
        }
    }

    @Override
    public void setLayerVisibility(MapService mapService, GPMapService gpMapservice) {
        Log.d(TAG, "setLayerVisibility() " + mapService.getServiceUrl() + " : " + gpMapservice.isVisible());
        setSingleLayerVisibility(layersIndex.get(gpMapservice.getMapId()), gpMapservice);


        // For the cluster id, the cluster wrapper must already exist, because its visibility
        // follows the service flag.
        if (gpMapservice.getMapId().equals(LAYER_ID)) {
            clusterLayerWrapper.setVisible(gpMapservice.isVisible());
        }
    }

    /**
     * With scale control on, visibility depends on the map scale and overrides the service's
     * visible flag. Otherwise the layer simply follows that flag. A missing layer that should be
     * visible is added again from config.
     */
    private void setSingleLayerVisibility(Layer layer, GPMapService gpMapService) {
        if (layer != null) {
            if (gpMapService.isOnScaleChangeActive()) {

                double mapScale = mapView.getMapScale();

                // Scales are denominators, so the layer shows while maxScale <= mapScale <=
                // minScale. Example: min 50000, max 1000 and map scale 10000 give visible; map
                // scale 80000 gives hidden.
                if (gpMapService.getMaxScale() <= mapScale && gpMapService.getMinScale() >= mapScale) {

                    layer.setVisible(true);
                    gpMapService.setVisible(true);
                } else {
                    layer.setVisible(false);
                    gpMapService.setVisible(false);
                }
            } else {
                layer.setVisible(gpMapService.isVisible());
            }
            GPEventBus.getInstance().post(new LayerListChanged(layerWrappers));
        } else if (gpMapService.isVisible()) {
            Log.d(TAG, "layer is null, adding them again");

            MapService mapService = Config.getInstance().getMapService(gpMapService.getMapId());
            if(mapService != null) {
                addMapLayer(mapService, gpMapService);
            }
        }
    }

    private GPMap getGpMap() {
        return gpMap;
    }

    @Override
    public void updateLayerProperties(MapService mapService, GPMapService gpMapservice) {
        if (mapService != null) {
            setLayerOpacity(gpMapservice, mapService);
        }
    }

    @Override
    public void refreshEditingLayer(Object layerUrl, int layerId) {

        // layerId is a position in the operational layer list, and the layer there must be an
        // ArcGISMapImageLayer. Its tables and layers are reloaded and its sublayers reset.
        ArcGISMapImageLayer layer = (ArcGISMapImageLayer) mMap.getOperationalLayers().get(layerId);
        if (layer != null) {

            layer.loadTablesAndLayersAsync();
            layer.resetSublayers();
        }
    }

    @Override
    public double getScale() {
        return mapView.getMapScale();
    }

    @Override
    public void zoomToGeometry(Geometry geometry) {
        zoomToGeometry(geometry, true);
    }

    @Override
    public void zoomToGeometry(Geometry geometry, boolean addToGraphicsLayer) {
        // The addToGraphicsLayer argument is forwarded; the viewpoint is always set.
        zoomToGeometry(geometry, addToGraphicsLayer, true);
    }

    @Override
    public void zoomToGeometry(Geometry geometry, boolean addToGraphicsLayer, boolean setViewpoint) {
        // A null geometry moves nothing and draws nothing, but layer visibility is still
        // re-evaluated, since the scale may have changed.
        if (geometry != null) {
            if (setViewpoint) {
                mapView.setViewpointGeometryAsync(geometry);
            }

            if (addToGraphicsLayer) {
                Graphic graphic = GeometryFactory.geometryAsGraphic(geometry);
                addGraphic(graphic);
            }
        }
        Log.d("Eliasz", "zoomToGeometry");
        changeAllLayersVisibilty();
    }

    @Override
    public void zoomToGeometryWithDefaultScale(Geometry geometry) {
        // Only the center moves, so the current scale is kept. A center with NaN coordinates
        // leaves the viewpoint as it is.
        Point center = GeometryFactory.getCalloutPosition(geometry, getSpatialReference());

        if (!Double.isNaN(center.getX()) && !Double.isNaN(center.getY())) {
            mapView.setViewpointCenterAsync(center);
        }

        changeAllLayersVisibilty();
    }

    @Override
    public int getEpsgId() {
        return mapView.getSpatialReference().getWkid();
    }

    @Override
    public void addGraphic(Graphic graphic) {
        graphicsLayer.getGraphics().add(graphic);
    }

    @Override
    public void clearGraphics() {
        graphicsLayer.getGraphics().clear();
    }

    @Override
    public GraphicsOverlay getGraphicsLayer() {
        return graphicsLayer;
    }

    @Override
    public void addLayerToModule(final MapService mapService, final GPMapService gpMapService) {
        //module
        gpMap.getMapServices().add(mapService);
        gpMap.getGpMapServices().add(gpMapService);
    }

    @Override
    public void pause() {
        mapView.pause();
    }

    @Override
    public void setGPMap(GPMap map) {
        gpMap = map;
    }

    @Override
    public SpatialReference getSpatialReference() {
        return mapView.getSpatialReference();
    }

    @Override
    public Polygon getExtent() {
        return mapView.getVisibleArea();
    }

    /**
     * Takes screen coordinates and passes them through a projection into the view's spatial
     * reference. It then truncates them to ints and converts them to a map location. The map is
     * also re-centered on any non-null result, so every caller causes that recentering.
     */
    private Point toMapPoint(float eventX, float eventY) {
        Point projectThis = new Point(eventX, eventY);
        projectThis = (Point) GeometryEngine.project(projectThis, mapView.getSpatialReference());

        android.graphics.Point screenPoint = new android.graphics.Point((int) projectThis.getX(), (int) projectThis.getY());
        projectThis = mapView.screenToLocation(screenPoint);

        if (projectThis != null) {
            mapView.setViewpointCenterAsync(projectThis);
        }

        return projectThis;
    }

    @Override
    public Point toMapPoint(MotionEvent motionEvent) {
        return toMapPoint(motionEvent.getX(), motionEvent.getY());
    }

    @Override
    public boolean isInMapMaxExtent(Geometry geometry) {
        // Any failure in the within test is logged and reported as outside the extent.
        boolean isWithin = false;
        try {
            isWithin = GeometryEngine.within(geometry, Config.getInstance().getFullExtent());
        } catch (Exception e) {
            Log.w(getClass().getName(), "Problem ze sprawdzaniem czy punkt jest w maksymalnym zasiegu mapy", e);
        }
        return isWithin;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public MapInfo getMapInfo() {
        return new MapInfo(this);
    }

    @Override
    public boolean zoomToCluster(float eventX, float eventY) {
        // handled is set inside the identify done listener, so the value returned is whatever that
        // listener has set by the time this method returns.
        final AtomicBoolean handled = new AtomicBoolean(false);
        if (clusterLayer != null) {
            double tolerance = 5;
            android.graphics.Point screenPoint = new android.graphics.Point((int) eventX, (int) eventY);


            // Identifies at most one graphic within 5 pixels of the touch in the cluster overlay
            // only.
            final ListenableFuture<IdentifyGraphicsOverlayResult> identifyGraphic = mapView.identifyGraphicsOverlayAsync(clusterLayer, screenPoint, tolerance, false, 1);

            identifyGraphic.addDoneListener(() -> {

                try {
                    List<Graphic> graphics = identifyGraphic.get().getGraphics();

                    if (graphics.size() > 0) {
                        Map<String, Object> attributes = graphics.get(0).getAttributes();
                        if (attributes.containsKey("clusterCount")) {
                            int clusterCount = Integer.valueOf(attributes.get("clusterCount").toString());

                            // A cluster of more than one point zooms to the extent stored in its
                            // attributes. A single point instead posts a callout event titled and
                            // detailed by the cluster wrapper.
                            if (clusterCount > 1) {

                                Envelope extent = new Envelope(Double.valueOf(attributes.get("extentXMin").toString()),
                                        Double.valueOf(attributes.get("extentYMin").toString()),
                                        Double.valueOf(attributes.get("extentXMax").toString()),
                                        Double.valueOf(attributes.get("extentYMax").toString()),
                                        mapView.getSpatialReference());

                                float scale;
                                // The second argument of setViewpointGeometryAsync is padding.
                                // Wide, dense clusters get 7, all others 10. Example: width 8000
                                // with 250 points gives 7; width 8000 with 150 points gives 10.
                                if (extent.getXMax() - extent.getXMin() > 5000 && clusterCount > 200) {
                                    scale = 7;
                                } else {
                                    scale = 10;
                                }

                                mapView.setViewpointGeometryAsync(extent, scale);
                            } else {
                                String detailStr = clusterLayerWrapper.getCalloutDetail(attributes);
                                String titleStr = clusterLayerWrapper.getCalloutTitle(attributes);

                                // toMapPoint also re-centers the map on the tapped location before
                                // the callout event is posted.
                                CalloutShowEvent calloutShowEvent = new CalloutShowEvent(toMapPoint(eventX, eventY), titleStr, detailStr, attributes, false);
                                GPEventBus.getInstance().post(calloutShowEvent);
                                handled.set(true);

                            }

                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "zoomToCluster identify failed", e);
                }
            });
        }

        return handled.get();
    }

    @Override
    public void refreshClusterLayer() {
        if (clusterLayerWrapper != null) {
            clusterLayerWrapper.redraw();
        }
    }

    @Override
    public void centerAbove(Point destiny, int paddingDimen) {
        // Finds the map location at screen point (0, padding) and subtracts its Y from the top of
        // the visible extent, which gives the map height of the padding.
        Point topCenter = toMapPoint(0, context.getResources().getDimensionPixelSize(paddingDimen));
        double dypad = getExtent().getExtent().getYMax() - topCenter.getY();

        // Shifts the center down by half that height. Example: yMax 1000 and topCenter y 900 give
        // dypad 100, so the center y is destiny.y minus 50.
        Point newCenter = new Point(destiny.getX(), destiny.getY() - dypad / 2, getSpatialReference());
        mapView.setViewpointCenterAsync(newCenter);
    }

    @Override
    public boolean isLayerOnMap(String layerName) {
        // Compares the given name with layer names, ignoring case. Loaded layers are named by
        // their service label, not by their id.
        for (Layer operationalLayer : mMap.getOperationalLayers()) {
            if (operationalLayer.getName().equalsIgnoreCase(layerName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        // The view reports a spatial reference only once a map has loaded, so this serves as the
        // readiness check.
        return mapView != null && mapView.getSpatialReference() != null;
    }

    @Override
    public void addExtraLayer(final WMS wms) {
        Log.d(TAG, "addExtraLayer(): " + wms.getServiceUrl());

        //GPMapService
        GPMapService gpMapService = new GPMapService();

        gpMapService.setMapId(wms.getId());
        gpMapService.setVisible(true);
        gpMapService.setAdditionalLayer(true);
        gpMapService.setIndex(mapView.getMap().getOperationalLayers().size() + 1);

        // Both lists get the new entry at position 0, which keeps their indexes aligned.
        additionalGPMapServices.add(0, gpMapService);
        additionalMapServices.add(0, wms);

        addMapLayer(wms, gpMapService);

        // For the cluster id, this relies on addMapLayer having just created clusterLayerWrapper.
        if (wms.getId().equals(LAYER_ID)) {
            clusterLayerWrapper.getOverlay().setVisible(true);
        }
    }

    @Override
    public void removeExtraLayer(WMS wms) {
        Log.d(TAG, "removed wms: " + wms.getServiceUrl());
        String layerId = wms.getId();

        if (layerId.equals(LAYER_ID)) {
            clusterLayerWrapper.getOverlay().setVisible(false);
        }

        // Removes matching entries from both parallel lists at the same index, so the lists stay
        // aligned.
        for (int i = 0; i < additionalMapServices.size(); i++) {
            if (additionalMapServices.get(i).getId().contentEquals(wms.getId())) {
                additionalMapServices.remove(i);
                additionalGPMapServices.remove(i);
            }
        }

        if (isLayerOnMap(layerId) || layersIndex.containsKey(layerId)) {
            removeMapLayer(wms);
        }

        // Cancels any WMS load still running and drops the URL from wmsLoader, so pending retries
        // for it stop.
        if (wmsLoader.containsKey(wms.getServiceUrl())) {
            try {
                WmsService wmsService = wmsLoader.get(wms.getServiceUrl());
                wmsService.cancelLoad();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            wmsLoader.remove(wms.getServiceUrl());
        }
    }

    @Override
    public boolean isWmsLayerAlreadyAdded(MapService wms) {
        for (MapService mapService : additionalMapServices) {
            // Matches by exact id; a null candidate or id never matches.
            if (wms != null && wms.getId() != null) {
                Log.d(TAG, mapService.getId() + " " + wms.getId());
                if (mapService.getId().contentEquals(wms.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void clearAdditionalLayers() {
        // Empties both parallel lists together; layers already on the map are not touched.
        if (additionalGPMapServices != null) {
            additionalGPMapServices.clear();
        }
        if (additionalMapServices != null) {
            additionalMapServices.clear();
        }
    }

    @Override
    public List<GPMapService> getAdditionalGPMapServices() {
        return additionalGPMapServices;
    }

    @Override
    public List<MapService> getAdditionalMapServices() {
        return additionalMapServices;
    }

    @Override
    public void centerAt(Point point, boolean animated) {
        if (point != null) {
            mapView.setViewpointCenterAsync(point);
        }
    }

    @Override
    public GPMap getGPMap() {
        return gpMap;
    }

    @Override
    public Point toMapPoint(Point screenPoint) {
        // Truncates the point's coordinates to whole pixels before converting them to a map
        // location.
        android.graphics.Point point = new android.graphics.Point();
        point.x = (int) screenPoint.getX();
        point.y = (int) screenPoint.getY();

        return mapView.screenToLocation(point);
    }

    @Override
    public Point toScreenPoint(Point mapPoint) {
        // The result carries screen pixel coordinates and no spatial reference.
        android.graphics.Point point = mapView.locationToScreen(mapPoint);

        return new Point(point.x, point.y);
    }

    @Override
    public MapView getMap() {
        return mapView;
    }

    @Override
    public void removeLayerByName(String layerName) {
        // Iterates over a copy so removal is safe. The match is exact and case-sensitive, and
        // layers without a name are skipped.
        for (Layer opl : new ArrayList<>(mMap.getOperationalLayers())) {
            if (opl.getName() != null && opl.getName().contentEquals(layerName)) {
                mMap.getOperationalLayers().remove(opl);
            }
        }
    }

    @Override
    public ClusterLayer getClusterLayerWrapper() {
        return clusterLayerWrapper;
    }

    /**
     * Called by changeAllLayersVisibilty after every indexed layer has been updated and the scale
     * bar refreshed.
     */
    public interface GPMapViewListener {
        void afterLayersVisibilityChanged();
    }
}
