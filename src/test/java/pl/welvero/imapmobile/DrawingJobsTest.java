/*
 * Robolectric tests that drive the app's main screen through AppRunner, covering the measure tool,
 * the error-report drawing tools and the geometry pick that comes before the wizard. Map gestures
 * are made as raw MotionEvents sent to the MapView, with the main looper idled after each one, and
 * runner.settle() runs pending work and returns the activity then in front. Results of child
 * screens are handed back to the main activity by hand with receiveResult. Saved reports are
 * checked by querying layer 4 of the feature service that the runner serves on localhost.
 */
package pl.welvero.imapmobile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.esri.arcgisruntime.geometry.GeodeticCurveType;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.LinearUnit;
import com.esri.arcgisruntime.geometry.LinearUnitId;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.mapping.view.MapView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.ReportErrorEditingOptionsActivity;
import pl.welvero.imapmobile.activity.ReportGeometryError;
import pl.welvero.imapmobile.activity.SelectFeatureToEditActivity;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.UserSettings;
import pl.welvero.imapmobile.common.gpaction.CommandInterface;
import pl.welvero.imapmobile.fragments.FragmentManager;
import pl.welvero.imapmobile.model.data.GPWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Measure, report a geometry error, pick a geometry before a wizard. */
@RunWith(RobolectricTestRunner.class)
public class DrawingJobsTest {

    /**
     * Made anew before each test; the helpers use it to settle work, read the open activities and
     * take the service port.
     */
    private AppRunner runner;
    /**
     * The launched main activity; every map, toolbar and panel lookup goes through it.
     */
    private MainActivity main;

    /**
     * Runs before every test, so no test sees drawings, screens or overlays left by another;
     * launch is called with null and its result is cast to MainActivity.
     */
    @Before
    public void start() {
        runner = new AppRunner();
        main = (MainActivity) runner.launch(null);
    }

    @Test
    public void measureDrawsLineAndPolygonThenCloses() {
        MapView map = main.findViewById(R.id.mvMap);
        ((ViewGroup) main.findViewById(R.id.mapToolbar)).getChildAt(0).performClick();
        runner.settle();
        Toolbar tools = main.findViewById(R.id.llMeasureTools);
        assertEquals(View.VISIBLE, tools.getVisibility());
        // Two taps make a two-vertex line; the expected label is built the same way from the same
        // screen points.
        tap(100, 100);
        tap(300, 100);
        PointCollection line = new PointCollection(map.getSpatialReference());
        line.add(map.screenToLocation(new android.graphics.Point(100, 100)));
        line.add(map.screenToLocation(new android.graphics.Point(300, 100)));
        // The geodesic length in metres is divided by 1000 and formatted with at most two
        // decimals, so 1234.567 m gives 1.234567 km and the label reads "1.23 km".
        double meters = GeometryEngine.lengthGeodetic(new Polyline(line), new LinearUnit(LinearUnitId.METERS), GeodeticCurveType.GEODESIC);
        assertEquals(main.getString(R.string.length) + " " + new DecimalFormat("#,###.##").format(meters / 1000) + " km", text(tools, R.id.tvLength));

        // Area mode needs three vertices for a polygon; the length label must then hide, while
        // area and perimeter appear.
        click(tools, R.id.btnArea);
        tap(100, 100);
        tap(300, 100);
        tap(300, 300);
        assertEquals(View.GONE, tools.findViewById(R.id.tvLength).getVisibility());
        assertTrue(text(tools, R.id.tvArea).matches(main.getString(R.string.area) + " .+; .+"));
        // The perimeter pattern accepts either m or km, so the test holds whatever unit the app
        // picks for this triangle.
        assertTrue(text(tools, R.id.tvCircuit).matches(main.getString(R.string.circuit) + " [0-9.,]+ k?m"));
        // The drawing lives in one graphics overlay, and clearing results must remove that
        // overlay, not only empty it.
        assertEquals(1, map.getGraphicsOverlays().size());

        click(tools, R.id.ibClearResults);
        assertEquals(0, map.getGraphicsOverlays().size());

        // The toolbar's first ImageButton child is taken as its navigation button; closing must
        // bring back the main touch listener, so a later tap draws nothing.
        navigationButton(tools).performClick();
        assertEquals(View.GONE, tools.getVisibility());
        assertTrue(map.getOnTouchListener() instanceof MainActivity.TouchListener);
        tap(100, 100);
        assertEquals(0, map.getGraphicsOverlays().size());
    }

