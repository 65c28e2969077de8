/*
 * Contract for the map's location features: starting and stopping updates, auto-pan, permission
 * checks, tracking points and the user position. GPMapLocationService implements it.
 */
package pl.welvero.imapmobile.common.map;

import android.location.LocationListener;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;

import java.util.List;

public interface LocationServiceOperations {
	void refreshSettings();
	void startLocationService();
    void stopLocationService();
	void setAutoPan(boolean autoPan);

	boolean isAutoPan();

    boolean isLocationEnabled();

    boolean isLocationGranted();

    boolean isTracking();

	void resumeLocationService();
	List<Point> getTrackingPoints();

	void setIsTracking(boolean isTracking);

	void setLocationListener(LocationListener locationListener);

	Point getUserPositionInCurrentSpatialReference();

	void setTrackingPoints(List<Point> trackingPoints);

	/**
	 * Sets an explicit pan mode, as opposed to the boolean overload, which only chooses between
	 * compass navigation and off.
	 */
	void setAutoPan(LocationDisplay.AutoPanMode autoPanMode);

	boolean isAnyProviderEnabled();
}
