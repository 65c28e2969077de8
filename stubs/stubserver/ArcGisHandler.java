// Stand-in servers for this project (not part of the app): an ArcGIS REST map/feature service
// over the FeatureStore, as the app and the ArcGIS Runtime stand-in call it.
//   {base}/arcgis/rest/services/{service}/MapServer|FeatureServer?f=json        service info
//   .../{layerId}?f=json                                                          layer info (with
//                         the layer's drawingInfo renderer when the data gives one)
//   .../{layerId}/query   where, objectIds, geometry (+geometryType, spatialRel,
//                         distance), outFields, returnGeometry, returnIdsOnly,
//                         returnCountOnly, resultOffset, resultRecordCount; f=json
//   .../{layerId}/applyEdits (adds, updates, deletes), addFeatures, updateFeatures,
//                         deleteFeatures (objectIds or where)
// GET and form POST are both accepted. Everything is in the data's single SRID: inSR/outSR are
// not used for reprojection.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers every request as JSON whatever f asks for, where ArcGIS REST services also give pjson
 * and HTML; the layer info carries fixed capabilities, no maxRecordCount, and reports no
 * attachments.
 */
final class ArcGisHandler implements HttpHandler {

    static final String PREFIX = "/arcgis/rest/services";

    private final FeatureStore store;

