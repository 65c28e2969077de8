/*
 * Contract for a screen that records a track: it exposes the track points, their spatial reference
 * and whether tracking is currently on.
 */
package pl.welvero.imapmobile.activity.runinteface;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.util.List;

public interface RunTracking extends OptionsPanelInterface {


    List<Point> getTrackingPoints();

    SpatialReference getSpatialReference();

    boolean isTracking();
}
