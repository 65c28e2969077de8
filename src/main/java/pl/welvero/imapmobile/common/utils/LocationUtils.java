/*
 * Holds location helpers. A lazily created single instance ranks a new fix against the current
 * best by age, accuracy and provider. Static helpers report whether GPS or network location is on,
 * and prompt the user to open location settings when neither is. The ranking method keeps no
 * state, so callers hold the current best fix themselves and pass it back on each call.
 */
package pl.welvero.imapmobile.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class LocationUtils {

    /**
     * Two minutes in milliseconds; a fix newer by more than this wins outright.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int ONE_SEC = 1000;

    private static LocationUtils instance;

    private LocationUtils() {

    }

    public static LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return (instance);

    }

    /**
     * Ranks in steps: no current best accepts, a null new fix rejects, then age decides, then
     * accuracy and provider. Example: a fix 3 minutes newer returns true at once; one 10 s newer
     * with accuracy 5 m against 10 m gives accuracyDelta -5 and returns true as more accurate.
     */
    public boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        } else if (location == null) {
            return false;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
        // Holds for any delta under 500 ms, negative ones included, so a fix older than the
        // current best or less than half a second newer returns false here, before accuracy is
        // looked at.
        boolean tooQuick = timeDelta < ONE_SEC / 2;

        if (tooQuick) {
            return false;
        }

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // The float difference is truncated to int first, so 10.4 m against 10.0 m gives 0 and
        // counts as neither less nor more accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyWorse = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyWorse && isFromSameProvider) {
            // A newer but less accurate fix is still accepted when it is at most 200 m worse and
            // comes from the same provider; two null providers count as the same.
            return true;
        }
        return false;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * True when either the GPS or the network provider is enabled; if the query throws, any flag
     * not yet read stays false.
     */
    public static boolean isLocationEnabled(Context context)  {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;



        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return gps_enabled || network_enabled;

    }

    /**
     * Returns before the user answers: false after showing a dialog whose positive button opens
     * the system location settings, true when location is already on.
     */
    public static boolean askForGps(final Activity activity) {
        if (!isLocationEnabled(activity)) {
            new AlertDialog.Builder(activity).setMessage("GPS jest wyłączony")
                    .setPositiveButton("Uruchom", (d,id)->activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setNegativeButton("Anuluj", null).show();
            return false;
        } else
            return true;
    }
}
