/*
 * Callback receiving an ArcGIS geometry point together with a string value.
 */
package pl.welvero.imapmobile.common;

import com.esri.arcgisruntime.geometry.Point;

public interface IOnResultCallback {

    void onResult(Point point, String value);
}
