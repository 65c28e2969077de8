/*
 * Contract for a screen that supplies the current position, the map centre and an EPSG id.
 */
package pl.welvero.imapmobile.activity.runinteface;

import com.esri.arcgisruntime.geometry.Point;

public interface RunShowPointActivity extends OptionsPanelInterface {


    Point getCurrentPosition();

    Point getCurrentMapCenterPosition();

    int getEpsgId();

}
