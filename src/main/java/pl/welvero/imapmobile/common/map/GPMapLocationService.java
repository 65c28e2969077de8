/*
 * Drives the user's location for the map. It starts and stops the ArcGIS LocationDisplay and also
 * registers a MapLocationListener for Android GPS and network updates, with intervals read from
 * Config or taken from the defaults. setLocationListener must run before the other methods,
 * because it stores the listener, which is then dereferenced without a check in most of them, and
 * it bridges display location events into Android Location objects for that listener.
 * stopLocationService sets restoreLocationUpdates so that the next startLocationService registers
 * the provider updates again, and release removes both kinds of registration.
 */
package pl.welvero.imapmobile.common.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;

import java.util.Collections;
import java.util.List;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.listener.MapLocationListener;

public class GPMapLocationService implements LocationServiceOperations {
	private Context context;
	private LocationDisplay locationDisplay;
	private MapLocationListener locationListener;
	/**
	 * Stays false until the first isLocationEnabled call made with permission; after that it is
	 * passed to the listener as true.
	 */
	private boolean afterFirstCenter;
	/**
	 * In metres; with the 6000 ms time default, updates arrive after a move of at least 3 m and at
	 * least 6 s apart.
	 */
	private static final int DEFAULT_MIN_DISTANCE_FOR_LOCATION_UPDATES = 3;
	private static final int DEFAULT_MIN_TIME_FOR_LOCATION_UPDATES = 6000;
	private String TAG = GPMapLocationService.class.getName();
	private static final int PERMISSION_REQUEST_CODE = 0;
	private LocationDisplay.LocationChangedListener customLocationChanged;
	/**
	 * Set only when stopLocationService actually removed listener updates.
	 */
	private boolean restoreLocationUpdates;

	public GPMapLocationService(Context context, LocationDisplay locationDisplay){
		this.context = context;
		this.locationDisplay = locationDisplay;
	}
	/**
	 * Calling this again after the config changes applies the new intervals.
	 */
	public void refreshSettings(){

		if(locationDisplay != null){
			startLocationService();
			setLocationUpdates();
		}
	}

