/*
 * Listens for `RunWidgetRequest` events and starts the matching map widget, chosen by the
 * request's command string. Measure tools open in the activity's `llMeasureTools` view; error
 * reporting opens in the container that the options panel supplies. A command that matches neither
 * constant is ignored. For both commands the request's options panel must implement the matching
 * run interface, and its activity must implement `MapActionInterface`, or the casts fail.
 */
package pl.welvero.imapmobile.common.gpwidgets;

import android.view.ViewGroup;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.view.MapView;

import org.greenrobot.eventbus.Subscribe;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.runinteface.MapActionInterface;
import pl.welvero.imapmobile.activity.runinteface.RunMeasureTools;
import pl.welvero.imapmobile.activity.runinteface.RunReportGeometryError;
import pl.welvero.imapmobile.common.event.RunWidgetRequest;

public class WidgetHandler {


    public static final String CM_MEASURE_TOOLS = "cm_MeasureTools";
    public static final String CM_REPORT_ERROR = "cm_ReportError";

    @Subscribe
    public void onEvent(RunWidgetRequest event) {
        // A null command matches neither constant, because `equals` is called on the constants.
        String command = event.getGpWidget().getCommand();
        if (CM_MEASURE_TOOLS.equals(command)) {
            runMeasureTools(event);
        } else if (CM_REPORT_ERROR.equals(command)) {
            runReportError(event);
        }
    }

    /**
     * A new widget is built for every request; it then registers itself on the event bus inside
     * `show`.
     */
    private void runReportError(RunWidgetRequest event) {
        RunReportGeometryError runReportGeometryError = (RunReportGeometryError)event.getOptionsPanelInterface();
        ReportGeometryErrorGpWidget reportGeometryErrorGpWidget = new ReportGeometryErrorGpWidget(event.getGpWidget(), (MapActionInterface<MapView, Point, Layer>) event.getOptionsPanelInterface().getActivity());
        reportGeometryErrorGpWidget.show(runReportGeometryError.getShowToolbarReportContainer(), runReportGeometryError.getActivity());
    }

    private void runMeasureTools(RunWidgetRequest event) {
        RunMeasureTools runMeasureTools = (RunMeasureTools)event.getOptionsPanelInterface();
        MeasureToolsGPWidget measureToolsGPWidget = new MeasureToolsGPWidget(event.getGpWidget(), (MapActionInterface<MapView, Point, Layer>) event.getOptionsPanelInterface().getActivity());
        measureToolsGPWidget.show((ViewGroup) runMeasureTools.getActivity().findViewById(R.id.llMeasureTools), runMeasureTools.getActivity());
    }
}
