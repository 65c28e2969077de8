/*
 * Contract for a screen that shares a position: the geometry, its EPSG id, a title and a detail
 * text.
 */
package pl.welvero.imapmobile.activity.runinteface;

import com.esri.arcgisruntime.geometry.Geometry;

public interface RunSharePosition extends OptionsPanelInterface {

    Geometry getPositionToShare();

    int getEpsgId();

    String getPostitionTitle();

    String getPositionDeatil();
}