    ArcGisHandler(FeatureStore store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex, PREFIX);
        Map<String, String> p = Http.params(ex);
        if (seg.size() < 2 || store.service(seg.get(0)) == null) {
            Http.error(ex, 404, "Service not found");
            return;
        }
        try {
            if (seg.size() == 2) {
                Http.json(ex, serviceInfo(seg.get(0)));
                return;
            }
            FeatureStore.Layer layer = store.layer(seg.get(0), seg.get(2));
            if (layer == null) {
                Http.error(ex, 400, "Invalid or missing layer");
                return;
            }
            String op = seg.size() > 3 ? seg.get(3) : "";
            switch (op) {
                case "":
                    Http.json(ex, layerInfo(layer));
                    break;
                case "query":
                    Http.json(ex, query(layer, p));
                    break;
                case "applyEdits":
                    Http.json(ex, applyEdits(layer, p.get("adds"), p.get("updates"), p.get("deletes")));
                    break;
                case "addFeatures":
                    Http.json(ex, applyEdits(layer, p.get("features"), null, null));
                    break;
                case "updateFeatures":
                    Http.json(ex, applyEdits(layer, null, p.get("features"), null));
                    break;
                case "deleteFeatures":
                    Http.json(ex, applyEdits(layer, null, null, deleteIds(layer, p)));
                    break;
                default:
                    Http.error(ex, 400, "Unsupported operation: " + op);
            }
        } catch (SQLException | RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("message", "Unable to complete operation.");
            JsonArray details = new JsonArray();
            details.add(String.valueOf(e.getMessage()));
            error.add("details", details);
            JsonObject root = new JsonObject();
            root.add("error", error);
            Http.json(ex, root);
        }
    }

    private JsonObject spatialReference() {
        JsonObject sr = new JsonObject();
        sr.addProperty("wkid", store.wkid());
        return sr;
    }

    private JsonObject serviceInfo(String service) throws SQLException {
        JsonObject info = new JsonObject();
        info.addProperty("serviceDescription", store.service(service).get("name").getAsString());
        info.addProperty("mapName", store.service(service).get("name").getAsString());
        JsonArray layers = new JsonArray();
        double[] all = null;
        for (FeatureStore.Layer l : store.layers(service)) {
            JsonObject li = new JsonObject();
            li.addProperty("id", l.id);
            li.addProperty("name", l.name());
            li.addProperty("geometryType", l.geometryType());
            li.addProperty("defaultVisibility", true);
            layers.add(li);
            double[] e = store.extent(l);
            if (e != null) {
                all = all == null ? e : new double[]{Math.min(all[0], e[0]), Math.min(all[1], e[1]), Math.max(all[2], e[2]), Math.max(all[3], e[3])};
            }
        }
        info.add("layers", layers);
        info.add("spatialReference", spatialReference());
        if (all != null) {
            info.add("initialExtent", Geo.envelope(all, store.wkid()));
            info.add("fullExtent", Geo.envelope(all, store.wkid()));
        }
        info.addProperty("capabilities", "Map,Query,Data");
        return info;
    }

    private JsonObject layerInfo(FeatureStore.Layer layer) throws SQLException {
        JsonObject info = new JsonObject();
        info.addProperty("id", layer.id);
        info.addProperty("name", layer.name());
        info.addProperty("type", "Feature Layer");
        info.addProperty("geometryType", layer.geometryType());
        info.addProperty("displayField", layer.displayField());
        info.addProperty("objectIdField", FeatureStore.OID);
        info.add("fields", layer.fields());
        double[] e = store.extent(layer);
        if (e != null) {
            info.add("extent", Geo.envelope(e, store.wkid()));
        }
        info.add("spatialReference", spatialReference());
        info.addProperty("capabilities", "Query,Create,Update,Delete,Editing");
        info.addProperty("hasAttachments", false);
        if (layer.def.has("drawingInfo")) {
            info.add("drawingInfo", layer.def.get("drawingInfo"));
        }
        return info;
    }

    /** Object ids from "1,2,3" (blank parts skipped), or null when the parameter is absent. */
    static List<Long> ids(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) {
                ids.add((long) Double.parseDouble(part.trim()));
            }
        }
        return ids;
    }

    /**
     * The spatial filter of a query: the geometry's envelope, or for a point with a distance the
     * point itself. Accepts Esri JSON or "xmin,ymin,xmax,ymax" / "x,y".
     */
    static JsonObject filterGeometry(String geometry) {
        if (geometry == null || geometry.trim().isEmpty()) {
            return null;
        }
        String g = geometry.trim();
        if (g.startsWith("{")) {
            return JsonParser.parseString(g).getAsJsonObject();
        }
        String[] n = g.split(",");
        JsonObject o = new JsonObject();
        if (n.length >= 4) {
            o.addProperty("xmin", Double.parseDouble(n[0].trim()));
            o.addProperty("ymin", Double.parseDouble(n[1].trim()));
            o.addProperty("xmax", Double.parseDouble(n[2].trim()));
            o.addProperty("ymax", Double.parseDouble(n[3].trim()));
        } else {
            o.addProperty("x", Double.parseDouble(n[0].trim()));
            o.addProperty("y", Double.parseDouble(n[1].trim()));
        }
        return o;
    }

    /**
     * Whether a feature geometry passes the filter: a point filter keeps features within
     * "distance" of it; any other filter keeps features meeting its envelope (so polygon and line
     * filters are taken by their extent).
     */
    static boolean matches(JsonObject featureGeometry, JsonObject filter, double distance) {
        if (filter == null) {
            return true;
        }
        if (featureGeometry == null) {
            return false;
        }
        if (filter.has("x")) {
            return Geo.distance(featureGeometry, filter.get("x").getAsDouble(), filter.get("y").getAsDouble()) <= distance;
        }
        return Geo.intersects(featureGeometry, Geo.bbox(filter));
    }

    /** Features of a query with the spatial filter applied, before paging and field selection. */
    List<JsonObject> select(FeatureStore.Layer layer, Map<String, String> p) throws SQLException {
        // Unlike an ArcGIS query, spatialRel and units are not read: a point with a distance keeps
        // features within that distance in the data's map units, and any other geometry keeps
        // features meeting its envelope, with no buffer applied.
        JsonObject filter = filterGeometry(p.get("geometry"));
        double distance = Http.num(p.get("distance"), 0);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject f : store.query(layer, p.get("where"), ids(p.get("objectIds")))) {
            if (matches(f.getAsJsonObject("geometry"), filter, distance)) {
                result.add(f);
            }
        }
        return result;
    }

    /** Field names of outFields ("*" or empty means all), in the layer's field order. */
    static Set<String> outFields(FeatureStore.Layer layer, String outFields) {
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement f : layer.fields()) {
            String name = f.getAsJsonObject().get("name").getAsString();
            if (outFields == null || outFields.trim().isEmpty() || outFields.trim().equals("*")) {
                names.add(name);
            } else {
                for (String o : outFields.split(",")) {
                    if (o.trim().equalsIgnoreCase(name)) {
                        names.add(name);
                    }
                }
            }
        }
        return names;
    }

    private JsonObject query(FeatureStore.Layer layer, Map<String, String> p) throws SQLException {
        List<JsonObject> features = select(layer, p);
        JsonObject result = new JsonObject();
        if ("true".equalsIgnoreCase(p.get("returnCountOnly"))) {
            result.addProperty("count", features.size());
            return result;
        }
        if ("true".equalsIgnoreCase(p.get("returnIdsOnly"))) {
            result.addProperty("objectIdFieldName", FeatureStore.OID);
            JsonArray ids = new JsonArray();
            for (JsonObject f : features) {
                ids.add(f.getAsJsonObject("attributes").get(FeatureStore.OID));
            }
            result.add("objectIds", ids);
            return result;
        }
        int offset = (int) Http.num(p.get("resultOffset"), 0);
        // With no resultRecordCount every matching feature comes back in one reply, where an
        // ArcGIS service caps a page at its maxRecordCount; here exceededTransferLimit appears
        // only when the client asked for fewer.
        int count = (int) Http.num(p.get("resultRecordCount"), Integer.MAX_VALUE);
        boolean returnGeometry = !"false".equalsIgnoreCase(p.get("returnGeometry"));
        Set<String> names = outFields(layer, p.get("outFields"));

        result.addProperty("displayFieldName", layer.displayField());
        JsonObject aliases = new JsonObject();
        JsonArray fields = new JsonArray();
        for (JsonElement f : layer.fields()) {
            JsonObject field = f.getAsJsonObject();
            if (names.contains(field.get("name").getAsString())) {
                aliases.add(field.get("name").getAsString(), field.get("alias"));
                fields.add(field);
            }
        }
        result.add("fieldAliases", aliases);
        result.addProperty("geometryType", layer.geometryType());
        result.add("spatialReference", spatialReference());
        result.add("fields", fields);
        JsonArray out = new JsonArray();
        for (int i = offset; i < features.size() && i - offset < count; i++) {
            JsonObject f = features.get(i);
            JsonObject attributes = f.getAsJsonObject("attributes");
            Iterator<Map.Entry<String, JsonElement>> it = attributes.entrySet().iterator();
            while (it.hasNext()) {
                if (!names.contains(it.next().getKey())) {
                    it.remove();
                }
            }
            if (!returnGeometry) {
                f.remove("geometry");
            }
            out.add(f);
        }
        result.add("features", out);
        if (features.size() > offset + (long) count) {
            result.addProperty("exceededTransferLimit", true);
        }
        return result;
    }

    private static JsonArray array(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JsonArray();
        }
        JsonElement e = JsonParser.parseString(json);
        if (e.isJsonObject() && e.getAsJsonObject().has("features")) {
            return e.getAsJsonObject().getAsJsonArray("features");
        }
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject editResult(long oid, boolean success) {
        JsonObject r = new JsonObject();
        r.addProperty("objectId", oid);
        r.addProperty("success", success);
        if (!success) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 1019);
            error.addProperty("description", "Object is missing.");
            r.add("error", error);
        }
        return r;
    }

    private String deleteIds(FeatureStore.Layer layer, Map<String, String> p) throws SQLException {
        if (p.get("objectIds") != null) {
            return p.get("objectIds");
        }
        StringBuilder ids = new StringBuilder();
        // Deletes here select only by objectIds or where, with objectIds winning when both are
        // given; a geometry parameter, which ArcGIS deleteFeatures also accepts, is not read.
        for (JsonObject f : store.query(layer, p.get("where"), null)) {
            ids.append(ids.length() > 0 ? "," : "").append(f.getAsJsonObject("attributes").get(FeatureStore.OID).getAsLong());
        }
        return ids.toString();
    }

    private JsonObject applyEdits(FeatureStore.Layer layer, String adds, String updates, String deletes) throws SQLException {
        JsonArray addResults = new JsonArray();
        for (JsonElement e : array(adds)) {
            JsonObject f = e.getAsJsonObject();
            // Each add is reported as a success, where ArcGIS can give a per-feature error for a
            // rejected add; rollbackOnFailure is not read, and each edit is applied on its own, so
            // an exception midway leaves the earlier edits in the store.
            addResults.add(editResult(store.add(layer, f.getAsJsonObject("attributes"), f.get("geometry")), true));
        }
        JsonArray updateResults = new JsonArray();
        for (JsonElement e : array(updates)) {
            JsonObject f = e.getAsJsonObject();
            JsonObject attributes = f.getAsJsonObject("attributes");
            long oid = attributes.get(FeatureStore.OID).getAsLong();
            updateResults.add(editResult(oid, store.update(layer, attributes, f.get("geometry"))));
        }
        JsonArray deleteResults = new JsonArray();
        List<Long> ids = deletes == null ? null : ids(deletes.replace("[", "").replace("]", ""));
        if (ids != null) {
            for (Long oid : ids) {
                deleteResults.add(editResult(oid, store.delete(layer, oid)));
            }
        }
        JsonObject result = new JsonObject();
        result.add("addResults", addResults);
        result.add("updateResults", updateResults);
        result.add("deleteResults", deleteResults);
        return result;
    }
}
