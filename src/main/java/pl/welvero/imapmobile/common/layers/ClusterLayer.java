/*
 * Draws server-clustered point data for one layer of a composition on an ArcGIS graphics overlay.
 * After the map finishes loading, init fetches the composition metadata. syncMetadata then takes
 * this layer's renderers and maximum cluster scale. Each viewpoint change schedules a debounced
 * redraw, which requests clusters for the visible extent with a distance derived from screen
 * pixels. processServerData replaces the overlay contents with the returned clusters and single
 * features, and showCluster turns each of them into a marker and a count label. Redraws and
 * requests run only while the overlay is visible and the layer has been added, and the callout
 * helpers format attributes using the layer's metadata fields.
 */
package pl.welvero.imapmobile.common.layers;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.ClassBreaksRenderer;
import com.esri.arcgisruntime.symbology.Renderer;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.Symbol;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.LayersUtils;
import pl.welvero.imapmobile.model.data.MapService;
import pl.welvero.imapmobile.view.GPMapView;

public class ClusterLayer {
    /**
     * Holds every graphic the layer draws; processServerData clears and refills it on each
     * response, and its visibility gates redraws, metadata fetches and data requests.
     */
    private final GraphicsOverlay overlay = new GraphicsOverlay(GraphicsOverlay.RenderingMode.STATIC);

    private final int defaultWkid = 2180;
    private String TAG;
    private MapView mapView;
    private GPMapView gpMapView;
    private String url;
    private JsonNode metadata;
    private JsonNode layerMetadata;
    private String compositionId;
    private String layerId;
    private String filter;
    private boolean isInitDataLoaded;
    /**
     * Main-thread handler used only to debounce redraws; removeAllGraphics and each redraw drop
     * its pending callbacks.
     */
    Handler redrawing = new Handler(Looper.getMainLooper());

    /**
     * Supplies symbols for entries whose clusterCount is above 1; syncMetadata sets it, and while
     * it is null every cluster is drawn without a symbol of its own.
     */
    private Renderer clusterRenderer;
    private String imagesRelativeUrlPrefix = "";

    private ObjectMapper mapper;
    /**
     * Server clusters followed by single features turned into one-item clusters, in drawing order;
     * rebuilt on every server response.
     */
    private final List<JsonNode> clusters;
    /**
     * Map units per screen pixel, the extent width divided by the view width; e.g. 5000 map units
     * over 1000 px gives 5.
     */
    private double clusterResolution;
    /**
     * Clustering distance in screen pixels, set once from the display density.
     */
    private double clusterTolerance;

    /**
     * Map scale below which no clustering distance is sent; an integer maxClusterScale from the
     * layer metadata replaces it.
     */
    private int maxClusterScale = 2500;

    private MapService mapService;
    private RequestQueue queue;
    /**
     * True once add has placed the overlay on a map view, and toggled by setVisible; redraw and
     * getServerData do nothing while it is false.
     */
    private boolean isAdded = false;

    /**
     * Reads the service URL and the composition, layer, image prefix and filter parameters, then
     * resolves the filter placeholders once. The two done-loading listeners run init before
     * redraw, and the viewpoint listener redraws on every pan or zoom; these redraws have no
     * effect until add has been called.
     */
    public ClusterLayer(MapService mapService, MapView mapView, Context context, GPMapView gpMapView) {
        this.TAG  = this.getClass().getSimpleName();
        clusters = new ArrayList<>();
        mapper = new ObjectMapper();
        clusterTolerance = getTolerance(context);
        this.mapView = mapView;
        this.mapService = mapService;
        this.url = mapService.getServiceUrl();
        this.compositionId = mapService.getParams().getParamValue("compositionId");
        this.layerId = mapService.getParams().getParamValue("layerId");
        this.imagesRelativeUrlPrefix = mapService.getParams().getParamValue("imagesRelativeUrlPrefix");
        this.filter = mapService.getParams().getParamValue("filter");
        // parseFilter reads the filter field, so the raw value must be assigned to it first.
        this.filter = parseFilter();

        queue = Volley.newRequestQueue(context);
        this.gpMapView = gpMapView;

        Log.d(TAG, mapService.getServiceUrl());

        mapView.getMap().addDoneLoadingListener(() -> init());
        mapView.getMap().addDoneLoadingListener(() -> redraw());
        mapView.addViewpointChangedListener((e) -> redraw());
    }

