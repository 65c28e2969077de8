/*
 * Contract for a screen that supplies a geometry to save and its EPSG id.
 */
package pl.welvero.imapmobile.activity.runinteface;

import com.esri.arcgisruntime.geometry.Geometry;

public interface RunSavePoint extends OptionsPanelInterface {

    Geometry getPointToSave();

    int getEpsgId();

}
