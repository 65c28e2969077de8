// Stand-in for the ArcGIS Runtime SDK's ServiceFeatureTable, written for this project: the members
// the app calls, and the query and edit members that the app's feature-service use needs. Queries are
// GET <url>/query?f=json&...; edits are kept until applyEditsAsync POSTs them to <url>/applyEdits.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.internal.Http;
import com.esri.arcgisruntime.internal.Task;
import com.esri.arcgisruntime.io.RequestConfiguration;
import com.esri.arcgisruntime.security.UserCredential;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceFeatureTable extends FeatureTable {

    private final String uri;
    private final List<Feature> adds = new ArrayList<>();
    private final List<Feature> updates = new ArrayList<>();
    private UserCredential credential;
    private RequestConfiguration requestConfiguration;

    public ServiceFeatureTable(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /**
     * This stub stores the credential, but no query or applyEdits request sends it, unlike the
     * SDK, which authenticates the table's service requests with it.
     */
    public void setCredential(UserCredential credential) {
        this.credential = credential;
    }

    public RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        this.requestConfiguration = requestConfiguration;
    }

    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("f", "json");
        params.put("where", query.whereClause);
        params.put("outFields", "*");
        params.put("returnGeometry", String.valueOf(query.returnGeometry));
        if (query.geometry != null) {
            params.put("geometry", query.geometry.toJson());
            params.put("geometryType", geometryType(query.geometry));
            // The stub always sends intersects and ignores the query's spatial relationship,
            // whereas the SDK passes the chosen relationship on to the service.
            params.put("spatialRel", "esriSpatialRelIntersects");
            if (query.geometry.getSpatialReference() != null) {
                params.put("inSR", String.valueOf(query.geometry.getSpatialReference().getWkid()));
            }
        }
        if (query.outSpatialReference != null) {
            params.put("outSR", String.valueOf(query.outSpatialReference.getWkid()));
        }
        return Task.run(() -> {
            JSONObject reply = Http.getJson(uri + "/query", params, requestConfiguration);
            JSONObject sr = reply.optJSONObject("spatialReference");
            JSONArray features = reply.optJSONArray("features");
            List<Feature> result = new ArrayList<>();
            for (int i = 0; features != null && i < features.length(); i++) {
                JSONObject f = features.getJSONObject(i);
                JSONObject geometry = f.optJSONObject("geometry");
                if (geometry != null && sr != null && !geometry.has("spatialReference")) {
                    geometry.put("spatialReference", sr);
                }
                result.add(new Feature(this, attributes(f.optJSONObject("attributes")),
                        geometry == null ? null : Geometry.fromJson(geometry.toString())));
            }
            return new FeatureQueryResult(result);
        });
    }

    public Feature createFeature(Map<String, Object> attributes, Geometry geometry) {
        return new Feature(this, attributes, geometry);
    }

    public synchronized ListenableFuture<Void> addFeatureAsync(Feature feature) {
        adds.add(feature);
        return Task.done(null);
    }

    public synchronized ListenableFuture<Void> updateFeatureAsync(Feature feature) {
        updates.add(feature);
        return Task.done(null);
    }

    /** Sends the kept adds and updates; the results list the adds first, then the updates. */
    public synchronized ListenableFuture<List<FeatureEditResult>> applyEditsAsync() {
        Map<String, String> form = new LinkedHashMap<>();
        try {
            form.put("f", "json");
            form.put("adds", toJson(adds).toString());
            form.put("updates", toJson(updates).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        adds.clear();
        updates.clear();
        return Task.run(() -> {
            JSONObject reply = Http.postJson(uri + "/applyEdits", form, requestConfiguration);
            List<FeatureEditResult> results = new ArrayList<>();
            for (String key : new String[]{"addResults", "updateResults"}) {
                JSONArray array = reply.optJSONArray(key);
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject r = array.getJSONObject(i);
                    JSONObject error = r.optJSONObject("error");
                    results.add(new FeatureEditResult(r.optLong("objectId", -1), r.optBoolean("success") ? null
                            : new ArcGISRuntimeException(error == null ? 0 : error.optInt("code"), ArcGISRuntimeException.ErrorDomain.ARCGIS_SERVER,
                            error == null ? "Edit failed." : error.optString("description"), null, null)));
                }
            }
            return results;
        });
    }

    private static JSONArray toJson(List<Feature> features) throws JSONException {
        JSONArray array = new JSONArray();
        for (Feature f : features) {
            JSONObject attributes = new JSONObject();
            for (Map.Entry<String, Object> a : f.getAttributes().entrySet()) {
                Object v = a.getValue();
                if (v instanceof Calendar) {
                    v = ((Calendar) v).getTimeInMillis();
                } else if (v instanceof Date) {
                    v = ((Date) v).getTime();
                }
                attributes.put(a.getKey(), v == null ? JSONObject.NULL : JSONObject.wrap(v));
            }
            JSONObject json = new JSONObject().put("attributes", attributes);
            if (f.getGeometry() != null) {
                json.put("geometry", new JSONObject(f.getGeometry().toJson()));
            }
            array.put(json);
        }
        return array;
    }

    private static Map<String, Object> attributes(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object v = json.opt(key);
                map.put(key, v == JSONObject.NULL ? null : v);
            }
        }
        return map;
    }

    private static String geometryType(Geometry geometry) {
        GeometryType type = geometry.getGeometryType();
        switch (type) {
            case POINT:
                return "esriGeometryPoint";
            case MULTIPOINT:
                return "esriGeometryMultipoint";
            case POLYLINE:
                return "esriGeometryPolyline";
            case POLYGON:
                return "esriGeometryPolygon";
            default:
                return "esriGeometryEnvelope";
        }
    }
}