    public GraphicsOverlay getOverlay() {
        return overlay;
    }

    /**
     * Example: a display density of 2.0 gives 2.0 * 160 * 0.4 = 128 pixels; the int cast drops any
     * fraction.
     */
    private int getTolerance(Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // tolerance in pixels: 0.4 of an inch at 160 dpi, scaled by display density
        int dpAsPixels = (int) (scale * 160.0F * 0.4F);

        return dpAsPixels;
    }

    /**
     * Replaces each placeholder found in the filter with its value. TIMESTAMP_MONTH_AGO comes from
     * LayersUtils.timestampMonthAgo, and any other placeholder comes from the map returned by
     * LayersUtils.getFunction. A placeholder with no value there becomes an empty string, and
     * String.replace substitutes every occurrence of it.
     */
    public String parseFilter(){
        String _filter = filter;
        List<String> paramsToFind = LayersUtils.findPlaceholders(_filter);

        for (int i = 0; i < paramsToFind.size(); i++){
            String value = "";
            String param = paramsToFind.get(i);

            if (paramsToFind.get(i).contentEquals("TIMESTAMP_MONTH_AGO")){
                value = LayersUtils.timestampMonthAgo();
            } else {
                Map<String, Object> result = LayersUtils.getFunction(param);
                if (result != null && result.containsKey(param)){
                    value = (String) result.get(param);
                }
            }
            _filter = _filter.replace(paramsToFind.get(i), value);
        }

        return _filter;
    }

    /**
     * Cancels every queued request, pending cluster data included, and then requests the
     * composition metadata. On success it syncs this layer's settings and triggers a redraw.
     * Nothing is sent while the overlay is hidden.
     */
    public void fetchMetadata() {
        if (queue != null) {
            queue.cancelAll((request) -> true);
        }

        if (overlay.isVisible() == false) {
            return;
        }

        Uri uri = Uri.parse(url);
        // Builds the service URL followed by /composition/get/{compositionId}.
        String urlString = uri.buildUpon()
                .appendPath("composition")
                .appendPath("get")
                .appendPath(compositionId)
                .build().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString,
                (response) -> {
                    try {
                        metadata = mapper.readTree(response);
                        syncMetadata();
                        mapViewChanged();
                        isInitDataLoaded = true;
                    } catch (Exception ex) {
                        Log.e(TAG, "Cannot sync metadata", ex);
                    }
                },
                (error) -> {
                    // Clearing the flag lets a later init send the request again.
                    isInitDataLoaded = false;
                    Log.e(TAG, "Connection error: " + error);
                });


