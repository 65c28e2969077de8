/*
 * Contract for a screen that supplies feature attributes as a name-to-value map and can show a
 * report at a map point.
 */
package pl.welvero.imapmobile.activity.runinteface;

import com.esri.arcgisruntime.geometry.Point;

import java.util.Map;

public interface RunWithFeatureAttributes extends OptionsPanelInterface {

    Map<String, Object> getFeautureAttributes();

    void showReportPoint(Point mapPoint, boolean isEditableMap);
}
