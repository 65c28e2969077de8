package pl.welvero.imapmobile;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.layers.WmsLayer;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.layers.LayerWrapper;
import pl.welvero.imapmobile.common.map.GPCallout;
import pl.welvero.imapmobile.fragments.WmsListPanelFragment;
import pl.welvero.imapmobile.model.data.gp.GPMapService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WMS catalogue, legend widget and cluster layer, run from the launcher with the sample
 * config and the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class LayersJobsTest {

    private AppRunner runner;
    private MainActivity main;
    private MapView mapView;

    @Before
    public void start() {
        runner = new AppRunner();
        main = (MainActivity) runner.launch(null);
        mapView = main.findViewById(R.id.mvMap);
        waitFor(300);
    }

    // Legend panel -> WMS button -> the registry's root page; a service row adds its WMS layer
    // with the named layers of its capabilities, a second tap removes it.
    @Test
    public void wmsCatalogueServiceTapAddsThenRemovesItsLayer() {
        longPress(637025, 486062);
        assertEquals(1, pins().size());
        ListView list = openCatalogue();
        assertEquals(List.of("Ewidencja", "Podkład", "Obiekty małej architektury"), rowLabels(list));

        tapRow(list, 2);
        WmsLayer layer = wmsLayer("Obiekty małej architektury");
        assertNotNull(layer);
        assertEquals(List.of("3"), layerNames(layer));
        assertTrue(rowSelected(list, 2));

        tapRow(list, 2);
        assertNull(wmsLayer("Obiekty małej architektury"));
        assertFalse(rowSelected(list, 2));

        // The pin dropped before the layer came and went is still there once, and a tap on the
        // map clears it.
        assertEquals(1, pins().size());
        main.findViewById(R.id.ivLayers).performClick();
        waitFor(1000);
        tap(pins().get(0));
        assertEquals(0, pins().size());
    }

    // A folder opens a sub-page; its back button returns to the parent folder, and back at the
    // root closes the catalogue and shows the legend panel again.
    @Test
    public void wmsCatalogueFolderOpensSubPageAndBackReturnsToParentThenLegend() {
        tapRow(openCatalogue(), 0);
        ListView sub = catalogueList();
        assertEquals(List.of("Ewidencja gruntów", "Punkty adresowe i ulice"), rowLabels(sub));

        tapRow(sub, 1);
        assertEquals(List.of("0", "1"), layerNames(wmsLayer("Punkty adresowe i ulice")));

        topFragment().getView().findViewById(R.id.btnGoBack).performClick();
        runner.settle();
        assertEquals(List.of("Ewidencja", "Podkład", "Obiekty małej architektury"), rowLabels(catalogueList()));

        topFragment().getView().findViewById(R.id.btnGoBack).performClick();
        runner.settle();
        assertEquals("legend", topFragment().getTag());
    }

    // A registry that answers with no JSON leaves the page empty and closes the loading dialog.
    @Test
    public void wmsCatalogueUnreadableRegistryShowsNoRows() {
        Config.getInstance().getGPWidget("wgOGCGeoportal").getParams().getParam("registryTreeUrl")
                .setValue("http://localhost:" + AppRunner.PORT + "/config/unavailable");
        ListView list = openCatalogue();
        assertEquals(0, list.getCount());
        assertFalse(AppRunner.screen(main).contains(main.getString(R.string.loadingWMS)));
    }

    // The legend button shows the overlay with the first legend layer and its service's
    // description; back hides it.
    @Test
    public void legendWidgetShowsLayerDescriptionAndBackHidesIt() {
        View legend = main.findViewById(R.id.legendViewWidget);
        assertEquals(View.GONE, legend.getVisibility());

        main.findViewById(R.id.ibShowLegend).performClick();
        runner.settle();
        assertEquals(View.VISIBLE, legend.getVisibility());
        String screen = AppRunner.screen(main);
        assertTrue(screen, screen.contains("Reports\n  Zgłoszenia z kreatora"));

        main.onBackPressed();
        assertEquals(View.GONE, legend.getVisibility());
    }

    // The overlay lists only visible layers that are among the widget's includes and can show a
    // legend (feature layers with a unique-value or class-breaks renderer, map image and tiled
    // layers here; the cluster service is not included and the hidden error-report layer is left
    // out); picking another one shows its description.
    @Test
    public void legendWidgetListsIncludedVisibleLegendLayersOnly() {
        main.findViewById(R.id.ibShowLegend).performClick();
        runner.settle();
        Spinner spinner = main.findViewById(R.id.lvwLayerSpinner);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            ids.add(((LayerWrapper) spinner.getItemAtPosition(i)).getMapService().getId());
        }
        assertEquals(List.of("zgloszenia", "obiekty", "ewidencja", "podklad"), ids);

        spinner.setSelection(3);
        runner.settle();
        assertTrue(AppRunner.screen(main).contains("Granice gmin i rzeki"));
    }

    // Rebuilding the map screen replaces the legend handler, and the replaced one leaves the event
    // bus; the last one leaves it when the screen is destroyed.
    @Test
    public void legendHandlerLeavesTheEventBusWhenReplacedOrDestroyed() throws Exception {
        Field handler = MainActivity.class.getDeclaredField("legendViewHandler");
        handler.setAccessible(true);
        Object first = handler.get(main);
        main.onConfigReloadFinished();
        runner.settle();
        Object second = handler.get(main);
        assertFalse(EventBus.getDefault().isRegistered(first));
        assertTrue(EventBus.getDefault().isRegistered(second));

        new AppRunner(); // ends this run's screens
        assertFalse(EventBus.getDefault().isRegistered(second));
    }

    // Picking the street-furniture layer (second in the spinner) lists one row per value of its
    // unique-value renderer, each with its label and a swatch in its symbol's colour.
    @Test
    public void legendWidgetListsUniqueValueSymbolsOfFeatureLayer() {
        main.findViewById(R.id.ibShowLegend).performClick();
        runner.settle();
        ((Spinner) main.findViewById(R.id.lvwLayerSpinner)).setSelection(1);
        runner.settle();
        ListView symbols = main.findViewById(R.id.lvwListView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < symbols.getCount(); i++) {
            labels.add(((TextView) symbols.getAdapter().getView(i, null, symbols).findViewById(R.id.lviDescription)).getText().toString());
        }
        assertEquals(List.of("Ławka", "Kosz", "Latarnia", "Drzewo", "Znak"), labels);
        ImageView swatch = symbols.getAdapter().getView(1, null, symbols).findViewById(R.id.lviSymbol);
        assertEquals(0xFF008000, ((BitmapDrawable) swatch.getDrawable()).getBitmap().getPixel(0, 0));
    }

    // The cluster layer draws the stand-in's clusters of the visible box; tapping a cluster
    // zooms to its extent, where its objects come back one by one; tapping one shows its callout.
    @Test
    public void clusterLayerDrawsClustersTapZoomsAndSingleObjectShowsCallout() {
        List<Graphic> clusters = clusterGraphics();
        assertEquals(List.of("8", "4", "8"), counts(clusters));

        Graphic cluster = clusters.get(0);
        tap(cluster);
        assertTrue(mapView.getMapScale() < 2500);
        double xmin = Double.parseDouble(cluster.getAttributes().get("extentXMin").toString());
        double xmax = Double.parseDouble(cluster.getAttributes().get("extentXMax").toString());
        Point center = mapView.getCurrentViewpoint(com.esri.arcgisruntime.mapping.Viewpoint.Type.CENTER_AND_SCALE)
                .getTargetGeometry().getExtent().getCenter();
        assertEquals((xmin + xmax) / 2, center.getX(), 1);

        Graphic kosz = null;
        for (Graphic g : clusterGraphics()) {
            assertEquals("1", g.getAttributes().get("clusterCount"));
            if ("Kosz 1".equals(g.getAttributes().get("Nazwa"))) {
                kosz = g;
            }
        }
        tap(kosz);
        String screen = AppRunner.screen(main);
        assertTrue(screen, screen.contains("Kosz 1\n  Nazwa: Kosz 1\nTyp: kosz\nStatus: uszkodzony"));
    }

    // The layer's filter (objects looked at within the last ten years) goes with every request:
    // at the 2015 object no graphic comes back, at the 2025 one it does.
    @Test
    public void clusterLayerAsksOnlyForFilteredObjects() {
        mapView.setViewpointCenterAsync(new Point(636000, 490500, SpatialReference.create(2180)), 1000);
        assertTrue(clusterGraphics().isEmpty());

        mapView.setViewpointCenterAsync(new Point(641000, 489500, SpatialReference.create(2180)), 1000);
        List<Graphic> graphics = clusterGraphics();
        assertEquals(1, graphics.size());
        assertEquals("Drzewo 28", graphics.get(0).getAttributes().get("Nazwa"));
    }

    // A composition whose top layer is the cluster service adds it before any other layer has
    // put the map on the map view; the map screen still opens and the clusters are drawn.
    @Test
    public void clusterServiceOnTopOfCompositionStillDraws() {
        List<GPMapService> services = Config.getInstance().getGPMap("gp0").getGpMapServices();
        for (GPMapService service : new ArrayList<>(services)) {
            if (service.getMapId().equals("serverCL")) {
                services.remove(service);
                services.add(service);
            }
        }
        main = (MainActivity) runner.start(new Intent(main, MainActivity.class));
        waitFor(300);
        assertEquals(List.of("8", "4", "8"), counts(clusterGraphics()));
    }

    private ListView openCatalogue() {
        main.findViewById(R.id.ivLayers).performClick();
        waitFor(1000);
        main.findViewById(R.id.addLayerBtn).performClick();
        runner.settle();
        return catalogueList();
    }

    private Fragment topFragment() {
        return main.getFragmentManager().findFragmentById(R.id.right_drawer);
    }

    private ListView catalogueList() {
        assertTrue(topFragment() instanceof WmsListPanelFragment);
        return topFragment().getView().findViewById(R.id.lvWMS);
    }

    private void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        runner.settle();
    }

    private static List<String> rowLabels(ListView list) {
        List<String> labels = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((android.widget.TextView) adapter.getView(i, null, list).findViewById(R.id.tvLayer)).getText().toString());
        }
        return labels;
    }

    /** Rows of added services are drawn from row_wms_layer_selected, with a blue label. */
    private static boolean rowSelected(ListView list, int position) {
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvLayer))
                .getCurrentTextColor() == 0xFF33B5E5;
    }

    private WmsLayer wmsLayer(String name) {
        for (Layer layer : mapView.getMap().getOperationalLayers()) {
            if (layer instanceof WmsLayer && name.equals(layer.getName())) {
                return (WmsLayer) layer;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> layerNames(WmsLayer layer) {
        try {
            Field names = WmsLayer.class.getDeclaredField("layerNames");
            names.setAccessible(true);
            return (List<String>) names.get(layer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cluster overlay's markers (count labels left out) once the debounced request is back. */
    private List<Graphic> clusterGraphics() {
        waitFor(300);
        List<Graphic> markers = new ArrayList<>();
        for (Graphic g : main.getGPMap().getClusterLayerWrapper().getOverlay().getGraphics()) {
            if (g.getZIndex() == -100) {
                markers.add(g);
            }
        }
        return markers;
    }

    private static List<String> counts(List<Graphic> graphics) {
        List<String> counts = new ArrayList<>();
        for (Graphic g : graphics) {
            counts.add(String.valueOf(g.getAttributes().get("clusterCount")));
        }
        return counts;
    }

    /** A finger tap on the graphic's place on the map. */
    private void tap(Graphic graphic) {
        android.graphics.Point p = mapView.locationToScreen((Point) graphic.getGeometry());
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        waitFor(400);
    }

    /** Presses the map at a point in EPSG:2180 long enough for a long press, then lets go. */
    private void longPress(double x, double y) {
        AppRunner.longPress(mapView, x, y);
        waitFor(1000);
    }

    /** The callout pins in all of the map's graphics overlays. */
    private List<Graphic> pins() {
        List<Graphic> pins = new ArrayList<>();
        for (GraphicsOverlay overlay : mapView.getGraphicsOverlays()) {
            for (Graphic g : overlay.getGraphics()) {
                if (Boolean.TRUE.equals(g.getAttributes().get(GPCallout.IS_CALLOUT_ATTRIBUTE_KEY))) {
                    pins.add(g);
                }
            }
        }
        return pins;
    }

    private void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runner.settle();
    }
}