    @Test
    public void reportErrorSendsDrawnPolygonWithFormToFeatureService() throws Exception {
        // Four vertices are drawn and the last, at (50, 400), is undone, so the saved polygon has
        // three vertices.
        ViewGroup tools = openReportTools();
        click(tools, R.id.btnArea);
        tap(100, 100);
        tap(300, 100);
        tap(300, 300);
        tap(50, 400);
        click(tools, R.id.btnUndoDrawingPoint);
        click(tools, R.id.ibSave);
        Activity form = runner.settle();
        assertEquals(ReportGeometryError.class, form.getClass());

        // Saving with the fields still empty must be refused with a toast naming the required
        // description field.
        form.findViewById(R.id.btnSaveGeometryError).performClick();
        assertEquals("Opis " + form.getString(R.string.fieldRequiredValidationInfo), ShadowToast.getTextOfLatestToast());
        // In the fields layout, the second Spinner gets item 1 and the first EditText the
        // description; the second save must then finish the form.
        ViewGroup fields = form.findViewById(R.id.llFieldsLayout);
        ((Spinner) findByClass(fields, Spinner.class, 1)).setSelection(1);
        ((EditText) findByClass(fields, EditText.class, 0)).setText("Zły kształt");
        form.findViewById(R.id.btnSaveGeometryError).performClick();
        runner.settle();
        assertTrue(form.isFinishing());

        // The report is found by its description; the ring holds four points, the three vertices
        // plus the closing repeat of the first.
        JSONObject feature = query("OPIS='Zły kształt'").getJSONArray("features").getJSONObject(0);
        assertEquals("atrybut", feature.getJSONObject("attributes").getString("TYP"));
        assertEquals(1, feature.getJSONObject("attributes").getInt("PRIORYTET"));
        assertEquals(4, feature.getJSONObject("geometry").getJSONArray("rings").getJSONArray(0).length());
    }

