// Stand-in for the ArcGIS Runtime SDK's Callout, written for this project. Its view is a real child
// of the MapView, placed above the map location while it shows; the style is kept, not applied.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.geometry.Point;

public class Callout {

    public static class Style {

        private final int resourceId;

        public Style(Context context, int resourceId) {
            this.resourceId = resourceId;
        }
    }

    private final MapView mapView;
    private final FrameLayout container;
    private Style style;
    private Point location;

    Callout(MapView mapView) {
        this.mapView = mapView;
        this.container = new FrameLayout(mapView.getContext());
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setContent(View content) {
        container.removeAllViews();
        container.addView(content);
    }

    public void setLocation(Point location) {
        this.location = location;
        reposition();
    }

    public void show() {
        if (container.getParent() == null) {
            mapView.addView(container);
        }
        reposition();
    }

    public void dismiss() {
        mapView.removeView(container);
    }

    public boolean isShowing() {
        return container.getParent() != null;
    }

    /** Puts the view's bottom centre on the location's screen point. */
    void reposition() {
        android.graphics.Point p = location == null ? null : mapView.locationToScreen(location);
        if (p != null) {
            container.setX(p.x - container.getWidth() / 2f);
            container.setY(p.y - container.getHeight());
        }
    }
}
