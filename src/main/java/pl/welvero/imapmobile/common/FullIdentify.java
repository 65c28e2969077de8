/*
 * Performs a map identify at a point using the full-identify request. It reuses BasicIdentify's
 * setup and overrides only how the request parameters and the endpoint URL are built, with the
 * request data coming from IdentifyUtils and the inherited context, spatial reference, extent and
 * scale.
 */
package pl.welvero.imapmobile.common;

import android.content.Context;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.util.Map;

import pl.welvero.imapmobile.common.identify.IdentifyUtils;
import pl.welvero.imapmobile.common.map.MapInfo;

public class FullIdentify extends BasicIdentify {

    public FullIdentify(Point identifyPoint, MapInfo mapInfo) {
        super(identifyPoint, mapInfo);
    }

    public FullIdentify(Point identifyPoint, Context context, SpatialReference spatialReference, Polygon extent, double scale) {
        super(identifyPoint, context, spatialReference, extent, scale);
    }

    @Override
    protected Map<String, String> getRequestData(Point identifyPoint) {

        return IdentifyUtils.getInstance().createFullIdentifyRequestDataForFeature(context, identifyPoint, spatialReference, extent, scale);
    }

    @Override
    protected String getRequestUrl() {

        // Joins the service URL, the logical-layer segment and "FullIdentify" with no separator
        // added here, so any slash has to come from the inherited pieces.
        return getServiceUrl() + getFullIdentifySegment();
    }

    private String getFullIdentifySegment() {

        return getLogicalLayerSegment() + "FullIdentify";
    }
}
