// Stand-in for the ArcGIS Runtime SDK's MapView, written for this project: only the members the app
// calls. A plain ViewGroup (nothing is drawn) that holds the map, the graphics overlays, the callout,
// the location display and the viewpoint (centre and scale, in the map's spatial reference). Screen
// and map coordinates are related through that viewpoint and the view's size at a fixed 96 dpi: one
// pixel covers scale * 0.0254 / 96 metres (in degrees, that over 111319.49 m).
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.Task;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Viewpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {

    private static final double METERS_PER_PIXEL_AT_SCALE_ONE = 0.0254 / 96;
    private static final double METERS_PER_DEGREE = 111319.49079327357;

    private final List<GraphicsOverlay> graphicsOverlays = new CopyOnWriteArrayList<>();
    private final List<MapScaleChangedListener> scaleListeners = new CopyOnWriteArrayList<>();
    private final List<ViewpointChangedListener> viewpointListeners = new CopyOnWriteArrayList<>();
    private volatile ArcGISMap map;
    private volatile Point center;
    private volatile double scale = Double.NaN;
    private BackgroundGrid backgroundGrid = new BackgroundGrid();
    private Callout callout;
    private LocationDisplay locationDisplay;
    private OnTouchListener onTouchListener;
    private boolean magnifierEnabled;
    private boolean canMagnifierPanMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new DefaultMapViewOnTouchListener(context, this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(unspecified, unspecified);
    }

    /** Children sit at the top left; callers place them with setX and setY. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        super.setOnTouchListener(listener);
        onTouchListener = listener;
    }

    public OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    public ArcGISMap getMap() {
        return map;
    }

    /** The map loads once it is shown. */
    public void setMap(ArcGISMap map) {
        this.map = map;
        if (map != null) {
            map.loadAsync();
        }
    }

    /** The map's spatial reference once the map has loaded, else null. */
    public SpatialReference getSpatialReference() {
        ArcGISMap m = map;
        return m != null && m.getLoadStatus() == LoadStatus.LOADED ? m.getSpatialReference() : null;
    }

    public List<GraphicsOverlay> getGraphicsOverlays() {
        return graphicsOverlays;
    }

    public Callout getCallout() {
        if (callout == null) {
            callout = new Callout();
        }
        return callout;
    }

    public LocationDisplay getLocationDisplay() {
        if (locationDisplay == null) {
            locationDisplay = new LocationDisplay(this);
        }
        return locationDisplay;
    }

    public BackgroundGrid getBackgroundGrid() {
        return backgroundGrid;
    }

    public void setBackgroundGrid(BackgroundGrid backgroundGrid) {
        this.backgroundGrid = backgroundGrid;
    }

    /**
     * The stub only stores the flag and shows no magnifier, unlike the SDK, where a long press
     * then shows one.
     */
    public void setMagnifierEnabled(boolean magnifierEnabled) {
        this.magnifierEnabled = magnifierEnabled;
    }

    public void setCanMagnifierPanMap(boolean canMagnifierPanMap) {
        this.canMagnifierPanMap = canMagnifierPanMap;
    }

    /**
     * Empty in this stub. The SDK's MapView pauses its drawing here, and resume starts it again.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void addMapScaleChangedListener(MapScaleChangedListener listener) {
        scaleListeners.add(listener);
    }

    public void addViewpointChangedListener(ViewpointChangedListener listener) {
        viewpointListeners.add(listener);
    }

    /** NaN until a viewpoint is set. */
    public double getMapScale() {
        return scale;
    }

    public Viewpoint getCurrentViewpoint(Viewpoint.Type type) {
        if (center == null || Double.isNaN(scale)) {
            return null;
        }
        return type == Viewpoint.Type.CENTER_AND_SCALE ? new Viewpoint(center, scale) : new Viewpoint(getVisibleArea().getExtent());
    }

    public Polygon getVisibleArea() {
        Point topLeft = screenToLocation(new android.graphics.Point(0, 0));
        if (topLeft == null) {
            return null;
        }
        double right = topLeft.getX() + widthInPixels() * unitsPerPixel(scale);
        double bottom = topLeft.getY() - heightInPixels() * unitsPerPixel(scale);
        SpatialReference sr = topLeft.getSpatialReference();
        PointCollection corners = new PointCollection(sr);
        corners.add(topLeft);
        corners.add(new Point(right, topLeft.getY(), sr));
        corners.add(new Point(right, bottom, sr));
        corners.add(new Point(topLeft.getX(), bottom, sr));
        return new Polygon(corners);
    }

    /** The map location under a screen pixel; null until a viewpoint is set. */
    public Point screenToLocation(android.graphics.Point screenPoint) {
        Point c = center;
        if (c == null || Double.isNaN(scale)) {
            return null;
        }
        double res = unitsPerPixel(scale);
        return new Point(c.getX() + (screenPoint.x - widthInPixels() / 2) * res,
                c.getY() - (screenPoint.y - heightInPixels() / 2) * res, c.getSpatialReference());
    }

    /** The screen pixel of a map location; null until a viewpoint is set. */
    public android.graphics.Point locationToScreen(Point mapPoint) {
        Point c = center;
        if (c == null || Double.isNaN(scale)) {
            return null;
        }
        Point p = inMapReference(mapPoint);
        double res = unitsPerPixel(scale);
        return new android.graphics.Point((int) Math.round(widthInPixels() / 2 + (p.getX() - c.getX()) / res),
                (int) Math.round(heightInPixels() / 2 - (p.getY() - c.getY()) / res));
    }

    public ListenableFuture<Boolean> setViewpointAsync(Viewpoint viewpoint) {
        return setViewpointAsync(viewpoint, 0f);
    }

    /**
     * The duration is ignored and the viewpoint changes at once, whereas the SDK animates the move
     * over that many seconds.
     */
    public ListenableFuture<Boolean> setViewpointAsync(Viewpoint viewpoint, float durationSeconds) {
        Geometry target = viewpoint.getTargetGeometry();
        if (target instanceof Point) {
            return setViewpointCenterAsync((Point) target, viewpoint.getTargetScale());
        }
        return setViewpointGeometryAsync(target);
    }

    public ListenableFuture<Boolean> setViewpointCenterAsync(Point center) {
        return setViewpointCenterAsync(center, Double.NaN);
    }

    /** A NaN scale keeps the current one. */
    public ListenableFuture<Boolean> setViewpointCenterAsync(Point center, double scale) {
        apply(center, scale);
        // The future is already complete when it is returned, while the SDK completes it only
        // after the view has finished moving.
        return Task.done(true);
    }

    public ListenableFuture<Boolean> setViewpointScaleAsync(double scale) {
        apply(null, scale);
        return Task.done(true);
    }

    public ListenableFuture<Boolean> setViewpointGeometryAsync(Geometry boundingGeometry) {
        return setViewpointGeometryAsync(boundingGeometry, 0);
    }

    /** Fits the geometry's extent into the view less the padding (in dp) on each side. */
    public ListenableFuture<Boolean> setViewpointGeometryAsync(Geometry boundingGeometry, double paddingInDips) {
        Envelope extent = inMapReference(boundingGeometry).getExtent();
        if (extent.isEmpty()) {
            return Task.done(false);
        }
        double padding = 2 * paddingInDips * getResources().getDisplayMetrics().density;
        double res = Math.max(extent.getWidth() / Math.max(1, widthInPixels() - padding),
                extent.getHeight() / Math.max(1, heightInPixels() - padding));
        apply(extent.getCenter(), res > 0 ? res / unitsPerPixel(1) : Double.NaN);
        return Task.done(true);
    }

    /**
     * Hits the overlay's visible graphics whose geometry lies within the tolerance (in dp) of the
     * screen point, top-most first, at most maximumResults of them.
     */
    public ListenableFuture<IdentifyGraphicsOverlayResult> identifyGraphicsOverlayAsync(GraphicsOverlay graphicsOverlay,
            android.graphics.Point screenPoint, double tolerance, boolean returnPopupsOnly, int maximumResults) {
        List<Graphic> hits = new ArrayList<>();
        Point location = screenToLocation(screenPoint);
        if (location != null && graphicsOverlay.isVisible()) {
            // The stub measures a hit only from the graphic's geometry, while the SDK also counts
            // the area its symbol is drawn over. The returnPopupsOnly flag is ignored here.
            double reach = tolerance * getResources().getDisplayMetrics().density * unitsPerPixel(scale);
            List<Graphic> graphics = graphicsOverlay.getGraphics();
            for (int i = graphics.size() - 1; i >= 0 && hits.size() < maximumResults; i--) {
                Graphic g = graphics.get(i);
                if (g.isVisible() && g.getGeometry() != null && GeometryEngine.distanceBetween(location, g.getGeometry()) <= reach) {
                    hits.add(g);
                }
            }
        }
        return Task.done(new IdentifyGraphicsOverlayResult(graphicsOverlay, hits));
    }

    private void apply(Point newCenter, double newScale) {
        if (newCenter != null) {
            Point p = inMapReference(newCenter);
            center = new Point(p.getX(), p.getY(), p.getSpatialReference() != null ? p.getSpatialReference() : mapReference());
        }
        boolean scaleChanged = !Double.isNaN(newScale) && newScale != scale;
        if (!Double.isNaN(newScale)) {
            scale = newScale;
        }
        ViewpointChangedEvent event = new ViewpointChangedEvent(this);
        for (ViewpointChangedListener l : viewpointListeners) {
            l.viewpointChanged(event);
        }
        if (scaleChanged) {
            MapScaleChangedEvent scaleEvent = new MapScaleChangedEvent(this);
            for (MapScaleChangedListener l : scaleListeners) {
                l.mapScaleChanged(scaleEvent);
            }
        }
    }

    private SpatialReference mapReference() {
        ArcGISMap m = map;
        return m == null ? null : m.getSpatialReference();
    }

    private <G extends Geometry> G inMapReference(G geometry) {
        SpatialReference sr = mapReference();
        @SuppressWarnings("unchecked")
        G projected = sr == null || geometry.getSpatialReference() == null ? geometry : (G) GeometryEngine.project(geometry, sr);
        return projected;
    }

    /** Map units per screen pixel at a scale. */
    private double unitsPerPixel(double atScale) {
        SpatialReference sr = mapReference();
        double meters = atScale * METERS_PER_PIXEL_AT_SCALE_ONE;
        return sr != null && sr.isGeographic() ? meters / METERS_PER_DEGREE : meters;
    }

    /** The view's size; before its first layout, the screen's. */
    double widthInPixels() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    double heightInPixels() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }
}
