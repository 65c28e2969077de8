/*
 * Callbacks for location provider availability, map initialization and new location updates.
 */
package pl.welvero.imapmobile.common.listener;

import android.location.Location;

public interface IMapLocationListener
{
    void onProviderStatusChanged(boolean gps, boolean network);
    void afterMapInitialized();
    void locationHasChanged(Location location);
}
