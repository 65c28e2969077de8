/*
 * Receives Android location updates, keeps only improving fixes and forwards them to a
 * MapLocationListenerAbstract delegate. While tracking is on, each accepted fix is also recorded
 * as a track point. The first fix calls afterMapInitialized, and this happens again after both GPS
 * and network have gone off and a new fix arrives. Provider callbacks start or stop the map view's
 * location display and report GPS and network availability to the delegate. Tracking state and
 * track points live on the Application object, and the map view, Application and delegate all come
 * in through the constructor.
 */
package pl.welvero.imapmobile.common.listener;

import android.app.DialogFragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.view.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.common.utils.LocationUtils;
import pl.welvero.imapmobile.dialog.LocationAlertDialog;

public class MapLocationListener extends Service implements LocationListener, IMapLocationListener
{
    private static String TAG = MapLocationListener.class.getSimpleName();

    private MapView mvMap;
    /**
     * Cleared in onProviderDisabled, so the next fix after the providers return counts as a first
     * fix again.
     */
    private boolean isInitialized = false;

    /**
     * Last fix accepted by LocationUtils; each new fix is compared against it.
     */
    private Location currentBest;

    private Context context;

    private LocationManager manager;
    private final Application application;
    private MapLocationListenerAbstract locationListenerAbstract;

    public MapLocationListener(Application application, MapView mvMap, MapLocationListenerAbstract listener)
    {
        this.application = application;
        this.context = application.getBaseContext();
        this.mvMap = mvMap;
        locationListenerAbstract = listener;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_NOT_STICKY tells the system not to recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (!isInitialized)
        {
            isInitialized = true;
            afterMapInitialized();
        }

        changeLocation(location);
    }

    public boolean isAnyProviderEnabled()
    {
        return
                isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isAllProvidersEnabled()
    {
        return
                isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                        isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Checks that the device has the hardware feature for the provider; provider names other than
     * GPS and network give false.
     */
    private boolean hasProvider(String provider)
    {
        PackageManager packageManager = context.getPackageManager();
        if (provider.equals(LocationManager.GPS_PROVIDER))
        {
            return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        }
        else if (provider.equals(LocationManager.NETWORK_PROVIDER))
        {
            return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        }
        return false;
    }

    private LocationManager getLocationManager()
    {
        if (manager == null)
        {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        return manager;
    }

    public boolean isProviderEnabled(String provider)
    {
        // A provider counts as enabled only if the location manager exists, the device supports
        // the provider and the user has it switched on.
        return getLocationManager() != null && hasProvider(provider) && getLocationManager().isProviderEnabled(provider);
    }

    public boolean isTracking()
    {
        // Tracking state is kept on the Application, so anything else reading it there sees the
        // same value.
        return application().isTracking();
    }

    private Application application()
    {
        return application;
    }

    public void setTracking(boolean tracking)
    {
        application().setTracking(tracking);
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // Acts only when GPS and network are both off, so the status report then passes false for
        // both.
        if (getLocationManager() != null && mvMap.getLocationDisplay() != null && !isProviderEnabled(LocationManager.GPS_PROVIDER) && !isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            isInitialized = false;
            mvMap.getLocationDisplay().stop();
            onProviderStatusChanged(isProviderEnabled(provider), isProviderEnabled(provider));
        }
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        if (this.mvMap != null && this.mvMap.getLocationDisplay() != null)
        {
            // Starting only when the display is not already started avoids a second start request
            // on a running display.
            if (!this.mvMap.getLocationDisplay().isStarted())
            {
                this.mvMap.getLocationDisplay().startAsync();
            }
        }
        onProviderStatusChanged(isProviderEnabled(LocationManager.GPS_PROVIDER), isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        onProviderStatusChanged(isProviderEnabled(LocationManager.GPS_PROVIDER), isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private void changeLocation(Location location)
    {
        if (location == null)
        {
            return;
        }

        // Fixes rated no better than the current best are dropped entirely: they change nothing
        // and reach no listener.
        if (LocationUtils.getInstance().isBetterLocation(location, currentBest))
        {
            currentBest = location;

            // While tracking, the accepted fix is added to the track with longitude as x and
            // latitude as y.
            if (isTracking())
                getTrackingPoints().add(new Point(currentBest.getLongitude(), currentBest.getLatitude()));

            locationHasChanged(currentBest);
        }
    }

    /**
     * Returns true at once when both providers are on. With atLeastOnProvider false and one
     * provider on, it shows the alert but still returns true. With it true, one provider is enough
     * and nothing is shown. With no provider on, it shows the alert and returns false, so false
     * always comes with the alert.
     */
    public boolean checkIfLocationIsEnabled(boolean atLeastOnProvider)
    {
        if (isAllProvidersEnabled()) return true;
        if (!atLeastOnProvider)
        {
            if (isAnyProviderEnabled())
            {
                showAlertLocationNotEnabled(R.string.locationNotEnabled);
                return true;
            }
        }
        else
        {
            if (isAnyProviderEnabled()) return true;
        }
        if (!isAnyProviderEnabled()) showAlertLocationNotEnabled(R.string.locationNotEnabled);
        return false;
    }

    private void showAlertLocationNotEnabled(int infoId)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("infoId", infoId);
        DialogFragment newFragment = new LocationAlertDialog();
        newFragment.setArguments(bundle);
        // The message resource id travels in the infoId argument, and showing the dialog requires
        // a current MainActivity instance.
        newFragment.show(MainActivity.instance().getFragmentManager(), "ALERT");
    }

    /**
     * Removes duplicate coordinates from the application's track, keeping the first of each in
     * order, then writes the result back and returns the stored list. The key is the text of x
     * followed by the text of y. Example: (21.0, 52.5), (21.0, 52.5), (21.1, 52.5) leave two
     * points.
     */
    public List<Point> getTrackingPoints()
    {
        Map<String, Point> map = new HashMap<>();
        List<Point> list = new ArrayList<>();
        for (Point point : application().getTrackingPoints())
        {
            String key = "";
            key += point.getX();
            key += point.getY();
            if (map.get(key) == null)
            {
                list.add(point);
                map.put(key, point);
            }
        }
        application().setTrackingPoints(list);
        return application().getTrackingPoints();
    }

    public void setTrackingPoints(List<Point> points)
    {
        application.setTrackingPoints(points);
    }

    @Override
    public void onProviderStatusChanged(boolean gps, boolean network)
    {
        // Forwards to the delegate given to the constructor, which must not be null.
        locationListenerAbstract.onProviderStatusChanged(gps, network);
    }

    @Override
    public void afterMapInitialized()
    {
        locationListenerAbstract.afterMapInitialized();
    }

    @Override
    public void locationHasChanged(Location location)
    {
        locationListenerAbstract.locationHasChanged(location);
    }
}