	/**
	 * Updates are requested from both GPS and network providers; an exception is only logged.
	 */
	private void setLocationUpdates() {
		long minTimeForLocationUpdates = getMinTimeIntervalForLocationUpdates();
		float minDistanceForLocationUpdates = getMinLocationDistanceInterval();

		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			setLocationUpdatesForProvider(minTimeForLocationUpdates, minDistanceForLocationUpdates, locationManager, LocationManager.GPS_PROVIDER);
			setLocationUpdatesForProvider(minTimeForLocationUpdates, minDistanceForLocationUpdates, locationManager, LocationManager.NETWORK_PROVIDER);
		} catch(Exception e){
			Log.w(TAG, "Problem z ustawianiem update'ow lokalizacji", e);
		}
	}


	@SuppressLint("MissingPermission")
	private void setLocationUpdatesForProvider(long minTimeForLocationUpdates, float minDistanceForLocationUpdates, LocationManager locationManager, String provider ) {
		try {
			List<String> providers = locationManager.getAllProviders();
			// A provider that the device does not have is skipped.
			if(providers.contains(provider)){
				locationManager.requestLocationUpdates(provider, minTimeForLocationUpdates, minDistanceForLocationUpdates, locationListener);
			}
		} catch(Exception e){
			Log.w(TAG, "Brak providera: " + provider, e);
		}
	}

	private float getMinLocationDistanceInterval() {
		if(Config.getInstance().hasAppParam("locationDistanceInterval")){
			try {
				// A value such as "10.5" gives 10.5 m; a value that is not a number falls through
				// to the default of 3.
				return Float.parseFloat(Config.getInstance().getAppParamValue("locationDistanceInterval"));
			} catch(Exception e){
				Log.e(TAG, "Brak parametru " + "locationDistanceInterval", e);
			}
		}
		return DEFAULT_MIN_DISTANCE_FOR_LOCATION_UPDATES;
	}

	private long getMinTimeIntervalForLocationUpdates() {
		if(Config.getInstance().hasAppParam("locationTimeInterval")){
			try {
				// Long.parseLong rejects decimals, so "2.5" falls back to 6000 ms.
				return Long.parseLong(Config.getInstance().getAppParamValue("locationTimeInterval"));
			} catch(Exception e){
				Log.w(TAG, "Brak parametru " + "locationTimeInterval", e);

			}
		}
		return DEFAULT_MIN_TIME_FOR_LOCATION_UPDATES;
	}

	public void startLocationService(){
		// startAsync is called only when the display has permission and is not already running.
		if(locationDisplay != null && isLocationGranted() && !locationDisplay.isStarted()) {
			locationDisplay.startAsync();
		}
		// Provider updates removed by stopLocationService are registered again.
		if(restoreLocationUpdates && isLocationGranted()){
			restoreLocationUpdates = false;
			setLocationUpdates();
		}
	}

	public void stopLocationService(){
		// Nothing is stopped while tracking is on, so track points keep arriving.
		if(isLocationGranted() && !isTracking()){
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if(locationListener != null){
				locationManager.removeUpdates(locationListener);
				restoreLocationUpdates = true;
			}
			locationDisplay.stop();
		}
	}


	public void setAutoPan(boolean autoPan) {
		if(locationDisplay != null){
			LocationDisplay.AutoPanMode autoPanMode = getAutoPanMode(autoPan);

			locationDisplay.setAutoPanMode(autoPanMode);
		}
	}

	private LocationDisplay.AutoPanMode getAutoPanMode(boolean autoPan) {
		LocationDisplay.AutoPanMode autoPanMode;
		if(autoPan){
			autoPanMode = LocationDisplay.AutoPanMode.COMPASS_NAVIGATION;
		}
		else {
			autoPanMode = LocationDisplay.AutoPanMode.OFF;
		}
		return autoPanMode;
	}

	public boolean isAutoPan(){
		return locationDisplay.getAutoPanMode() != LocationDisplay.AutoPanMode.OFF;
	}

	/**
	 * Without permission this requests it and returns false, leaving afterFirstCenter unchanged.
	 */
	public boolean isLocationEnabled(){
		boolean locationEnabled = false;

		if(checkLocationPermissions()){
			locationEnabled = locationListener.checkIfLocationIsEnabled(afterFirstCenter);
			afterFirstCenter = true;
		}
		return locationEnabled;
	}
	public boolean isLocationGranted(){
		// Below API 23 permissions are granted at install time, so this always returns true there.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				!isRuntimePermissionsAvailable();
	}

	private boolean isRuntimePermissionsAvailable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public boolean isTracking() {
		return locationListener != null && locationListener.isTracking();
	}

	public void setLocationListener(LocationListener locationListener) {
		this.locationListener = (MapLocationListener) locationListener;
		// Converts each display location into an Android Location, with x as longitude, y as
		// latitude, z as altitude, and accuracy, bearing and speed fixed at 0.
		this.customLocationChanged = locationChangedEvent -> {
			locationChangedEvent.getLocation();
			Location loc = new Location("customProvider");
			Point point = locationChangedEvent.getLocation().getPosition();
			if(point != null) {
				loc.setLatitude(point.getY());
				loc.setLongitude(point.getX());
				if(point.hasZ()){
					loc.setAltitude(point.getZ());
				}
				loc.setAccuracy(0);
				loc.setBearing(0);
				loc.setElapsedRealtimeNanos(0);
				loc.setSpeed(0);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					loc.setSpeedAccuracyMetersPerSecond(0);
					loc.setVerticalAccuracyMeters(0);
					loc.setBearingAccuracyDegrees(0);
					loc.setSpeedAccuracyMetersPerSecond(0);
				}

				loc.setTime(System.currentTimeMillis());
				locationListener.onLocationChanged(loc);
			}
		};
		this.locationDisplay.addLocationChangedListener(customLocationChanged);
	}

	public void release(){
		if(locationDisplay != null && customLocationChanged != null){
			locationDisplay.removeLocationChangedListener(customLocationChanged);
		}
		if(locationListener != null){
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}
	}
	/**
	 * Returns the display position projected into the app's default SRID. It returns null when
	 * permission is missing (after requesting it), when the display is not started, when there is
	 * no position yet, or when any step throws.
	 */
	public Point getUserPositionInCurrentSpatialReference(){
		try{
			if(!isLocationGranted()){
				showRequestLocationPermissions();
			} else {
				if(locationDisplay.isStarted()) {
					Point position = locationDisplay.getLocation().getPosition();
					if(position != null) {
						SpatialReference defaultSpatialReference = SpatialReference.create(Config.getInstance().getDefaultAppSRID(Config.getInstance().getAppSRIDs()).getEpsg());
						return (Point) GeometryEngine.project(position, defaultSpatialReference);
					}
				}
			}
		} catch (Exception e){
			return null;
		}
		return null;
	}

	/**
	 * Unlike startLocationService, this starts the display without checking permission or whether
	 * it is already running.
	 */
	public void resumeLocationService() {
		locationDisplay.startAsync();
		setLocationUpdates();
	}

	public List<Point> getTrackingPoints() {
		if(locationListener != null) {
			return locationListener.getTrackingPoints();
		}
		return Collections.emptyList();
	}

	public void setIsTracking(boolean isTracking) {
		locationListener.setTracking(isTracking);
	}

	public void setTrackingPoints(List<Point> trackingPoints) {
		locationListener.setTrackingPoints(trackingPoints);
	}

	public void setAutoPan(LocationDisplay.AutoPanMode autoPanMode){
		locationDisplay.setAutoPanMode(autoPanMode);
	}

	public boolean isAnyProviderEnabled() {
		return locationListener.isAnyProviderEnabled();
	}

	public void showRequestLocationPermissions(){
		// Assumes the stored context is the Application; the request is skipped when no activity
		// is current.
		Application application = (Application) context;
		Activity currentActivity = application.getCurrentActivity();
		if(currentActivity != null) {
			ActivityCompat.requestPermissions(currentActivity,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					PERMISSION_REQUEST_CODE);
		}


	}

	/**
	 * Returns false and triggers the permission request when permission is missing.
	 */
	public boolean checkLocationPermissions(){
		if(!isLocationGranted()) {
			showRequestLocationPermissions();
			return false;
		} else {
			return true;
		}
	}
}
