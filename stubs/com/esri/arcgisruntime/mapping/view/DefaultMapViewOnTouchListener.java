// Stand-in for the ArcGIS Runtime SDK's DefaultMapViewOnTouchListener, written for this project: only
// the members the app calls or overrides. onTouch hands the events to an Android GestureDetector,
// which calls the gesture methods; an ACTION_UP also calls onUp. By default a scroll pans the map and
// a double tap zooms in.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.esri.arcgisruntime.geometry.Point;

public class DefaultMapViewOnTouchListener implements View.OnTouchListener {

    private final MapView mapView;
    private final GestureDetector gestureDetector;

    public DefaultMapViewOnTouchListener(Context context, MapView mapView) {
        this.mapView = mapView;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return DefaultMapViewOnTouchListener.this.onDown(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return DefaultMapViewOnTouchListener.this.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return DefaultMapViewOnTouchListener.this.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                DefaultMapViewOnTouchListener.this.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
                return DefaultMapViewOnTouchListener.this.onScroll(from, to, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
                return DefaultMapViewOnTouchListener.this.onFling(from, to, velocityX, velocityY);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only a GestureDetector gets the events, so a two-finger pinch does not zoom the map here
        // as it does with the SDK's listener.
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onUp(event);
        }
        return true;
    }

    public boolean onDown(MotionEvent event) {
        return true;
    }

    public boolean onUp(MotionEvent event) {
        return true;
    }

    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    public boolean onDoubleTap(MotionEvent event) {
        double scale = mapView.getMapScale();
        if (!Double.isNaN(scale)) {
            mapView.setViewpointScaleAsync(scale / 2);
        }
        return true;
    }

    public void onLongPress(MotionEvent event) {
    }

    public boolean onScroll(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
        Point center = mapView.screenToLocation(new android.graphics.Point(
                (int) Math.round(mapView.widthInPixels() / 2 + distanceX), (int) Math.round(mapView.heightInPixels() / 2 + distanceY)));
        if (center != null) {
            mapView.setViewpointCenterAsync(center);
        }
        return true;
    }

    /**
     * Does nothing in this stub, while the SDK's listener lets a fling carry the map on with
     * momentum.
     */
    public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Nothing here ever calls this, and it rotates nothing, unlike the SDK, whose listener rotates
     * the map with a two-finger twist.
     */
    public boolean onRotate(MotionEvent event, double rotationAngle) {
        return true;
    }
}
