/*
 * Drives MainActivity from the launcher through AppRunner, then checks the map's operational
 * layers, views found by id and the app's SharedPreferences file named after the package. After
 * each tap or map change, a test calls runner.settle() or runner.finishAnimations() before it
 * asserts. layer() and legendRow() look things up by exact text and fail with an AssertionError
 * naming what was there. launchWithLocation sets up permissions, system features and enabled
 * providers before launch, and feeds the GPS fix only after the map screen exists. Each test
 * starts its own activity.
 */
package pl.welvero.imapmobile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.Viewpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.model.data.WMS;
import pl.welvero.imapmobile.view.ScaleBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Map screen, legend and layers panel, centre on my position: each from the launcher
 * through MainActivity's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * JUnit makes a new test-class instance for each test method, so every test gets its own
     * AppRunner.
     */
    private final AppRunner runner = new AppRunner();

    @Test
    public void mapScreenShowsCompositionLayersPanelsAndInitialExtent() {
        MainActivity main = launch();

        // List equality checks order as well as names, so this pins the exact sequence of
        // operational layers in the default composition.
        assertEquals(List.of("Basemap", "Cadastre", "", "Street furniture", "Error reports", "Reports"), layerNames(main));
        // Float opacity is compared with a 0.001 tolerance.
        assertEquals(0.8f, layer(main, "Cadastre").getOpacity(), 0.001);
        assertFalse(layer(main, "Error reports").isVisible());
        assertTrue(layer(main, "Reports").isVisible());
        ViewGroup scaleBarContainer = main.findViewById(R.id.scaleBarContainer);
        // The ScaleBar sits two levels down: the first child of the container's first child.
        assertTrue(((ViewGroup) scaleBarContainer.getChildAt(0)).getChildAt(0) instanceof ScaleBar);
        // Passes only if the whole initial extent from Config lies inside the area the map shows
        // after launch.
        assertTrue(GeometryEngine.within(Config.getInstance().getInitialExtent(), main.getMap().getVisibleArea()));
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.mapToolbar)).getChildCount());
        // The first launch writes "true" under this key, which startActionRunsOnlyOnce relies on.
        assertEquals("true", prefs().getString("pl.welvero.imap.first_run_done", null));

        ((ViewGroup) main.findViewById(R.id.llSearch)).getChildAt(0).performClick();
        // The screen text is captured only after finishAnimations returns.
        runner.finishAnimations();
        String screen = AppRunner.screen(main);
        // "Search\n" matches only where Search is followed directly by a line break in the screen
        // dump, so a longer label that merely starts with Search does not satisfy it.
        assertTrue(screen, screen.contains("Search\n") && screen.contains("Go to point") && screen.contains("Measure")
                && screen.contains("Help") && screen.contains("About"));
        assertFalse(screen, screen.contains("Editor panel"));
    }

    @Test
    public void layerOutsideItsScaleLimitIsHidden() {
        MainActivity main = launch();
        assertTrue(layer(main, "Basemap").isVisible());

        // Scale 1,000,000 lies outside the Basemap's scale limit and 20,000 lies inside it; the
        // layer's visibility is expected to follow each change.
        main.getMap().setViewpointScaleAsync(1000000);
        runner.finishAnimations();
        assertFalse(layer(main, "Basemap").isVisible());

        main.getMap().setViewpointScaleAsync(20000);
        runner.finishAnimations();
        assertTrue(layer(main, "Basemap").isVisible());
    }

    @Test
    public void startActionRunsOnlyOnce() {
        launch();
        assertEquals("true", prefs().getString("pl.welvero.imap.first_run_done", null));
        // The key is removed before the second launch. The second launch must leave it absent,
        // showing the start action did not run again.
        prefs().edit().remove("pl.welvero.imap.first_run_done").commit();

        launch();
        assertNull(prefs().getString("pl.welvero.imap.first_run_done", null));
    }

    @Test
    public void gpactionLinkRunsItsActionOnceTheMapHasLoaded() {
        launch();
        // The explicit MainActivity component sends the gpaction link to the map screen already
        // started by the launch above.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gpaction://acSetPlotSearch"),
                RuntimeEnvironment.getApplication(), MainActivity.class);
        runner.start(link);
        runner.settle();
        // acSetPlotSearch is expected to store this search type once the link is handled.
        assertEquals("wgDzialkiSearchHtml", prefs().getString("pl.welvero.imap.search_type", null));
    }

    @Test
    public void legendPanelListsLayersAndTogglingOneHidesIt() {
        MainActivity main = launch();
        main.findViewById(R.id.ivLayers).performClick();
        runner.finishAnimations();
        String screen = AppRunner.screen(main);
        assertTrue(screen, screen.contains("City map") && screen.contains("Reports") && screen.contains("Error reports")
                && screen.contains("Street furniture") && screen.contains("Cadastre") && screen.contains("Basemap"));

        // Tapping the row's rlLayer area toggles that layer's visibility.
        legendRow(main, "Street furniture").findViewById(R.id.rlLayer).performClick();
        runner.settle();
        assertFalse(layer(main, "Street furniture").isVisible());

        // The cluster service's overlay follows its row.
        legendRow(main, "Street furniture (clusters)").findViewById(R.id.rlLayer).performClick();
        runner.settle();
        assertFalse(main.getGPMap().getClusterLayerWrapper().getOverlay().isVisible());
        // A second tap shows the overlay again, proving the row toggles rather than only hides.
        legendRow(main, "Street furniture (clusters)").findViewById(R.id.rlLayer).performClick();
        runner.settle();
        assertTrue(main.getGPMap().getClusterLayerWrapper().getOverlay().isVisible());
    }

    @Test
    public void layerEditChangesOpacityAndVisibility() {
        MainActivity main = launch();
        main.findViewById(R.id.ivLayers).performClick();
        runner.finishAnimations();
        // editLayerContextMenu opens the edit panel whose sbOpacity, swVisibility and
        // btnLayerEditSave views are used below.
        legendRow(main, "Cadastre").findViewById(R.id.editLayerContextMenu).performClick();
        runner.settle();

        ((SeekBar) main.findViewById(R.id.sbOpacity)).setProgress(40);
        assertEquals(0.4f, layer(main, "Cadastre").getOpacity(), 0.001);
        ((Switch) main.findViewById(R.id.swVisibility)).setChecked(false);
        assertFalse(layer(main, "Cadastre").isVisible());
        main.findViewById(R.id.btnLayerEditSave).performClick();
        runner.settle();
        // Hidden stays hidden after Save, so saving keeps the edited state.
        assertFalse(layer(main, "Cadastre").isVisible());
    }

    @Test
    public void addedLayerCanBeDeletedFromTheLegend() {
        MainActivity main = launch();
        main.findViewById(R.id.ivLayers).performClick();
        runner.finishAnimations();
        main.findViewById(R.id.addLayerBtn).performClick();
        runner.settle();
        ListView wms = main.findViewById(R.id.lvWMS);
        // The last entry of the WMS list is taken as the service to add; getChildAt(service) needs
        // that row to be laid out.
        int service = wms.getCount() - 1;
        assertTrue(wms.getItemAtPosition(service) instanceof WMS);
        wms.performItemClick(wms.getChildAt(service), service, service);
        runner.settle();
        assertEquals(1, main.getAdditionalMapServices().size());
        main.findViewById(R.id.btnGoBack).performClick();
        runner.settle();
        // The added service's legend row is found by the label of the one additional service.
        View added = legendRow(main, main.getAdditionalMapServices().get(0).getLabel());
        assertEquals(View.VISIBLE, added.findViewById(R.id.deleteRow).getVisibility());

        added.findViewById(R.id.deleteRow).performClick();
        runner.settle();
        assertTrue(main.getAdditionalMapServices().isEmpty());
        // After deletion the map is back to the six operational layers of the default composition.
        assertEquals(6, main.getMap().getMap().getOperationalLayers().size());
    }

    @Test
    public void choosingAnotherCompositionReloadsTheMap() {
        MainActivity main = launch();
        main.findViewById(R.id.ivLayers).performClick();
        runner.finishAnimations();
        main.findViewById(R.id.btnGpMap).performClick();
        runner.settle();
        ListView maps = main.findViewById(R.id.lvGPMaps);
        // Position 1 is the second composition in lvGPMaps, expected to have id "gp1".
        maps.performItemClick(maps.getChildAt(1), 1, 1);
        runner.settle();

        assertEquals("gp1", main.getGpMap().getGpMapId());
        assertEquals(List.of("Basemap", "Cadastre", "Street furniture", "Cadastre (WMS)"), layerNames(main));
        assertTrue(AppRunner.screen(main).contains("Cadastral map"));
    }

    @Test
    public void centreButtonZoomsToMyPositionAtGpsScale() {
        // The position is given in WKID 2180 and projected to WGS84 (4326), because a Location fix
        // takes longitude and latitude.
        Point position = wgs84(new Point(637200, 486400, SpatialReference.create(2180)));
        MainActivity main = launchWithLocation(position);

        main.findViewById(R.id.ibCenter).performClick();
        runner.settle();
        Viewpoint viewpoint = main.getMap().getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE);
        // Centring zooms to scale 5000, and the centre comes back in the map's coordinates within
        // half a unit of the point given.
        assertEquals(5000, viewpoint.getTargetScale(), 0.001);
        Point centre = (Point) viewpoint.getTargetGeometry();
        assertEquals(637200, centre.getX(), 0.5);
        assertEquals(486400, centre.getY(), 0.5);
    }

    @Test
    public void positionOutsideTheMapGivesTheMessage() {
        // A WGS84 position the map does not cover.
        MainActivity main = launchWithLocation(new Point(19.94, 50.06, SpatialReference.create(4326)));

        main.findViewById(R.id.ibCenter).performClick();
        runner.settle();
        assertEquals(main.getString(R.string.youAreOutsideOfMap), ShadowToast.getTextOfLatestToast());
        // The scale is not 5000, showing that centring did not zoom.
        assertTrue(main.getMap().getMapScale() != 5000);
    }

    private MainActivity launch() {
        return (MainActivity) runner.launch(null);
    }

    private MainActivity launchWithLocation(Point wgs84) {
        // Permissions are granted before launch so the map screen finds them already held when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, true);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The activity is launched before the fix is simulated, so it receives the location as an
        // update from the provider.
        MainActivity main = launch();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(wgs84.getX());
        fix.setLatitude(wgs84.getY());
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        runner.settle();
        return main;
    }

    private static Point wgs84(Point point) {
        // Projects any point to WGS84 (WKID 4326); callers pass WKID 2180 points.
        return (Point) GeometryEngine.project(point, SpatialReference.create(4326));
    }

    private static SharedPreferences prefs() {
        // The same file MainActivity writes the first-run and search-type keys to: named after the
        // package, MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE);
    }

    private static List<String> layerNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Names follow the map's operational-layer order.
        for (Layer layer : main.getMap().getMap().getOperationalLayers()) {
            names.add(layer.getName());
        }
        return names;
    }

    private static Layer layer(MainActivity main, String name) {
        for (Layer layer : main.getMap().getMap().getOperationalLayers()) {
            // Returns the first layer with an exactly equal name; a later duplicate would never be
            // reached.
            if (layer.getName().equals(name)) {
                return layer;
            }
        }
        // The message lists all current layer names to show why the lookup failed.
        throw new AssertionError("no layer " + name + " in " + layerNames(main));
    }

    /** The legend's row whose label is the given text. */
    private static View legendRow(MainActivity main, String label) {
        ListView legend = main.findViewById(R.id.legendListView);
        // Only rows the ListView has laid out are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < legend.getChildCount(); i++) {
            android.widget.TextView text = legend.getChildAt(i).findViewById(R.id.tvLayer);
            if (text.getText().toString().equals(label)) {
                return legend.getChildAt(i);
            }
        }
        // No row text matched exactly.
        throw new AssertionError("no legend row " + label);
    }
}