        // The flag is set as soon as the request is queued, so init calls made while it is pending
        // skip the fetch; the error callback resets it.
        isInitDataLoaded = true;
        queue.add(stringRequest);
    }

    /**
     * Walks the renderer JSON in place and prefixes every "url" value with
     * imagesRelativeUrlPrefix. This covers any depth of nested objects and objects held directly
     * in arrays; e.g. the prefix "img/" turns "a.png" into "img/a.png". Arrays nested inside
     * arrays are not entered, and the same node is returned.
     */
    public JsonNode fixUrlRelativePath(String imagesRelativeUrlPrefix, JsonNode ren) {
        Iterator<String> iterator = ren.fieldNames();
        while (iterator.hasNext()) {
            String field = iterator.next();
            JsonNode val = ren.get(field);
            if (field.contentEquals("url")) {
                ((ObjectNode) ren).put(field, imagesRelativeUrlPrefix + val.textValue());
            } else if (val.isObject()) {
                fixUrlRelativePath(imagesRelativeUrlPrefix, val);
            } else if (val.isArray()) {
                Iterator<JsonNode> i = val.elements();
                while (i.hasNext()) {
                    JsonNode n = i.next();
                    if (n.isObject()) {
                        fixUrlRelativePath(imagesRelativeUrlPrefix, n);
                    }
                }
            }
        }
        return ren;
    }

    /**
     * The max value is the upper bound that showCluster compares with a strict less-than when it
     * chooses a symbol.
     */
    private ClassBreaksRenderer.ClassBreak createClassBreak(String label, String desc, int max, SimpleMarkerSymbol symbol) {
        ClassBreaksRenderer.ClassBreak classBreak = new ClassBreaksRenderer.ClassBreak();
        classBreak.setLabel(label);
        classBreak.setDescription(desc);
        classBreak.setMaxValue(max);
        classBreak.setSymbol(symbol);
        return classBreak;
    }

    /**
     * Builds the bbox as "xmin,ymin,xmax,ymax" and a clustering distance in map units. Example: a
     * resolution of 10 units per pixel and a tolerance of 128 px give a minDist of 1280. When
     * maxClusterScale is positive and the current map scale is below it, -1 is sent instead.
     */
    public void clusterGraphics(Envelope extent) {
        Log.i(TAG, "Clusterlayer clusterGraphics");
        String bboxString = extent.getXMin() + "," + extent.getYMin() + "," + extent.getXMax() + "," + extent.getYMax();
        double minDist = clusterResolution * clusterTolerance;

        if (maxClusterScale > 0) {
            double scale = mapView.getMapScale();
            if (scale < maxClusterScale) {
                minDist = -1;
            }
        }

        getServerData(bboxString, minDist);
    }

    /**
     * Przetwarzanie danych o grafice z serwera
     *
     * @param json
     */
    private void processServerData(JsonNode json) {
        // Hidden overlays ignore late responses. Otherwise graphics and the cluster list are
        // cleared, then clusters and single features are rebuilt into one list.
        if (overlay.isVisible() == false) {
            return;
        }

        Log.i(TAG, "ClusterLayer getServerData + " + (json != null));

        overlay.getGraphics().clear();
        clusters.clear();

        // Server clusters are kept as sent, except that their extent array is also copied into
        // separate fields.
        if (json != null && json.has("clusters")) {
            JsonNode json_cls = json.get("clusters");
            for (int i = 0; i < json_cls.size(); i++) {
                JsonNode obj = json_cls.get(i);
                JsonNode attr = obj.get("attributes");
                expandAttributesExtent(attr);
                clusters.add(obj);
            }
        }

        if (json != null && json.has("features")) {
            JsonNode json_arr = json.get("features");
            for (int i = 0; i < json_arr.size(); i++) {
                JsonNode obj = json_arr.get(i);
                // Each feature is reshaped to {x, y, attributes} so that clusterCreate can treat
                // it as a one-item cluster appended after the server clusters.
                ObjectNode pt = mapper.createObjectNode();
                pt.put("x", obj.get("geometry").get("x"));
                pt.put("y", obj.get("geometry").get("y"));
                pt.put("attributes", obj.get("attributes"));

                clusterCreate(pt);
            }
        }

        showAllClusters();
    }

    /**
     * Wraps one point as a cluster with a count of 1 and appends it to clusters. Its clusterId is
     * the list size plus one, so with three entries already present the new one gets id 4. The
     * extent is the degenerate box [x, y, x, y], which is also copied into extentXMin through
     * extentYMax. A point without attributes first gets an empty attributes object.
     */
    public void clusterCreate(ObjectNode pt) {
        int clusterId = clusters.size() + 1;
        if (!pt.has("attributes") && pt.get("attributes") == null) {
            pt.put("attributes", mapper.createObjectNode());
        }
        ObjectNode attr = (ObjectNode) pt.get("attributes");
        attr.put("clusterId", clusterId); // clusterId
        attr.put("clusterCount", 1); // clusterCount

        ArrayNode ext = mapper.createArrayNode();
        ext.add(pt.get("x")); // xmin
        ext.add(pt.get("y")); // ymin
        ext.add(pt.get("x")); // xmax
        ext.add(pt.get("y")); // ymax
        attr.put("extent", ext);

        attr = (ObjectNode) expandAttributesExtent(attr);

        ObjectNode newCluster = mapper.createObjectNode();
        newCluster.put("x", pt.get("x"));
        newCluster.put("y", pt.get("y"));
        newCluster.put("attributes", attr);

        clusters.add(newCluster);
    }

    /**
     * Finds the first entry in metadata.layers whose layerId matches this layer and applies its
     * settings: the maximum cluster scale, the overlay renderer used for graphics without their
     * own symbol, and the cluster renderer. When the metadata has no clusterRenderer, a default
     * class-breaks renderer is built. Nothing changes when the metadata has no layers or an empty
     * layer list.
     */
    public void syncMetadata() throws Exception {
        Log.d("mandela", "syncMetadata()");
        if (metadata != null && metadata.has("layers")) {
            if (metadata.get("layers").iterator().hasNext()) {
                boolean found = false;
                Iterator<JsonNode> it = metadata.get("layers").iterator();
                while (!found && it.hasNext()) {
                    JsonNode layerNode = it.next();
                    if (layerNode.has("layerId") && layerNode.get("layerId").asText().contentEquals(layerId)) {
                        layerMetadata = layerNode;
                        found = true;
                    }
                }

                if (layerMetadata.has("serverClustering") && layerMetadata.get("serverClustering").asBoolean() == false) {
                    Log.i(TAG, "ClusterLayer client clustering not supported!!!");
                }

                if (layerMetadata.has("maxClusterScale") && layerMetadata.get("maxClusterScale").isInt()) {
                    maxClusterScale = layerMetadata.get("maxClusterScale").asInt();
                }

                if (layerMetadata.has("renderers") && layerMetadata.get("renderers").has("renderer")) {
                    JsonNode ren = layerMetadata.get("renderers").get("renderer");
                    ren = fixUrlRelativePath(imagesRelativeUrlPrefix, ren);
                    Renderer renderer = Renderer.fromJson(ren.toString());
                    overlay.setRenderer(renderer);
                }

                // A cluster renderer parsed from the metadata may not be class-breaks based; in
                // that case showCluster assigns no cluster symbols.
                if (layerMetadata.has("renderers") && layerMetadata.get("renderers").has("clusterRenderer")) {
                    JsonNode ren = layerMetadata.get("renderers").get("clusterRenderer");
                    ren = fixUrlRelativePath(imagesRelativeUrlPrefix, ren);
                    clusterRenderer = ClassBreaksRenderer.fromJson(ren.toString());
                } else {
                    // Default breaks: a red 20 px circle below 10 items, green 30 px below 1000,
                    // blue 40 px below 100000. showCluster reads only the breaks, not the field
                    // name, minimum or default symbol.
                    ClassBreaksRenderer renderer = new ClassBreaksRenderer();
                    renderer.setFieldName("clusterCount");
                    renderer.setMinValue(2);

                    SimpleMarkerSymbol s1 = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, mapView.getContext().getResources().getColor(android.R.color.holo_red_light), 20);
                    SimpleMarkerSymbol s2 = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, mapView.getContext().getResources().getColor(android.R.color.holo_green_light), 30);
                    SimpleMarkerSymbol s3 = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, mapView.getContext().getResources().getColor(android.R.color.holo_blue_light), 40);

                    ClassBreaksRenderer.ClassBreak cb1 = createClassBreak("10", "", 10, s1);
                    ClassBreaksRenderer.ClassBreak cb2 = createClassBreak("1000", "", 1000, s2);
                    ClassBreaksRenderer.ClassBreak cb3 = createClassBreak("100000", "", 100000, s3);

                    renderer.getClassBreaks().add(cb1);
                    renderer.getClassBreaks().add(cb2);
                    renderer.getClassBreaks().add(cb3);

                    SimpleMarkerSymbol defaultSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, mapView.getContext().getResources().getColor(android.R.color.darker_gray), 10);
                    renderer.setDefaultSymbol(defaultSymbol);

                    clusterRenderer = renderer;
                }
            }
        }
    }

    /**
     * Collects the graphics of all clusters first, then adds them to the overlay in one call.
     */
    public void showAllClusters() {
        Log.d(TAG, "showAllClusters");

        List<Graphic> graphicsList = new ArrayList<>();
        for (JsonNode cluster : clusters) {
            graphicsList.addAll(showCluster(cluster));
        }
        overlay.getGraphics().addAll(graphicsList);
        graphicsList.clear();
    }

    /**
     * Copies the four-element extent array into the scalar attributes extentXMin, extentYMin,
     * extentXMax and extentYMax on the same node, leaving extent itself in place. A node without
     * extent is returned unchanged.
     */
    public JsonNode expandAttributesExtent(JsonNode jsonNode) {
        if (jsonNode.has("extent")) {
            JsonNode ext = jsonNode.get("extent");
            ObjectNode attr = (ObjectNode) jsonNode;
            attr.put("extentXMin", ext.get(0)); // xmin
            attr.put("extentYMin", ext.get(1)); // ymin
            attr.put("extentXMax", ext.get(2)); // xmax
            attr.put("extentYMax", ext.get(3)); // ymax
            jsonNode = attr;
        }
        return jsonNode;
    }

    /**
     * Empties the overlay and the cluster list, then cancels queued requests and pending redraws
     * so that nothing already scheduled refills the overlay.
     */
    public void removeAllGraphics() {
        Log.i(TAG, "ClusterLayer removeAllGraphics");
        overlay.getGraphics().clear();
        clusters.clear();
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
        if (redrawing != null) {
            redrawing.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs only until the metadata fetch has started. It draws one marker at a fixed point given
     * in defaultWkid, seeds clusterResolution from the gpMapView extent and fetches the metadata.
     * The marker stays until the first server response clears the overlay.
     */
    public void init() {
        if (isInitDataLoaded == false) {
            SimpleMarkerSymbol symbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, mapView.getContext().getResources().getColor(R.color.colorPrimaryDark), 10);
            Point point = getPoint(635988, 482649, defaultWkid);
            Graphic newGraphic = new Graphic(point, symbol);
            overlay.getGraphics().add(newGraphic);

            if (gpMapView.getExtent() != null) {
                clusterResolution = gpMapView.getExtent().getExtent().getWidth() / mapView.getWidth();
            }

            fetchMetadata();
        }
    }

    /**
     * Returns the point unchanged when the source wkid matches the map view's spatial reference.
     * Otherwise it tags the point with the source reference and projects it into the view's
     * reference.
     */
    private Point getPoint(double x, double y, int srcWkid) {
        Point newPoint = new Point(x, y);
        if(mapView != null) {
            if (srcWkid != mapView.getSpatialReference().getWkid()) {
                newPoint = new Point(x, y, 0, SpatialReference.create(srcWkid));
                newPoint = (Point) GeometryEngine.project(newPoint, mapView.getSpatialReference());
            }
        }
        return newPoint;
    }

    public void mapViewChanged() {
        Log.i(TAG, "CluseterLayer mapViewChanged");
        redraw();
    }

    /**
     * Turns one cluster into a marker graphic and, when it holds more than one item, a count label
     * above it. The marker symbol comes from the first class break that has a symbol and a max
     * value above the count. With the default breaks, a count of 10 is not below 10 but is below
     * 1000, so it gets the green marker. A count of 0 or 1, a count past the last break, or a
     * renderer that is not class-breaks based leaves the marker without a symbol, so the overlay
     * renderer draws it.
     */
    public List<Graphic> showCluster(JsonNode cluster) {
        List<Graphic> graphics = new ArrayList<>();
        int clusterCount = 0;
        if (cluster.get("attributes").has("clusterCount")) {
            clusterCount = cluster.get("attributes").get("clusterCount").asInt();
        }

        int wkid = defaultWkid;
        if(cluster.has("spatialReference") && cluster.get("spatialReference").has("wkid")){
            wkid = cluster.get("spatialReference").get("wkid").asInt();
        }
        Point point = getPoint(cluster.get("x").asDouble(), cluster.get("y").asDouble(), wkid);

        Map<String, Object> attr = new HashMap<>();
        Iterator<String> it = cluster.get("attributes").fieldNames();
        while (it.hasNext()) {
            String key = it.next();
            // Every attribute value is stored as its text form.
            attr.put(key, cluster.get("attributes").get(key).asText());
        }

        Symbol markerSymbol = null;
        if (clusterCount > 1 && clusterRenderer != null && clusterRenderer instanceof ClassBreaksRenderer) {
            ClassBreaksRenderer cbRenderer = (ClassBreaksRenderer) clusterRenderer;

            for (ClassBreaksRenderer.ClassBreak cb : cbRenderer.getClassBreaks()) {
                if (clusterCount < cb.getMaxValue()) {
                    if (cb.getSymbol() != null) {
                        markerSymbol = cb.getSymbol();
                        break;
                    }
                }
            }
        }

        Graphic markerGraphic = null;
        if (markerSymbol == null) {
            markerGraphic = new Graphic(point, attr);
        } else {
            markerGraphic = new Graphic(point, attr, markerSymbol);
        }
        // The marker sits at z-index -100 and the label at 100, so counts are drawn on top of
        // their markers.
        markerGraphic.setZIndex(-100);
        graphics.add(markerGraphic);

        if (clusterCount > 1) {
            TextSymbol ts = new TextSymbol(15, Integer.toString(clusterCount), Color.WHITE,
                    TextSymbol.HorizontalAlignment.CENTER, TextSymbol.VerticalAlignment.MIDDLE);
            ts.setFontWeight(TextSymbol.FontWeight.BOLD);

            Graphic textMarkerGraphic = new Graphic(point, attr, ts);
            textMarkerGraphic.setZIndex(100);
            graphics.add(textMarkerGraphic);
        }

        return graphics;
    }

    /**
     * Redraws only while the overlay is visible and added, and only once gpMapView has an extent.
     */
    public void redraw() {
        if (overlay.isVisible() && isAdded) {
            if (gpMapView != null && gpMapView.getExtent() != null) {
                redraw(gpMapView.getExtent().getExtent());
            }
        }
    }

    /**
     * Each call drops the previous pending redraw, so a burst of viewpoint changes sends one
     * request 150 ms after the last change. Visibility is checked again when the delay ends. Zero
     * widths are skipped so that the resolution never divides by zero.
     */
    private void redraw(final Envelope extent) {
        redrawing.removeCallbacksAndMessages(null);
        redrawing.postDelayed(() -> {
            if (overlay.isVisible() && isAdded) {
                Log.i(TAG, "ClusterLayer redraw");
                if (extent.getWidth() > 0 && mapView != null && mapView.getWidth() > 0) {
                    clusterResolution = extent.getWidth() / mapView.getWidth();
                    clusterGraphics(extent);
                }
            }
        }, 150);
    }

    /**
     * Requests url/data/clust/get/{compositionId}/{layerId} with the query parameters bbox, s (the
     * clustering distance) and filtr (the resolved filter). The parsed response goes to
     * processServerData.
     */
    protected void getServerData(String bbox, double minDist) {
        if (overlay.isVisible() && isAdded) {
            String serverDataUrl = "";
            try {
                Uri uri = Uri.parse(url);
                Uri.Builder builder = uri.buildUpon();
                builder.appendPath("data")
                        .appendPath("clust")
                        .appendPath("get")
                        .appendPath(compositionId)
                        .appendPath(layerId)
                        .appendQueryParameter("bbox", bbox)
                        .appendQueryParameter("s", Double.toString(minDist))
                        .appendQueryParameter("filtr", filter);

                uri = builder.build();
                serverDataUrl = uri.toString();
                Log.d(TAG, "Server data url scale: " + mapView.getMapScale());
                Log.d(TAG, "Server data url: " + serverDataUrl);
            } catch (Exception e) {
                Log.e(TAG, "Cannot create server data url", e);
            }

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, serverDataUrl,
                    response -> {
                        try {
                            processServerData(mapper.readTree(response));
                        } catch (IOException e) {
                            Log.e(TAG, "Cannot process server data", e);
                        }
                    },
                    error -> Log.e(TAG, "Connection error: " + error));

            // Requests are tagged with the service URL, so this cancels the previous viewport's
            // request before the new one is queued, and its response is not delivered.
            queue.cancelAll(mapService.getServiceUrl());
            stringRequest.setTag(mapService.getServiceUrl());
            queue.add(stringRequest);
        }
    }

    /**
     * Reads the descriptionField name from the layer metadata and returns that attribute's text;
     * both the metadata field and the attribute must be present.
     */
    public String getCalloutTitle(Map<String, Object> attr) {
        String descriptionField = this.layerMetadata.get("descriptionField").asText();
        return attr.get(descriptionField).toString();
    }

    /**
     * Builds one "alias: value" line for each metadata field whose inPopup is true, looking
     * attributes up by the field's alias. DATE fields are parsed as numeric timestamps and
     * formatted by LayersUtils.getDate. A missing alias, a missing value or an unparsable number
     * gives an empty value.
     */
    public String getCalloutDetail(Map<String, Object> attr) {
        StringBuilder result = new StringBuilder();
        if (this.layerMetadata != null && this.layerMetadata.has("fields")) {
            JsonNode layerFields = this.layerMetadata.get("fields");
            for (int i = 0; i < layerFields.size(); i++) {
                JsonNode fieldDescData = layerFields.get(i);
                if (fieldDescData.has("inPopup") && fieldDescData.get("inPopup").asBoolean()) {
                    String value;
                    if (fieldDescData.has("type") && fieldDescData.get("type").textValue().contentEquals("DATE")) {
                        JsonNode fieldAlias = fieldDescData.get("alias");
                        if (fieldAlias != null && attr.containsKey(fieldAlias.textValue()) && attr.get(fieldAlias.textValue()) != null) {
                            try {
                                double timestamp = Double.valueOf(attr.get(fieldAlias.textValue()).toString());
                                value = LayersUtils.getDate(timestamp);
                            } catch (Exception e) {
                                Log.w(TAG, "Brak daty dla zgloszenia");
                                value = "";
                            }
                        } else {
                            value = "";
                        }
                    } else {
                        value = attr.get(fieldDescData.get("alias").asText()).toString();
                    }
                    result.append(fieldDescData.get("alias").asText()).append(": ").append(value)
                            .append(System.getProperty("line.separator"));
                }
            }
        }
        return result.toString();
    }

    /**
     * Must be called before any redraw or server request can take effect.
     */
    public void add(MapView mapView) {
        mapView.getGraphicsOverlays().add(overlay);
        isAdded = true;
    }

    /**
     * Sets both the added flag and the overlay visibility, so hiding stops redraws and requests.
     * Showing the layer again does not reload data until the next redraw trigger.
     */
    public void setVisible(boolean visibile) {
        isAdded = visibile;
        getOverlay().setVisible(visibile);
    }
}
