// Stand-in for the ArcGIS Runtime SDK's Feature, written for this project: a feature of a service
// table (a query result, or one made with createFeature to add or update).
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;

import java.util.LinkedHashMap;
import java.util.Map;

public class Feature {

    private final FeatureTable featureTable;
    private final Map<String, Object> attributes;
    private final Geometry geometry;

    Feature(FeatureTable featureTable, Map<String, Object> attributes, Geometry geometry) {
        this.featureTable = featureTable;
        this.attributes = new LinkedHashMap<>(attributes);
        this.geometry = geometry;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
