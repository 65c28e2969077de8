/*
 * Lets the user draw a point, line or polygon to report a geometry error, or long-press the map to
 * look up the current user's earlier reports near that spot. `show` must run first: it stores the
 * context and container that every later step uses, builds the `DrawToolsView`, wires the buttons
 * and registers on the event bus. A `Graphic` event marks an existing report as being edited, so
 * saving passes that report's attributes on with the new geometry. A long press measures a search
 * radius in screen pixels, queries the report service inside a square around the tap, and shows
 * matches in a selection activity or a toast. Either button closes the tools, hides the container
 * and unregisters from the bus.
 */
package pl.welvero.imapmobile.common.gpwidgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.MapActionInterface;
import pl.welvero.imapmobile.common.ActivityManager;
import pl.welvero.imapmobile.common.config.UserSettings;
import pl.welvero.imapmobile.common.event.GPEventBus;
import pl.welvero.imapmobile.common.map.IGPMapView;
import pl.welvero.imapmobile.dialog.ProgressDialogFragment;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.view.DrawToolsView;
import pl.welvero.imapmobile.view.adapter.DrawingToolsAdapter;

public class ReportGeometryErrorGpWidget extends GpWidgetBase implements View.OnClickListener,
        DrawToolsView.DrawToolsListener {

    /**
     * Map used to convert between screen and map points and to supply the output spatial reference
     * for queries.
     */
    private IGPMapView<MapView, Point, Layer> mapView;
    /**
     * Set in `show` and cast in turn to `MapActionInterface`, `FragmentActivity` and `Activity`,
     * so the context passed there must be all three.
     */
    private Context context;
    private ViewGroup container;

    private DrawToolsView drawToolsView;
    private ImageButton ibEndReport;
    private ImageButton ibSave;
    /**
     * Null unless a report was chosen for editing; `saveGraphic` reads its attributes and
     * `afterClearGraphics` resets it.
     */
    private Graphic editingGraphic;

    public ReportGeometryErrorGpWidget(GPWidget wgReportError, MapActionInterface<MapView, com.esri.arcgisruntime.geometry.Point, com.esri.arcgisruntime.layers.Layer> mapActionInterface) {
        super(wgReportError);
        mapView = mapActionInterface.getGPMap();
    }

    /**
     * Looks the buttons up in `container`, so it only works after `show` has stored the container.
     */
    private void initWidgetsInstances() {
        ibEndReport = container.findViewById(R.id.ibEndReport);
        ibSave = container.findViewById(R.id.ibSave);
    }

    private void initWidgetsListeners() {
        ibEndReport.setOnClickListener(this);
        ibSave.setOnClickListener(this);
        drawToolsView.setDrawToolsListener(this);
    }

    @Override
    public void show(ViewGroup container, Context context) {
        this.context = context;
        this.container = container;

        // `context` must be stored before this line because `getTools` reads it to build each
        // tool.
        drawToolsView = new DrawToolsView(context, getTools(), (MapActionInterface) context);
        initWidgetsInstances();
        initWidgetsListeners();

        drawToolsView.show(container);
        // Registered last and unregistered in `onClick`, so `Graphic` events are only received
        // while the widget is on screen.
        GPEventBus.getInstance().register(this);
    }

    /**
     * A report chosen to edit (EditGpWidget.showGeometryToEdit) becomes the graphic being edited.
     */
    @Subscribe
    public void onEvent(Graphic graphic) {
        editingGraphic = graphic;
    }

    /**
     * Tools are always offered in the order point, line, polygon, skipping any that the widget's
     * parameters do not turn on.
     */
    private List<DrawingToolsAdapter.MeasureTool> getTools() {
        List<DrawingToolsAdapter.MeasureTool> tools = new ArrayList<>();
        for (String toolName : new String[]{"point", "line", "polygon"}) {
            if (isToolAvailable(toolName)) {
                tools.add(DrawingToolsAdapter.createGeometryToolFromName(context, toolName));
            }
        }
        return tools;
    }

    /**
     * A tool is on only if its parameter exists and reads "true" in any letter case; any other
     * value, such as "1" or "yes", leaves it off.
     */
    private boolean isToolAvailable(String toolName) {
        return getGpWidget().getParams().containsParam(toolName)
                && Boolean.parseBoolean(getGpWidget().getParams().getParamValue(toolName));
    }

    /**
     * Called only from a long press, so the geometry is always a map point; the cast would fail
     * for any other type.
     */
    private void getErrorInfo(Geometry geometry) {
        Point tapLocation = (Point) geometry;
        double searchArea = getReportErrorBufferDistance(tapLocation);

        // The envelope is centred on the tap with width and height each twice the radius. A radius
        // of 35 map units gives a 70 by 70 square.
        Envelope envelope = new Envelope(tapLocation, 2 * searchArea, 2 * searchArea);
        QueryParameters queryParams = new QueryParameters();
        queryParams.setSpatialRelationship(QueryParameters.SpatialRelationship.INTERSECTS);
        queryParams.setGeometry(envelope);
        queryParams.setReturnGeometry(true);
        queryParams.setOutSpatialReference(mapView.getSpatialReference());
        // single quotes are doubled so the user name stays a literal in the where clause
        queryParams.setWhereClause("LOGIN like '"
                + String.valueOf(UserSettings.getInstance().getUsername()).replace("'", "''") + "'");

        String reportErrorServiceUrl = getReportErrorGPWidgetServiceUrl();
        // With no `serviceUrl` parameter the long press does nothing: no progress dialog and no
        // query.
        if (reportErrorServiceUrl != null) {
            ProgressDialogFragment pd = new ProgressDialogFragment();
            pd.show(((FragmentActivity) context).getFragmentManager());
            // The feature layer is created only to run this selection and is not added to the map.
            FeatureLayer featureLayer = new FeatureLayer(new ServiceFeatureTable(reportErrorServiceUrl));
            ListenableFuture<FeatureQueryResult> result = featureLayer.selectFeaturesAsync(queryParams, FeatureLayer.SelectionMode.NEW);
            // The listener runs once the query finishes, whether it succeeded or failed;
            // `showErrorInfo` works out which.
            result.addDoneListener(() -> showErrorInfo(result, pd));
        }
    }

    private void showErrorInfo(ListenableFuture<FeatureQueryResult> result, ProgressDialogFragment pd) {
        // The dialog is dismissed before the result is read, so it closes on success and on
        // failure.
        pd.dismiss();
        List<Graphic> graphics = new ArrayList<>();
        try {
            for (Feature feature : result.get()) {
                graphics.add(new Graphic(feature.getGeometry(), feature.getAttributes()));
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), "Blad pobierania bledow", ex);
            Toast.makeText(context, R.string.operation_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (graphics.isEmpty()) {
            showNoErrors();
        } else {
            ActivityManager.getInstance().showSelectFeatureActivity((Activity) context, graphics.toArray(new Graphic[0]), getGpWidget());
        }
    }

    /**
     * Turns a pixel offset into a map distance. The tap is moved `editBuffer` pixels (default 50)
     * right and down, and the distance from the tap to that point is measured. At 0.5 map units
     * per pixel that is 25 units on each axis, about 35.36 units along the diagonal. Any failure,
     * such as a non-numeric `editBuffer`, is logged and the method returns 0.
     */
    private double getReportErrorBufferDistance(Point tap) {
        double distance = 0;
        try {
            GPWidget wg = getGpWidget();
            double screenOffset = wg.getParams().containsParam("editBuffer") ? Double.parseDouble(wg.getParams().getParamValue("editBuffer")) : 50;
            Point tapLocation = mapView.toScreenPoint(tap);
            Point p = new Point(tapLocation.getX() + screenOffset, tapLocation.getY() + screenOffset);
            Point q = mapView.toMapPoint(p);
            distance = GeometryEngine.distanceBetween(tap, q);

        } catch (Exception ex) {
            Log.e(getClass().getName(), "Brak buffera dla edycji bledow", ex);
        }
        return distance;
    }

    private void showNoErrors() {
        Toast.makeText(context, R.string.noErrorsInSelectedPlace, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null when the widget is missing or has no `serviceUrl` parameter; `getErrorInfo`
     * then skips the query.
     */
    private String getReportErrorGPWidgetServiceUrl() {
        String serviceURL = null;
        GPWidget wg = getGpWidget();
        if (wg != null) {
            serviceURL = wg.getParams().getParamValue("serviceUrl");
        }
        return serviceURL;
    }

    @Override
    public void onClick(View view) {
        // Ending clears the map before the tools close, while saving hands the drawn geometry to
        // the report activity first and then closes.
        switch (view.getId()) {
            case R.id.ibEndReport:
                getMapActionInterface().clearMap();
                drawToolsView.close();
                break;
            case R.id.ibSave:
                saveGraphic();
                drawToolsView.close();
                break;
        }
        // Runs after any click handled here, so the panel hides and stops listening to events
        // whichever button was pressed.
        container.setVisibility(View.GONE);
        GPEventBus.getInstance().unregister(this);
    }

    /**
     * Valid only after `show`, because before that `context` is still null.
     */
    public MapActionInterface<MapView, com.esri.arcgisruntime.geometry.Point,
            com.esri.arcgisruntime.layers.Layer> getMapActionInterface() {
        return (MapActionInterface) context;
    }

    @Override
    public void onMeasureToolSelected(DrawingToolsAdapter.MeasureTool tool) {

    }

    @Override
    public void onClose() {

    }

    /**
     * Does nothing when nothing is drawn. For a new report only the geometry is passed on; when
     * editing, the new shape is wrapped in a blue graphic that keeps the edited report's
     * attributes.
     */
    public void saveGraphic() {
        Geometry geometry = drawToolsView.getGeometry();
        if (geometry != null) {
            if (editingGraphic == null) {
                ActivityManager.getInstance().showReportGeometryErrorActivity((Activity) context, geometry);
            } else {
                Graphic g = geometryAsGraphic(geometry, editingGraphic.getAttributes());
                ActivityManager.getInstance().showReportGeometryErrorActivity((Activity) context, g);
            }
        }
    }

    /**
     * Only polylines, points and polygons get a symbol; any other geometry type, or a null
     * geometry, gives null.
     */
    private Graphic geometryAsGraphic(Geometry geometry, Map<String, Object> attributes) {
        if (geometry != null) {
            GeometryType geometryType = geometry.getGeometryType();
            if (geometryType == GeometryType.POLYLINE) {
                return lineAsGraphic(geometry, attributes);
            } else if (geometryType == GeometryType.POINT) {
                return pointAsGraphic(geometry, attributes);
            } else if (geometryType == GeometryType.POLYGON) {
                return polygonAsGraphic(geometry, attributes);
            }
        }
        return null;
    }

    /**
     * Points are the only case that checks for null attributes, building the graphic without them
     * in that case.
     */
    private Graphic pointAsGraphic(Geometry geometry, Map<String, Object> attributes) {
        SimpleMarkerSymbol pointSymbol = new SimpleMarkerSymbol();
        pointSymbol.setColor(Color.BLUE);
        pointSymbol.setSize(10);
        pointSymbol.setStyle(SimpleMarkerSymbol.Style.CIRCLE);

        if (attributes != null) {
            return new Graphic(geometry, attributes, pointSymbol);
        }
        return new Graphic(geometry, pointSymbol);
    }

    private Graphic lineAsGraphic(Geometry geometry, Map<String, Object> attributes) {
        SimpleLineSymbol lineSymbol = new SimpleLineSymbol();
        lineSymbol.setColor(Color.BLUE);
        lineSymbol.setWidth(10);
        lineSymbol.setStyle(SimpleLineSymbol.Style.SOLID);
        return new Graphic(geometry, attributes, lineSymbol);
    }

    private Graphic polygonAsGraphic(Geometry geometry, Map<String, Object> attributes) {
        SimpleFillSymbol fillSymbol = new SimpleFillSymbol();
        fillSymbol.setColor(Color.BLUE);
        fillSymbol.setStyle(SimpleFillSymbol.Style.SOLID);
        return new Graphic(geometry, attributes, fillSymbol);
    }

    @Override
    public void onLongPressSelected(MotionEvent event) {
        // The press position is converted to map coordinates before the nearby reports are
        // queried.
        Point mapPoint = mapView.toMapPoint(event);
        getErrorInfo(mapPoint);
    }

    @Override
    public void afterClearGraphics() {
        // Layers are reloaded only when an edit was in progress, and the edited report is dropped
        // so the next save counts as a new report.
        if (editingGraphic != null) {
            editingGraphic = null;
            getMapActionInterface().reloadLayers();
        }
    }

    @Override
    public void afterDrawing() {

    }
}
