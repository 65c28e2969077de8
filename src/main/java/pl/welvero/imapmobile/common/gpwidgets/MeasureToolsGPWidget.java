/*
 * Shows a measuring toolbar with line and polygon tools and writes the measured length, area and
 * circuit into its labels. show must run first, because it stores the context and container, binds
 * the labels and builds the draw tools view before making them visible. The draw tools view calls
 * back into this listener after each drawing or clear. afterDrawing then reformats the labels from
 * its current area and length. Choosing a tool toggles which labels are visible.
 */
package pl.welvero.imapmobile.common.gpwidgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.MapActionInterface;
import pl.welvero.imapmobile.common.utils.MeasureUnitsParser;
import pl.welvero.imapmobile.model.data.GPWidget;
import pl.welvero.imapmobile.view.DrawToolsView;
import pl.welvero.imapmobile.view.adapter.DrawingToolsAdapter;

public class MeasureToolsGPWidget extends GpWidgetBase implements DrawToolsView.DrawToolsListener {
    private Context context;
    private ViewGroup container;
    private TextView tvArea;
    private TextView tvLength;
    private TextView tvCircuit;
    private MapActionInterface mapAction;
    private DrawToolsView drawToolsView;

    public MeasureToolsGPWidget(GPWidget gpWidget, MapActionInterface mapAction) {
        super(gpWidget);
        this.mapAction = mapAction;
    }

    /**
     * The container is cast to Toolbar, so show must be given one. Its navigation button closes
     * the drawing tools, clears the map and hides the toolbar.
     */
    private void initWidgetsInstances() {
        tvArea = (TextView)container.findViewById(R.id.tvArea);
        tvLength = (TextView)container.findViewById(R.id.tvLength);
        tvCircuit = (TextView)container.findViewById(R.id.tvCircuit);
        drawToolsView = new DrawToolsView(context, getTools(), mapAction);
        drawToolsView.setUndoVisible(false);
        drawToolsView.setDrawToolsListener(this);
        Toolbar tlMeasureTools = (Toolbar)container;
        tlMeasureTools.setNavigationOnClickListener(view -> {
            drawToolsView.close();
            mapAction.clearMap();
            tlMeasureTools.setVisibility(View.GONE);
        });
    }

    /**
     * Offers only two tools, in this order: line, then polygon.
     */
    private List<DrawingToolsAdapter.MeasureTool> getTools(){
        List<DrawingToolsAdapter.MeasureTool> tools = new ArrayList<>();
        tools.add(DrawingToolsAdapter.createMeasureToolFromName(context, "line"));
        tools.add(DrawingToolsAdapter.createMeasureToolFromName(context, "polygon"));
        return tools;
    }

    @Override
    public void show(ViewGroup container, Context context) {
        this.context  = context;
        this.container = container;
        initWidgetsInstances();
        showMeasureTools();
    }

    /**
     * Resets each label to its bare caption, so results from an earlier session do not remain.
     */
    private void showMeasureTools(){
        container.setVisibility(View.VISIBLE);
        tvArea.setText(context.getString(R.string.area));
        tvCircuit.setText(context.getString(R.string.circuit));
        tvLength.setText(context.getString(R.string.length));
        drawToolsView.show(container);
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onLongPressSelected(MotionEvent event) {

    }

    @Override
    public void afterDrawing() {
        // Math.abs keeps the area positive whatever sign getArea gives. Length is formatted in the
        // unit of the map's spatial reference.
        String area = MeasureUnitsParser.getInstance().parseAreaUnits(Math.abs(drawToolsView.getArea()), context.getResources());
        String length = MeasureUnitsParser.getInstance().parseLengthUnits(drawToolsView.getLength(), mapAction.getSpatialReference().getUnit());
        tvArea.setText(String.format("%s %s", context.getString(R.string.area), area));
        tvLength.setText(String.format("%s %s", context.getString(R.string.length), length));
        // The circuit label shows the same length value as the length label.
        tvCircuit.setText(String.format("%s %s", context.getString(R.string.circuit), length));
    }

    @Override
    public void afterClearGraphics() {
        // Reruns the formatting so the labels show the values left after clearing.
        afterDrawing();
    }

    @Override
    public void onMeasureToolSelected(DrawingToolsAdapter.MeasureTool measureTool) {
        // Polyline shows only the length label, and polygon shows the area and circuit labels; any
        // other mode leaves visibility as it was.
        switch (measureTool.getEditingMode()){
            case POLYLINE:
                setButtonsVisibility(View.VISIBLE, View.GONE);
                break;
            case POLYGON:
                setButtonsVisibility(View.GONE, View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setButtonsVisibility(int lengthVisibility, int areaCircuitVisibility){
        tvLength.setVisibility(lengthVisibility);
        tvCircuit.setVisibility(areaCircuitVisibility);
        tvArea.setVisibility(areaCircuitVisibility);
    }
}