    // The polygon form's widget, parsed with its fields, goes whole through serialization, as
    // when it is passed between screens.
    @Test
    public void reportFormWidgetWithFieldsSerializes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The widget is looked up by its id in the shared Config singleton and written to a byte
        // array with Java serialization.
        new ObjectOutputStream(bytes).writeObject(Config.getInstance().getGPWidget("wgReportErrorPolygon"));
        GPWidget copy = (GPWidget) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // After reading it back, the first field's fieldName parameter must still be TYP, so
        // fields and their params survive the round trip.
        assertEquals("TYP", copy.getFields().get(0).getParams().getParamValue("fieldName"));
    }

    // The tools start in line mode; a line is saved through the line widget's form.
    @Test
    public void reportErrorSendsLineDrawnInStartingMode() throws Exception {
        ViewGroup tools = openReportTools();
        // A wrong start, undone vertex by vertex: its old midpoint must not catch the next tap.
        tap(100, 50);
        tap(100, 150);
        // Two undos clear both wrong vertices; the three taps that follow must give a line of
        // exactly three points.
        click(tools, R.id.btnUndoDrawingPoint);
        click(tools, R.id.btnUndoDrawingPoint);
        tap(100, 100);
        tap(300, 100);
        tap(300, 300);
        click(tools, R.id.ibSave);
        // Saving hides the report tools before the form screen opens.
        assertEquals(View.GONE, tools.getVisibility());
        Activity form = runner.settle();
        ((EditText) findByClass(form.findViewById(R.id.llFieldsLayout), EditText.class, 0)).setText("Zła linia");
        form.findViewById(R.id.btnSaveGeometryError).performClick();
        runner.settle();
        assertTrue(form.isFinishing());

        JSONObject feature = query("OPIS='Zła linia'").getJSONArray("features").getJSONObject(0);
        // A polyline comes back with paths; its first path must hold the three tapped points.
        assertEquals(3, feature.getJSONObject("geometry").getJSONArray("paths").getJSONArray(0).length());
    }

    // A line undone back to one vertex is sent as that lone point, not as the old line.
    @Test
    public void reportErrorUndoneToOneVertexSendsThatPoint() throws Exception {
        ViewGroup tools = openReportTools();
        // Switches from the starting line mode to length mode before drawing.
        click(tools, R.id.btnLength);
        tap(100, 100);
        tap(300, 100);
        click(tools, R.id.btnUndoDrawingPoint);
        // The expected location is taken from the same screen point the first tap used, and the
        // service's x and y must match it within 0.001.
        Point vertex = ((MapView) main.findViewById(R.id.mvMap)).screenToLocation(new android.graphics.Point(100, 100));
        click(tools, R.id.ibSave);
        Activity form = runner.settle();
        assertEquals(ReportGeometryError.class, form.getClass());
        ((EditText) findByClass(form.findViewById(R.id.llFieldsLayout), EditText.class, 0)).setText("Zły punkt");
        form.findViewById(R.id.btnSaveGeometryError).performClick();
        runner.settle();
        assertTrue(form.isFinishing());

        JSONObject geometry = query("OPIS='Zły punkt'").getJSONArray("features").getJSONObject(0).getJSONObject("geometry");
        // The geometry's JSON text is the failure message, so a wrong geometry type shows what was
        // sent.
        assertFalse(geometry.toString(), geometry.has("paths"));
        assertEquals(vertex.getX(), geometry.getDouble("x"), 0.001);
        assertEquals(vertex.getY(), geometry.getDouble("y"), 0.001);
    }

    @Test
    public void pickedGeometryOpensWizardWithIt() throws Exception {
        ((ViewGroup) main.findViewById(R.id.mapToolbar)).getChildAt(1).performClick();
        // The second map toolbar child opens the geometry-pick toolbar; Next stays disabled until
        // a point exists.
        runner.settle();
        Toolbar tools = main.findViewById(R.id.selectGeometryToolbar);
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertFalse(tools.findViewById(R.id.btnNext).isEnabled());
        tap(200, 200);
        assertTrue(tools.findViewById(R.id.btnNext).isEnabled());
        // The point the app should pass on is the map location under the tapped screen point.
        Point picked = ((MapView) main.findViewById(R.id.mvMap)).screenToLocation(new android.graphics.Point(200, 200));

        click(tools, R.id.btnNext);
        // The wizard fragment is found by its tag; its reportPoint argument holds the picked
        // geometry as JSON.
        Fragment wizard = main.getSupportFragmentManager().findFragmentByTag(FragmentManager.WIZARD_FRAGMENT_TAG);
        Point sent = (Point) Geometry.fromJson(wizard.getArguments().getString("reportPoint"));
        assertEquals(picked.getX(), sent.getX(), 0.001);
        assertEquals(picked.getY(), sent.getY(), 0.001);
        assertEquals(View.GONE, tools.getVisibility());
    }

    @Test
    public void cancellingGeometryPickClearsMapAndOpensNoWizard() {
        ((ViewGroup) main.findViewById(R.id.mapToolbar)).getChildAt(1).performClick();
        // Cancelling must drop the tapped point's overlay, hide the toolbar, restore the main
        // touch listener and add no wizard fragment.
        runner.settle();
        Toolbar tools = main.findViewById(R.id.selectGeometryToolbar);
        tap(200, 200);
        MapView map = main.findViewById(R.id.mvMap);
        // The tap must have left a graphics overlay, so the later empty check proves that cancel
        // removed it.
        assertFalse(map.getGraphicsOverlays().isEmpty());
        click(tools, R.id.btnCancel);
        assertEquals(View.GONE, tools.getVisibility());
        assertTrue(map.getGraphicsOverlays().isEmpty());
        assertTrue(map.getOnTouchListener() instanceof MainActivity.TouchListener);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(FragmentManager.WIZARD_FRAGMENT_TAG));
    }

    @Test
    public void geometryFromLocationEnablesNextOnlyWithAPosition() {
        ((ViewGroup) main.findViewById(R.id.mapToolbar)).getChildAt(1).performClick();
        runner.settle();
        Toolbar tools = main.findViewById(R.id.selectGeometryToolbar);
        // Pressed before any location permission exists, this must leave Next disabled.
        click(tools, R.id.btnGeometryFromLocation);
        assertFalse(tools.findViewById(R.id.btnNext).isEnabled());

        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both permissions are granted in the shadow application and the result is delivered
        // straight to the activity with request code 0.
        shadowOf(main.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A GPS fix stamped with the current time is fed to the shadow location manager; pressing
        // the button again must then enable Next.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.0);
        location.setLongitude(19.0);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        runner.settle();
        click(tools, R.id.btnGeometryFromLocation);
        assertTrue(tools.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void longPressOnOwnClosedReportOpensItReadOnly() {
        // Reports are filtered by this user name, so the long presses below can only find her own
        // reports.
        UserSettings.getInstance().setUsername("anna");
        openReportTools();
        // Far from her only report, in Warsaw: nothing of hers is found there.
        int screens = runner.activities.size();
        // Coordinates are in the map's spatial reference; an empty place must open no screen and
        // show the no-errors toast.
        longPressOnMapAt(640000, 488000);
        runner.settle();
        assertEquals(screens, runner.activities.size());
        assertEquals(main.getString(R.string.noErrorsInSelectedPlace), ShadowToast.getTextOfLatestToast());

        // At this place her report exists, so the feature list opens and its screen text contains
        // that report's description.
        longPressOnMapAt(645075, 491035);
        Activity list = runner.settle();
        assertEquals(SelectFeatureToEditActivity.class, list.getClass());
        assertTrue(AppRunner.screen(list).contains("Błędny numer działki"));

        ListView features = list.findViewById(R.id.lvSelectFeature);
        // Picking the first row finishes the list; its result intent is passed to the main
        // activity to open the form.
        features.performItemClick(features.getAdapter().getView(0, null, features), 0, 0);
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, SelectFeatureToEditActivity.class), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        Activity form = runner.settle();
        assertEquals(ReportGeometryError.class, form.getClass());
        EditText opis = (EditText) findByClass(form.findViewById(R.id.llFieldsLayout), EditText.class, 0);
        assertEquals("Błędny numer działki", opis.getText().toString());
        // A closed report opens read-only: the description is shown but disabled, and the save
        // button reads OK.
        assertFalse(opis.isEnabled());
        assertEquals(form.getString(android.R.string.ok), ((TextView) form.findViewById(R.id.btnSaveGeometryError)).getText().toString());
    }

    @Test
    public void editReportsOptionOpensToolsWhereOwnOpenReportIsRedrawnAndUpdated() throws Exception {
        // This user has an open report at the place pressed below, so picking it leads to
        // redrawing in area mode.
        UserSettings.getInstance().setUsername("jan");
        ViewGroup tools = openReportTools();
        click(tools, R.id.btnArea);
        longPressOnMapAt(637030, 486020);
        Activity list = runner.settle();
        ListView features = list.findViewById(R.id.lvSelectFeature);
        features.performItemClick(features.getAdapter().getView(0, null, features), 0, 0);
        shadowOf(main).receiveResult(new Intent(main, SelectFeatureToEditActivity.class), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        runner.settle();
        // Only two taps follow the pick, yet the saved ring must hold four points.
        tap(100, 100);
        tap(300, 100);
        click(tools, R.id.ibSave);
        Activity form = runner.settle();
        EditText opis = (EditText) findByClass(form.findViewById(R.id.llFieldsLayout), EditText.class, 0);
        // The form opens with the report's stored description; saving a new one must update the
        // feature with OBJECTID 1.
        assertEquals("Przesunięta granica działki", opis.getText().toString());
        opis.setText("Granica do poprawy");
        form.findViewById(R.id.btnSaveGeometryError).performClick();
        runner.settle();
        assertTrue(form.isFinishing());

        JSONObject feature = query("OBJECTID=1").getJSONArray("features").getJSONObject(0);
        assertEquals("Granica do poprawy", feature.getJSONObject("attributes").getString("OPIS"));
        assertEquals(4, feature.getJSONObject("geometry").getJSONArray("rings").getJSONArray(0).length());
    }

    @Test
    public void longPressWhereUserHasNoReportsSaysSo() {
        // With the settings cleared there is no user name, so even a place with a report yields
        // the no-errors toast.
        UserSettings.getInstance().clear();
        ViewGroup tools = openReportTools();
        int screens = runner.activities.size();
        longPressOnMapAt(645075, 491035);
        runner.settle();
        assertEquals(screens, runner.activities.size());
        assertEquals(main.getString(R.string.noErrorsInSelectedPlace), ShadowToast.getTextOfLatestToast());

        // Ending the report hides the report tools.
        click(tools, R.id.ibEndReport);
        assertEquals(View.GONE, tools.getVisibility());
    }

    /** The left panel's error reports option, then the report tools from its options screen. */
    private ViewGroup openReportTools() {
        // Picks the left panel action, then expects its options screen in front.
        runLeftPanelAction("acEditReports");
        Activity options = runner.current();
        assertEquals(ReportErrorEditingOptionsActivity.class, options.getClass());
        ListView rows = options.findViewById(R.id.lvEditOptions);
        // Row 0 must finish the options screen; its result goes to the main activity, which shows
        // the report tools with three tool modes.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertTrue(options.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, ReportErrorEditingOptionsActivity.class), Activity.RESULT_OK, shadowOf(options).getResultIntent());
        runner.settle();
        ViewGroup tools = main.findViewById(R.id.rlReportTools);
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertEquals(3, ((Spinner) tools.findViewById(R.id.ibToolChooser)).getAdapter().getCount());
        return tools;
    }

    /**
     * Checks each left panel item, cast to CommandInterface, against the action id, clicks only
     * the first match and settles; a missing id fails the test.
     */
    private void runLeftPanelAction(String actionId) {
        GridView options = main.findViewById(R.id.lvLeftPanelOptions);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (((CommandInterface) options.getAdapter().getItem(i)).getGPAction().getId().equals(actionId)) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                runner.settle();
                return;
            }
        }
        throw new AssertionError("no left panel row " + actionId);
    }

    /**
     * The index counts matches in depth-first order with the root first, so index 1 is the second
     * match; too few matches throws IndexOutOfBoundsException.
     */
    private static View findByClass(View view, Class<?> type, int index) {
        List<View> found = new ArrayList<>();
        collect(view, type, found);
        return found.get(index);
    }

    /**
     * The view is tested before its children, which keeps the order that findByClass indexes.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * The where clause is URL-encoded as UTF-8, so "OBJECTID=1" is sent as OBJECTID%3D1;
     * outFields=* returns every attribute, and the whole body is read and parsed as one JSON
     * object.
     */
    private static JSONObject query(String where) throws Exception {
        URL url = new URL("http://localhost:" + AppRunner.PORT + "/arcgis/rest/services/gp/FeatureServer/4/query?f=json&outFields=*&where="
                + URLEncoder.encode(where, "UTF-8"));
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper after the click runs any work the click posted, so the next assertion
     * sees its result.
     */
    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first ImageButton child; any other ImageButton placed ahead of it would be
     * returned instead.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /** Centres the map on the map point, then long-presses it. */
    private void longPressOnMapAt(double x, double y) {
        MapView map = main.findViewById(R.id.mvMap);
        // Centring first keeps the point on screen; its screen position is read only after settle
        // has run the viewpoint change.
        map.setViewpointCenterAsync(new Point(x, y, map.getSpatialReference()));
        runner.settle();
        android.graphics.Point screen = map.locationToScreen(new Point(x, y, map.getSpatialReference()));
        longPress(screen.x, screen.y);
    }

    /**
     * The clock is moved past the long-press and tap timeouts, plus 10 ms, before the UP event, so
     * the long press fires first.
     */
    private void longPress(int x, int y) {
        MapView map = main.findViewById(R.id.mvMap);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 10));
        map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * DOWN and UP are 50 ms apart, then the clock moves past the double-tap timeout, so each tap
     * stays single and the next is not merged into a double tap.
     */
    private void tap(int x, int y) {
        MapView map = main.findViewById(R.id.mvMap);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
    }
}
