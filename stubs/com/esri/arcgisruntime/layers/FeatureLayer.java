// Stand-in for the ArcGIS Runtime SDK's FeatureLayer, written for this project: only the members the
// app calls. Loading reads the layer's description (<table url>?f=json) for its renderer; selecting
// queries the table's service.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.FeatureTable;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.internal.Http;
import com.esri.arcgisruntime.symbology.Renderer;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Loading only fetches the table's service description to read its renderer; the expression,
 * interval and mode setters store values that nothing here uses.
 */
public class FeatureLayer extends Layer {

    public enum RenderingMode {
        STATIC, DYNAMIC, AUTOMATIC
    }

    public enum SelectionMode {
        NEW, ADD, SUBTRACT
    }

    private final FeatureTable featureTable;
    private volatile Renderer renderer;
    private String definitionExpression = "";
    private long refreshInterval;
    private RenderingMode renderingMode = RenderingMode.AUTOMATIC;

    public FeatureLayer(FeatureTable featureTable) {
        this.featureTable = featureTable;
    }

    public FeatureTable getFeatureTable() {
        return featureTable;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void setDefinitionExpression(String definitionExpression) {
        this.definitionExpression = definitionExpression;
    }

    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setRenderingMode(RenderingMode renderingMode) {
        this.renderingMode = renderingMode;
    }

    /**
     * Ignores the mode and selects nothing, unlike the SDK: it returns the table's query.
     */
    public ListenableFuture<FeatureQueryResult> selectFeaturesAsync(QueryParameters query, SelectionMode mode) {
        return ((ServiceFeatureTable) featureTable).queryFeaturesAsync(query);
    }

    @Override
    protected void onLoad() throws Exception {
        if (featureTable instanceof ServiceFeatureTable) {
            ServiceFeatureTable table = (ServiceFeatureTable) featureTable;
            JSONObject info = Http.getJson(table.getUri(), Collections.singletonMap("f", "json"), table.getRequestConfiguration());
            JSONObject drawingInfo = info.optJSONObject("drawingInfo");
            if (drawingInfo != null && drawingInfo.has("renderer")) {
                renderer = Renderer.fromJson(drawingInfo.getJSONObject("renderer").toString());
            }
        }
    }
}
