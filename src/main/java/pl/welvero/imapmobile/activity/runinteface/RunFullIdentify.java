/*
 * Contract for a screen that runs a full identify: it supplies the extent, scale, spatial
 * reference id and identify point, and gets the selected geometry and text back.
 */
package pl.welvero.imapmobile.activity.runinteface;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;

public interface RunFullIdentify extends OptionsPanelInterface {


     String GEOMETRY_KEY = "GEOMETRY";
     String TEXT = "TEXT";

     Polygon getExtent();

     double getScale();

     int getSpatialReferenceId();

     Point getIdentifyPoint();

     void showFullIdentifyResult(Geometry selectedGeom, String selectedText);

}
