/*
 * Shows a measuring panel over an ArcGIS map and routes its buttons and tool spinner to one
 * MapDrawingListener that draws on a private graphics overlay. show() binds the panel, fills the
 * spinner, adds the overlay and installs the drawing listener as the map's touch handler; area,
 * length, spinner choice, clear and undo all act through that listener. Results are read back with
 * getGeometry, getArea and getLength, and callers hear of tool choice, finished drawing, clearing
 * and long presses through DrawToolsListener. show() must run before any button handler or getter,
 * because mapDrawingListener stays null until then.
 */
package pl.welvero.imapmobile.view;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.MainActivity;
import pl.welvero.imapmobile.activity.runinteface.MapActionInterface;
import pl.welvero.imapmobile.common.listener.MapDrawingListener;
import pl.welvero.imapmobile.model.data.Layer;
import pl.welvero.imapmobile.view.adapter.DrawingToolsAdapter;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class DrawToolsView {

    // Layer name used by the three-argument constructor.
    private static final String DEFAULT_GRAPHICS_LAYER_NAME = "DrawToolsLayer";

    @BindView(R.id.ibClearResults)
    public ImageButton ibClearResults;

    @BindView(R.id.btnUndoDrawingPoint)
    public ImageButton ibUndoDrawing;

    private ViewGroup container;
    private Spinner toolChooser;
    private Context context;
    private List<DrawingToolsAdapter.MeasureTool> tools;
    private DrawToolsListener drawToolsListener;
    private MapActionInterface<MapView, Point, Layer> mapAction;
    // Touch listener the map had before setMapDrawingListener replaced it with the drawing
    // listener.
    private View.OnTouchListener mPrevius;
    private MapDrawingListener mapDrawingListener;
    private GraphicsOverlay graphicsLayer;
    // Read only inside showMeasureTools, so setUndoVisible takes effect only when called before
    // show().
    private boolean isUndoVisible;
    private String graphicsLayerName;

    public DrawToolsView(Context context, List<DrawingToolsAdapter.MeasureTool> tools, MapActionInterface<MapView,
            Point, Layer> mapAction) {
        this(context, tools, mapAction, DEFAULT_GRAPHICS_LAYER_NAME);
    }

    public DrawToolsView(Context context, List<DrawingToolsAdapter.MeasureTool> tools,
                         MapActionInterface<MapView, Point, Layer> mapAction,
                         String graphicsLayerName) {
        this.context = context;
        this.tools = tools;
        this.mapAction = mapAction;
        // The undo button is shown unless the caller turns it off.
        this.isUndoVisible = true;
        this.graphicsLayerName = graphicsLayerName;
    }

    private void initWidgetsInstances() {
        toolChooser = container.findViewById(R.id.ibToolChooser);
        toolChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateSelectedTool();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        toolChooser.setAdapter(new DrawingToolsAdapter(context, tools));
        // The posted call runs after show() has returned and mapDrawingListener exists, so the
        // panel starts in line-length mode with the length label showing.
        new Handler().postDelayed(this::onClickBtnLength, 1);
    }

    @OnClick(R.id.btnArea)
    public void onClickArea() {
        clearGraphics();
        mapDrawingListener.setEditingMode(GeometryType.POLYGON);
        // Area mode hides the length label and shows the circuit and area labels.
        setButtonsVisibility(View.GONE, View.VISIBLE);
    }

    @OnClick(R.id.btnLength)
    public void onClickBtnLength() {
        clearGraphics();
        mapDrawingListener.setEditingMode(GeometryType.POLYLINE);
        // Length mode shows only the length label.
        setButtonsVisibility(View.VISIBLE, View.GONE);
    }

    public void show(ViewGroup container) {
        this.container = container;
        // Binding must come first: it injects ibClearResults and ibUndoDrawing, which the next two
        // calls use, and attaches the click handlers.
        ButterKnife.bind(this, container);
        initWidgetsInstances();
        // This replaces the undo click listener set during binding, since a view holds one
        // OnClickListener, so a tap runs undo once.
        initWidgetsListeners();
        showMeasureTools();
    }

    private void initWidgetsListeners() {
        ibUndoDrawing.setOnClickListener(view -> undoDrawingPoint());
    }

    private void showMeasureTools() {
        setMapDrawingListener();
        ibClearResults.setVisibility(View.VISIBLE);
        ibUndoDrawing.setVisibility(isUndoVisible?View.VISIBLE:View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    // The selected item is null when the tool list is empty, and then nothing changes; otherwise
    // old shapes are cleared before the new tool's geometry type is set.
    private void updateSelectedTool() {
        DrawingToolsAdapter.MeasureTool selectedTool = (DrawingToolsAdapter.MeasureTool) toolChooser.getSelectedItem();
        if (selectedTool != null) {
            clearGraphics();
            if (this.drawToolsListener != null) {
                this.drawToolsListener.onMeasureToolSelected(selectedTool);
            }
            mapDrawingListener.setEditingMode(selectedTool.getEditingMode());
        }

    }

    // Each call adds a fresh overlay to the map and builds a new listener that forwards its
    // callbacks to drawToolsListener when one is set.
    private void setMapDrawingListener() {
        graphicsLayer = new GraphicsOverlay();
        mapAction.getGPMap().getMap().getGraphicsOverlays().add(graphicsLayer);
        mapDrawingListener = new MapDrawingListener(
                context, mapAction.getGPMap().getMap(), graphicsLayer) {
            @Override
            public void afterDrawing() {
                if (DrawToolsView.this.drawToolsListener != null) {
                    DrawToolsView.this.drawToolsListener.afterDrawing();
                }
            }

            @Override
            public void onLongPressSelected(MotionEvent event) {
                if (DrawToolsView.this.drawToolsListener != null) {
                    DrawToolsView.this.drawToolsListener.onLongPressSelected(event);
                }
            }

        };
        // Saved before the drawing listener takes over touches on the map.
        mPrevius = mapAction.getGPMap().getMap().getOnTouchListener();
        mapAction.getGPMap().getMap().setOnTouchListener(mapDrawingListener);
    }

    public void setDrawToolsListener(DrawToolsListener drawToolsListener) {
        this.drawToolsListener = drawToolsListener;
    }

    // Also called before every mode or tool change, so shapes from the previous mode never remain
    // beside new ones.
    @OnClick(R.id.ibClearResults)
    public void clearGraphics() {
        mapDrawingListener.clearGraphics();
        if (this.drawToolsListener != null) {
            this.drawToolsListener.afterClearGraphics();
        }
    }

    public void close() {
        mapAction.getGPMap().getMap().getGraphicsOverlays().remove(graphicsLayer);
        MainActivity.instance().bind();
        clearGraphics();
    }

    // The first value goes to the length label, the second to both the circuit and area labels.
    private void setButtonsVisibility(int length, int circuitAndArea) {
        container.findViewById(R.id.tvLength).setVisibility(length);
        container.findViewById(R.id.tvCircuit).setVisibility(circuitAndArea);
        container.findViewById(R.id.tvArea).setVisibility(circuitAndArea);
    }

    @OnClick(R.id.btnUndoDrawingPoint)
    public void undoDrawingPoint() {
        mapDrawingListener.undoDrawingPoint();
        mapDrawingListener.refresh();
    }

    public Geometry getGeometry() {
        return mapDrawingListener.getGeometry();
    }

    public double getArea() {
        return mapDrawingListener.getArea();
    }

    public double getLength() {
        return mapDrawingListener.getLength();
    }

    public boolean isUndoVisible() {
        return isUndoVisible;
    }

    public void setUndoVisible(boolean undoVisible) {
        isUndoVisible = undoVisible;
    }

    // Callbacks for the panel's owner; every call site checks for null, so no listener need be
    // set.
    public interface DrawToolsListener {

        void onMeasureToolSelected(DrawingToolsAdapter.MeasureTool tool);

        void afterDrawing();

        void afterClearGraphics();

        void onLongPressSelected(MotionEvent e);

    }
}
