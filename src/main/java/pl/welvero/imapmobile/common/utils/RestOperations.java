/*
 * Offers one method that accepts a geometry and has an empty body.
 */
package pl.welvero.imapmobile.common.utils;

import com.esri.arcgisruntime.geometry.Geometry;

public class RestOperations {


    public void addFeature(Geometry geometry){

    }

}
