/*
 * Drives the whole program through AppRunner under Robolectric and checks what the user sees and
 * what ends up in stored preferences after switching configuration, setting the search type,
 * logging in and out, push registration and the AR view. Each test gets a fresh AppRunner in
 * start(), then launches the launcher and lets settle() follow the program to MainActivity.
 * Actions are fired only through tap(), which clicks the left-panel row whose action has the given
 * id. Robolectric does not deliver a finished activity's result by itself, so returnResult() hands
 * it back before the caller is checked.
 */
package pl.welvero.imapmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.SurfaceHolder;
import android.Manifest;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.Layer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.activity.LoginActivity;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.SearchActivity;
import pl.welvero.imapmobile.activity.ar.ARActivity;
import pl.welvero.imapmobile.activity.ar.ARCameraSurfaceView;
import pl.welvero.imapmobile.activity.ar.ARHandler;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.SharedPreferencesKeys;
import pl.welvero.imapmobile.common.gcm.QuickstartPreferences;
import pl.welvero.imapmobile.common.gcm.RegistrationIntentService;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.model.data.gp.GPMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switch configuration, write preferences, login and logout, push registration, AR view. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAccountJobsTest {

    /**
     * prefs() reads the same package-named preferences file that AppRunner writes CONFIG_URL into.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private AppRunner runner;

    @Before
    public void start() {
        // Sends the program's Log output to standard out, so a failing run shows it.
        ShadowLog.stream = System.out;
        // Must run before each launch: the constructor pauses, stops and destroys the screens left
        // by the last test and calls StubServer.start, so no test sees another test's activities.
        runner = new AppRunner();
    }

    @Test
    public void switchConfigurationRebuildsMapScreenFromTheNewConfig() {
        // The cast fails if settling ends on any screen other than MainActivity, so a launch that
        // never reaches the map fails here.
        MainActivity main = (MainActivity) runner.launch(null);
        // acSetPlotSearch runs first so that the last assertion can show the new config's start
        // action writing the search type back.
        tap(main, "acSetPlotSearch");
        tap(main, "acSwitchConfig");
        // The switch loads the new config from the server, so the looper is run again until the
        // rebuilt screen stops changing.
        runner.settle();

        assertEquals("[Search, Full configuration, About, Log in]", leftPanel(main).toString());
        assertEquals("[Basemap, Plots, Street furniture (WMS)]", layers(main).toString());
        assertEquals("gp0", main.getGpMap().getGpMapId());
        assertEquals("Simple map", main.getGpMap().getLabel());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.mapToolbar)).getChildCount());
        assertEquals("Adres", ((EditText) main.findViewById(R.id.etSearch)).getHint().toString());
        // The stored config under CONFIG_KEY must contain a string from the second config, and
        // CONFIG_URL must now point at sample-config-2.xml.
        assertTrue(prefs().getString(SharedPreferencesKeys.CONFIG_KEY, "").contains("Mapa uproszczona"));
        assertTrue(prefs().getString(SharedPreferencesKeys.CONFIG_URL, "").endsWith("/config/sample-config-2.xml"));
        // the new config's start action acStartSimple set the search type back
        assertEquals("wgQuery", prefs().getString(SharedPreferencesKeys.SEARCH_TYPE_KEY, ""));
    }

    @Test
    public void switchToAConfigTheServerLacksKeepsTheCurrentMap() {
        MainActivity main = (MainActivity) runner.launch(null);
        List<String> panel = leftPanel(main);
        List<String> layers = layers(main);
        // The url is changed on the live Config singleton, so the tap below reads the changed
        // value.
        Config.getInstance().getGPAction("acSwitchConfig").getParams().getParam("url")
                .setValue("http://localhost:" + AppRunner.PORT + "/config/missing.xml");
        tap(main, "acSwitchConfig");
        runner.settle();

        // The lists captured before the tap must match exactly, and the stored config must still
        // hold the first config's text.
        assertEquals(panel, leftPanel(main));
        assertEquals(layers, layers(main));
        assertTrue(prefs().getString(SharedPreferencesKeys.CONFIG_KEY, "").contains("Mapa miejska"));
    }

    @Test
    public void setInConfigWritesThePreferenceTheSearchReads() {
        MainActivity main = (MainActivity) runner.launch(null);
        // No settle() runs before the check, so the preference must be written during the click
        // itself.
        tap(main, "acSetPlotSearch");
        assertEquals("wgDzialkiSearchHtml", prefs().getString(SharedPreferencesKeys.SEARCH_TYPE_KEY, ""));

        // Clicking the search field records an intent for SearchActivity; settle() starts it and
        // returns it as the current activity.
        main.findViewById(R.id.etSearch).performClick();
        Activity search = runner.settle();
        assertEquals(SearchActivity.class, search.getClass());
        // The screen dump is also the failure message, so a failure prints what SearchActivity
        // showed.
        assertTrue(AppRunner.screen(search), AppRunner.screen(search).contains("Plots (town and number)"));
    }

    @Test
    public void loginShowsTheRolesActionsAndMapsAndLogoutDropsThem() {
        MainActivity main = (MainActivity) runner.launch(null);
        assertFalse(leftPanel(main).contains("Editor panel"));
        tap(main, "acLogin");
        LoginActivity login = (LoginActivity) runner.settle();
        TextView signUp = login.findViewById(R.id.tvSignUp);
        assertEquals(app.getString(R.string.signUp), signUp.getText().toString());
        URLSpan[] link = ((Spanned) signUp.getText()).getSpans(0, signUp.length(), URLSpan.class);
        // The sign-up link must point at the local server on AppRunner.PORT, at the about page's
        // anchor.
        assertEquals("http://localhost:" + AppRunner.PORT + "/files/about.html#rejestracja", link[0].getURL());
        login.getUsername().setText("jan");
        login.getPassword().setText("jan123");
        // With both fields filled, settle() runs the login round trip, and a finishing screen
        // shows that the login was accepted.
        login.getBtnDoLogin().performClick();
        runner.settle();
        assertTrue(login.isFinishing());
        // The result is handed to MainActivity before its panel is read, because the panel only
        // changes once the result arrives.
        returnResult(main, login);
        assertTrue(leftPanel(main).contains("Editor panel"));
        assertTrue(leftPanel(main).contains(app.getString(R.string.logout)));
        // mapLabels() reads the Config singleton, so the role's extra map must be present there
        // after the login.
        assertTrue(mapLabels().contains("Editor map"));

        // The same acLogin row now opens LoginActivity to log out, and that screen finishes on its
        // own only after the looper clock moves on three seconds.
        tap(main, "acLogin");
        LoginActivity logout = (LoginActivity) runner.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(logout.isFinishing());
        returnResult(main, logout);
        assertFalse(leftPanel(main).contains("Editor panel"));
        // The row's label returns to the doLogin string once the logout result is handed back.
        assertTrue(leftPanel(main).contains(app.getString(R.string.doLogin)));
        assertFalse(mapLabels().contains("Editor map"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheFailureForBadCredentials() {
        MainActivity main = (MainActivity) runner.launch(null);
        tap(main, "acLogin");
        LoginActivity login = (LoginActivity) runner.settle();
        // Only a username is filled in, so the click must raise the loginDataIsEmpty toast and
        // leave the screen open.
        login.getUsername().setText("anna");
        login.getBtnDoLogin().performClick();
        runner.settle();
        assertEquals(app.getString(R.string.loginDataIsEmpty), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // Done on the keyboard with the password still empty is refused the same way
        ShadowToast.reset();
        // Toasts were reset just before this, so the toast read next can only come from this Done
        // press and not from the earlier click.
        login.getPassword().onEditorAction(EditorInfo.IME_ACTION_DONE);
        runner.settle();
        assertEquals(app.getString(R.string.loginDataIsEmpty), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused form must not show the loginFailed text; only the bad-credentials case below
        // brings it.
        assertFalse(AppRunner.screen(login).contains(app.getString(R.string.loginFailed)));

        // With both fields filled, a login is tried, and the wrong password must show the failure
        // in the screen's visible text.
        login.getPassword().setText("wrong");
        login.getPassword().onEditorAction(EditorInfo.IME_ACTION_DONE);
        runner.settle();
        assertFalse(login.isFinishing());
        assertTrue(AppRunner.screen(login).contains(app.getString(R.string.loginFailed)));
    }

    @Test
    public void pushRegistrationStoresTheOutcomeAndBroadcastsIt() throws Exception {
        // The launch is what starts RegistrationIntentService; Robolectric only records started
        // services, so the queue is drained until that service turns up.
        runner.launch(null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Fails when the launch started no registration service at all.
        assertTrue(started != null);
        List<Intent> broadcasts = new ArrayList<>();
        // The receiver is registered before the service runs. LocalBroadcastManager delivers on
        // the main looper, which is why idle() follows handleIntent().
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));

        // Creates the service and runs it synchronously with the exact intent that the launch
        // recorded.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // SENT_TOKEN_TO_SERVER lives in the default preferences, not in the package-named file
        // that prefs() reads.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void arViewPlacesTheLayersObjectsByAzimuthAndShowsTheCentredOnesCallout() {
        // The canvas is 480 by 800, so the screen centre the circle check looks for is x = 240.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        ARActivity ar = openArAndLookEast(null, canvas);
        // mARHandler is private, so the camera is reached by reflection; a previewing camera shows
        // that surfaceCreated started the preview.
        assertTrue(shadowOf(((ARHandler) ReflectionHelpers.getField(ar, "mARHandler")).getCamera()).isPreviewing());

        // the object due east (azimuth 0 in the program's convention) is drawn in the centre, bold
        boolean centred = false;
        // Scans every circle drawn on the canvas, and a single one at x = 240 with radius 10 and
        // stroke width 5 is enough, whatever else was drawn.
        for (int i = 0; i < shadowOf(canvas).getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = shadowOf(canvas).getDrawnCircle(i);
            centred |= circle.radius == 10 && circle.centerX == 240 && circle.paint.getStrokeWidth() == 5;
        }
        assertTrue(centred);
        String screen = AppRunner.screen(ar);
        // 637107.35 − 637057.35 = 50, the distance from the simulated position to the object along
        // x.
        assertTrue(screen, screen.contains("50 m"));
        assertTrue(screen, screen.contains("Latarnia 12"));
        assertTrue(screen, screen.contains("Status: sprawny"));
    }

    @Test
    public void arViewLeavesOutTheServicesTheActionExcludes() {
        // With the service excluded, nothing lies at the centre, so the callout wrapper must stay
        // GONE and the object's name must be absent.
        ARActivity ar = openArAndLookEast("obiekty", new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertEquals(View.GONE, ar.findViewById(R.id.ar_callout_wrapper).getVisibility());
        assertFalse(AppRunner.screen(ar).contains("Latarnia 12"));
    }

    // ---- helpers

    /**
     * Stands 50 m west of "Latarnia 12" (637107.35, 486266.34 in EPSG:2180), opens acAR from the
     * left panel (the action given the excludes param, if any), starts the camera preview, turns
     * the device lying flat with its top to magnetic north and draws one frame of the overlay.
     */
    private ARActivity openArAndLookEast(String excludes, Canvas canvas) {
        // The camera feature and the permissions are set before the launch, so the AR screen can
        // use the camera and location without asking.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are added to the shadow SensorManager before the AR screen registers for
        // them; otherwise the events sent below would reach no listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        // The point is built in EPSG:2180 and projected to EPSG:4326, because a Location takes
        // longitude and latitude in degrees.
        Point here = (Point) GeometryEngine.project(new Point(637057.35, 486266.34, SpatialReference.create(2180)), SpatialReference.create(4326));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(here.getX());
        location.setLatitude(here.getY());
        location.setTime(System.currentTimeMillis());
        // The fix is simulated before the launch, so it is already in place when the AR screen
        // asks for it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        MainActivity main = (MainActivity) runner.launch(null);
        if (excludes != null) {
            // The param is added after the launch but before the tap, so the AR screen opened by
            // the tap reads it.
            Config.getInstance().getGPAction("acAR").getParams().addParam("excludes", excludes);
        }
        tap(main, "acAR");
        ARActivity ar = (ARActivity) runner.settle();
        ((ARHandler) ReflectionHelpers.getField(ar, "mARHandler")).getCamera().getParameters().set("horizontal-view-angle", "60");
        // After the line above sets a 60 degree horizontal view angle, the fake holder's callbacks
        // are fired by hand, because Robolectric creates no real surface.
        ARCameraSurfaceView preview = ar.findViewById(R.id.ar_camera_surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Gravity (0, 0, 9.81) lies along z, which means lying flat; the field (0, 20, −40) has
        // its horizontal part along y, so the device's top faces magnetic north.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[]{0, 20, -40}).build());
        // Drawing the overlay into the caller's canvas records its circles, which the caller then
        // reads through the shadow canvas.
        ar.findViewById(R.id.ar_surfaceview).draw(canvas);
        runner.settle();
        return ar;
    }

    private SharedPreferences prefs() {
        // The package-named file in which AppRunner writes CONFIG_URL and from which these tests
        // read CONFIG_KEY and SEARCH_TYPE_KEY.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Taps the left panel's row of the action, as the user does in the drawer. */
    private static void tap(Activity main, String actionId) {
        GridView grid = main.findViewById(R.id.lvLeftPanelOptions);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are matched by action id, not by label, so a test keeps working whatever text
            // the row shows.
            if (((CommandInterface) adapter.getItem(i)).getGPAction().getId().equals(actionId)) {
                // Clicking a freshly built row fires the grid's item listener just as a user's tap
                // would.
                grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
                return;
            }
        }
        // The failure lists the rows that are present, which shows why the action was not found.
        throw new AssertionError("no row " + actionId + " in " + leftPanel(main));
    }

    /** The left panel rows' texts as the adapter draws them. */
    private static List<String> leftPanel(Activity main) {
        GridView grid = main.findViewById(R.id.lvLeftPanelOptions);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Rows are built from the adapter each time, so labels come out even when the grid has
            // laid out no children.
            View row = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) row.findViewById(R.id.tvElementName)).getText().toString());
        }
        return labels;
    }

    private static List<String> layers(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Names of the map's operational layers, in the order the map holds them.
        for (Layer layer : main.getMap().getMap().getOperationalLayers()) {
            names.add(layer.getName());
        }
        return names;
    }

    private static List<String> mapLabels() {
        List<String> labels = new ArrayList<>();
        for (GPMap map : Config.getInstance().getGpMaps()) {
            labels.add(map.getLabel());
        }
        return labels;
    }

    /** Hands a finished activity's result back to the one that started it, as the host does. */
    private void returnResult(Activity caller, Activity finished) {
        // Passes the finished activity's start intent, result code and result data to the caller,
        // then settles so the caller's response runs.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        runner.settle();
    }
}

