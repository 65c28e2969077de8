// Stand-in for the ArcGIS Runtime SDK's LocationDisplay, written for this project: only the members
// the app calls. Positions come from Android's LocationManager (GPS and network providers), so
// Robolectric's ShadowLocationManager can feed it; with auto-pan on, each position recentres the map.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.location.LocationDataSource;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationDisplay {

    public enum AutoPanMode {
        OFF, RECENTER, NAVIGATION, COMPASS_NAVIGATION
    }

    public interface LocationChangedListener {
        void onLocationChanged(LocationChangedEvent event);
    }

    public interface AutoPanModeChangedListener {
        void onAutoPanModeChanged(AutoPanModeChangedEvent event);
    }

    public static class LocationChangedEvent extends EventObject {

        private final LocationDataSource.Location location;

        LocationChangedEvent(LocationDisplay source, LocationDataSource.Location location) {
            super(source);
            this.location = location;
        }

        public LocationDataSource.Location getLocation() {
            return location;
        }
    }

    public static class AutoPanModeChangedEvent extends EventObject {

        private final AutoPanMode autoPanMode;

        AutoPanModeChangedEvent(LocationDisplay source, AutoPanMode autoPanMode) {
            super(source);
            this.autoPanMode = autoPanMode;
        }

        public AutoPanMode getAutoPanMode() {
            return autoPanMode;
        }
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final MapView mapView;
    private final List<LocationChangedListener> locationListeners = new CopyOnWriteArrayList<>();
    private final List<AutoPanModeChangedListener> autoPanListeners = new CopyOnWriteArrayList<>();
    private final LocationListener providerListener = this::onProviderLocation;
    private volatile AutoPanMode autoPanMode = AutoPanMode.OFF;
    private volatile LocationDataSource.Location location = new LocationDataSource.Location(null);
    private volatile boolean started;

    LocationDisplay(MapView mapView) {
        this.mapView = mapView;
    }

    private LocationManager locationManager() {
        return (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void startAsync() {
        if (started) {
            return;
        }
        LocationManager manager = locationManager();
        try {
            for (String provider : PROVIDERS) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, 1000L, 0f, providerListener, Looper.getMainLooper());
                    android.location.Location last = manager.getLastKnownLocation(provider);
                    if (last != null && location.getPosition() == null) {
                        onProviderLocation(last);
                    }
                }
            }
            started = true;
        } catch (SecurityException e) {
            Log.w("LocationDisplay", "No location permission: the display does not start", e);
        }
    }

    public void stop() {
        locationManager().removeUpdates(providerListener);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** The last position received, in WGS84 (a location without a position before the first). */
    public LocationDataSource.Location getLocation() {
        return location;
    }

    /** The last position in the map's spatial reference; null before the first or before the map loads. */
    public Point getMapLocation() {
        SpatialReference sr = mapView.getSpatialReference();
        Point position = location.getPosition();
        return position == null || sr == null ? null : (Point) GeometryEngine.project(position, sr);
    }

    public AutoPanMode getAutoPanMode() {
        return autoPanMode;
    }

    public void setAutoPanMode(AutoPanMode mode) {
        if (mode == autoPanMode) {
            return;
        }
        // Only this setter changes the mode in the stub, whereas in the SDK panning the map by
        // touch also turns auto-pan off.
        autoPanMode = mode;
        AutoPanModeChangedEvent event = new AutoPanModeChangedEvent(this, mode);
        for (AutoPanModeChangedListener l : autoPanListeners) {
            l.onAutoPanModeChanged(event);
        }
        recenter();
    }

    public void addAutoPanModeChangedListener(AutoPanModeChangedListener listener) {
        autoPanListeners.add(listener);
    }

    public void removeAutoPanModeChangedListener(AutoPanModeChangedListener listener) {
        autoPanListeners.remove(listener);
    }

    public void addLocationChangedListener(LocationChangedListener listener) {
        locationListeners.add(listener);
    }

    public void removeLocationChangedListener(LocationChangedListener listener) {
        locationListeners.remove(listener);
    }

    private void onProviderLocation(android.location.Location fix) {
        location = new LocationDataSource.Location(new Point(fix.getLongitude(), fix.getLatitude(), SpatialReference.create(4326)));
        LocationChangedEvent event = new LocationChangedEvent(this, location);
        for (LocationChangedListener l : locationListeners) {
            l.onLocationChanged(event);
        }
        recenter();
    }

    private void recenter() {
        // Every mode other than OFF just centres the map on the position here. In the SDK,
        // NAVIGATION and COMPASS_NAVIGATION also rotate the map and keep the position symbol near
        // the bottom of the view.
        Point p = autoPanMode == AutoPanMode.OFF ? null : getMapLocation();
        if (p != null) {
            mapView.setViewpointCenterAsync(p);
        }
    }
}
