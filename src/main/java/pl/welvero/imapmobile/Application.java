/*
 * Holds app-wide state for one process and wires its services at start-up. onCreate builds the
 * dependency graph, installs the default font, calls StartActionsOperations.clear, creates the
 * request queue and the activity tracker, and then publishes the static instance. Map and location
 * pieces are handed in later through setters. The location getters combine a point chosen by the
 * caller, the live position and a cached last position. Report geometry, tracking points and
 * search results live here so screens can share them through getInstance.
 */
package pl.welvero.imapmobile;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.activity.AppLifecycleTracker;
import pl.welvero.imapmobile.common.HttpRequestQueue;
import pl.welvero.imapmobile.common.gpaction.StartActionsOperations;
import pl.welvero.imapmobile.common.map.GPMapLocationService;
import pl.welvero.imapmobile.common.map.IGPMapView;
import pl.welvero.imapmobile.common.utils.LicenseManager;
import pl.welvero.imapmobile.model.SearchResult;
import pl.welvero.imapmobile.module.AppComponent;
import pl.welvero.imapmobile.module.AppModule;
import pl.welvero.imapmobile.module.DaggerAppComponent;
import pl.welvero.imapmobile.module.NetworkModule;

public class Application extends MultiDexApplication {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Point set through getGpMapView(Point). While it is set, it wins over the live position, and
     * setGpMapView resets it to null.
     */
    private Point selectedLocation;
    /**
     * Last non-null position read from the location service, kept as a fallback for when the
     * service reports none.
     */
    private Point lastLocation;
    private GPMapLocationService gpLocationService;
    private IGPMapView gpMapView;
    /**
     * onCreate sets the device id (ANDROID_ID) and the login screen the logged user; until then
     * these literal defaults stay in place.
     */
    private String deviceId = "deviceId";
    private String loggedUser = "userLogin";
    private HttpRequestQueue requestQueue;

    private boolean isInBackground;
    private Geometry reportGeometry;
    private boolean clearReportGeometryOnCloseWizard;

    private AppLifecycleTracker lifecycleCallbacks;
    private boolean tracking = false;
    private List<Point> trackingPoints = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;

    AppComponent applicationComponent;

    /**
     * Assigned near the end of onCreate, so getInstance returns null before that point.
     */
    private static Application instance;

    private List<SearchResult> listResult = new ArrayList<>();

    public Application() {
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LicenseManager.init();

        applicationComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .networkModule(new NetworkModule(this))
                .build();
        // dagger() returns applicationComponent, so the component must be built on the line above
        // before this call.
        dagger().inject(this);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Roboto-Medium.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        StartActionsOperations.clear(this);

        requestQueue = new HttpRequestQueue(this);

        lifecycleCallbacks = new AppLifecycleTracker();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        instance = this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public AppComponent dagger() {
        return applicationComponent;
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public void setGpMapView(IGPMapView gpMapView) {
        selectedLocation = null;
        this.gpMapView = gpMapView;
    }

    public IGPMapView getGpMapView() {
        return gpMapView;
    }

    /**
     * Besides returning the map view, this getter stores the given point as the selected location,
     * which getLastKnownLocation then returns first. Passing null clears it.
     */
    public IGPMapView getGpMapView(Point p_selectedLocation) {
        selectedLocation = p_selectedLocation;
        return gpMapView;
    }

    public void setGpLocationService(GPMapLocationService gpLocationService) {
        this.gpLocationService = gpLocationService;
    }

    public GPMapLocationService getGpLocationService() {
        return gpLocationService;
    }

    /**
     * Refreshes the cache only when permission is granted and the service gives a position;
     * otherwise the previous value stays.
     */
    public void cacheLastLocation() {
        if (getGpLocationService() != null && getGpLocationService().isLocationGranted()) {
            Point p = getGpLocationService().getUserPositionInCurrentSpatialReference();
            if (p != null) {
                lastLocation = p;
            }
        }
    }

    public boolean isReportPointAvailable() {
        return reportGeometry != null;
    }

    /**
     * Resets the clear-on-close flag to false, unlike the two-argument form, which sets it
     * explicitly.
     */
    public void setReportGeometry(Geometry reportGeometry) {
        this.reportGeometry = reportGeometry;
        this.clearReportGeometryOnCloseWizard = false;
    }

    public void setReportGeometry(Geometry reportGeometry, boolean clearOnCloseWizard) {
        this.reportGeometry = reportGeometry;
        this.clearReportGeometryOnCloseWizard = clearOnCloseWizard;
    }

    /**
     * Falls back to getLastKnownLocation when no geometry is stored, so the result can still be
     * null.
     */
    public Geometry getReportGeometry() {
        if (reportGeometry != null)
            return reportGeometry;
        else
            return getLastKnownLocation();
    }

    public void clearReportPoint() {
        this.reportGeometry = null;
    }

    /**
     * Order of preference: the selected point, then the live position (which also refreshes the
     * cache), then the cached lastLocation when the live position is null. Without a service or
     * without permission it returns null even if a cached position exists.
     */
    public Point getLastKnownLocation() {
        if (selectedLocation != null) {
            return selectedLocation;
        }

        if (getGpLocationService() != null && getGpLocationService().isLocationGranted()) {
            Point p = getGpLocationService().getUserPositionInCurrentSpatialReference();
            if (p == null) {
                p = lastLocation;
            } else
                lastLocation = p;

            return p;
        } else
            return null;
    }

    public String getDeviceId_2() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLoggedUser() {
        return loggedUser;
    }

    public void setLoggedUser(String loggedUser) {
        this.loggedUser = loggedUser;
    }

    public HttpRequestQueue getRequestQueue() {
        return requestQueue;
    }

    public boolean isInBackground() {
        return isInBackground;
    }

    public void setInBackground(boolean inBackground) {
        isInBackground = inBackground;
    }

    public boolean isClearReportGeometryOnCloseWizard() {
        return clearReportGeometryOnCloseWizard;
    }

    public void setClearReportGeometryOnCloseWizard(boolean clearReportGeometryOnCloseWizard) {
        this.clearReportGeometryOnCloseWizard = clearReportGeometryOnCloseWizard;
    }

    /**
     * lifecycleCallbacks is only assigned in onCreate, so this throws NullPointerException if
     * called before that.
     */
    public Activity getCurrentActivity() {
        return lifecycleCallbacks.getCurrentActivity();
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    /**
     * Returns the held list itself, so changes made by the caller alter the shared tracking state.
     */
    public List<Point> getTrackingPoints() {
        return trackingPoints;
    }

    /**
     * Replaces the list reference; lists handed out earlier keep pointing to the old list.
     */
    public void setTrackingPoints(List<Point> trackingPoints) {
        Log.d(TAG, "setTrackingPoints()");
        this.trackingPoints = trackingPoints;
    }

    /**
     * Stores the given list reference as it is, and getListResult returns that same object.
     */
    public void setSearchResult(List<SearchResult> listResult) {
        this.listResult = listResult;
    }

    public List<SearchResult> getListResult() {
        return listResult;
    }
}
