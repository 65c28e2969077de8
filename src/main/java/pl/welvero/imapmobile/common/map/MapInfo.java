/*
 * Captures a snapshot of a map view's context, scale, spatial reference and visible extent, so
 * later operations can read the map state through getters without touching the view again.
 */
package pl.welvero.imapmobile.common.map;

import android.content.Context;

import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;

import pl.welvero.imapmobile.view.GPMapView;

/**
 * Klasa zawiera informacje o mapie w kontekście wykonywanych operacji
 */

public class MapInfo {

    private final double scale;
    private final Context context;
    private final Polygon extent;
    private final SpatialReference spatialReference;

    /**
     * All four values are read once here; the getters return these stored values rather than
     * querying the view again.
     */
    public MapInfo(GPMapView mapView) {
        this.context = mapView.getContext();
        this.scale = mapView.getScale();
        this.spatialReference = mapView.getSpatialReference();
        this.extent = mapView.getExtent();
    }

    public double getScale() {
        return scale;
    }

    public Context getContext() {
        return context;
    }

    public Polygon getExtent() {
        return extent;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }
}
