// Stand-in servers for this project (not part of the app): the identify service that the app's
// <identify serviceUrl> names ({base}/identify/{service}), answering from the FeatureStore by
// intersecting the clicked point, widened by the tolerance and buffer, with the features of the
// logical layer's layers (data/features.json, "logicalLayers"; GLOBAL_LOGICAL_LAYER or no layer
// segment means all layers of the service).
//   GET .../GetMetadane?f=json          -> {"logicalLayers":[{"id","name"}]}
//   GET .../[{logicalLayerId}/]BasicIdentify?geometry&imageDisplay&tolerance&buffer&mode&scale
//       &mapExtent                      -> {"results":[{"result":"text"}]}, nearest first
//   GET .../{logicalLayerId}/FullIdentify?geometry&imageDisplay&layers&geometryType&scale&mode
//       &buffer                         -> {"results":[{"serviceId","layerId","values":[{type,
//                                           value}],"geometry","attributes"}]}
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The last path segment picks the operation, and the middle segment, when present, picks the
 * logical layer. Both identify operations go through hits, which scans every feature of the
 * resolved layers, keeps those whose planar distance from the clicked point is within a radius,
 * and sorts them nearest first. The two operations differ in how that radius is derived and in how
 * each result is shaped. SQL failures and runtime errors, such as a missing or malformed geometry
 * parameter, are answered with the ArcGIS-style error body instead of a failed exchange.
 */
final class IdentifyHandler implements HttpHandler {

    static final String PREFIX = "/identify";
    private static final String ALL = "GLOBAL_LOGICAL_LAYER";
    /** Metres per screen pixel at scale 1 (0.28 mm pixel, as OGC uses). */
    private static final double METERS_PER_PIXEL = 0.00028;

    private final FeatureStore store;

    IdentifyHandler(FeatureStore store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex, PREFIX);
        Map<String, String> p = Http.params(ex);
        if (seg.size() < 2 || store.service(seg.get(0)) == null) {
            Http.notFound(ex);
            return;
        }
        String service = seg.get(0);
        String op = seg.get(seg.size() - 1);
        String logical = seg.size() > 2 ? seg.get(1) : ALL;
        try {
            switch (op) {
                case "GetMetadane":
                    JsonArray list = new JsonArray();
                    for (JsonElement l : store.service(service).getAsJsonArray("logicalLayers")) {
                        JsonObject item = new JsonObject();
                        item.add("id", l.getAsJsonObject().get("id"));
                        item.add("name", l.getAsJsonObject().get("name"));
                        list.add(item);
                    }
                    JsonObject meta = new JsonObject();
                    meta.add("logicalLayers", list);
                    Http.json(ex, meta);
                    break;
                case "BasicIdentify":
                    Http.json(ex, basic(service, logical, p));
                    break;
                case "FullIdentify":
                    Http.json(ex, full(service, logical, p));
                    break;
                default:
                    Http.notFound(ex);
            }
        } catch (SQLException | RuntimeException e) {
            Http.error(ex, 400, "Identify failed: " + e.getMessage());
        }
    }

    private List<FeatureStore.Layer> layers(String service, String logical) {
        List<FeatureStore.Layer> result = new ArrayList<>();
        for (JsonElement l : store.service(service).getAsJsonArray("logicalLayers")) {
            JsonObject def = l.getAsJsonObject();
            if (def.get("id").getAsString().equals(logical)) {
                for (JsonElement id : def.getAsJsonArray("layers")) {
                    result.add(store.layer(service, id.getAsString()));
                }
            }
        }
        return result.isEmpty() && ALL.equals(logical) ? store.layers(service) : result;
    }

    /** A hit: the layer, the feature and its distance from the point. */
    private static final class Hit {
        final FeatureStore.Layer layer;
        final JsonObject feature;
        final double distance;

        Hit(FeatureStore.Layer layer, JsonObject feature, double distance) {
            this.layer = layer;
            this.feature = feature;
            this.distance = distance;
        }
    }

    private List<Hit> hits(String service, String logical, double x, double y, double radius) throws SQLException {
        List<Hit> hits = new ArrayList<>();
        for (FeatureStore.Layer layer : layers(service, logical)) {
            for (JsonObject f : store.query(layer, null, null)) {
                if (f.has("geometry")) {
                    double d = Geo.distance(f.getAsJsonObject("geometry"), x, y);
                    if (d <= radius) {
                        hits.add(new Hit(layer, f, d));
                    }
                }
            }
        }
        hits.sort(Comparator.comparingDouble(h -> h.distance));
        return hits;
    }

    private static String text(JsonObject attributes, String field) {
        JsonElement v = attributes.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /**
     * Search radius: tolerance pixels times the map units per pixel (map extent width over image
     * width; without both, from the scale), plus the buffer in metres.
     */
    private JsonObject basic(String service, String logical, Map<String, String> p) throws SQLException {
        JsonObject point = Http.parseObject(p.get("geometry"));
        double unitsPerPixel = Http.num(p.get("scale"), 1000) * METERS_PER_PIXEL;
        String imageDisplay = p.get("imageDisplay");
        if (p.get("mapExtent") != null && imageDisplay != null && Http.num(imageDisplay.split(",")[0], 0) > 0) {
            double[] e = Geo.bbox(Http.parseObject(p.get("mapExtent")));
            if (e != null && e[2] > e[0]) {
                unitsPerPixel = (e[2] - e[0]) / Http.num(imageDisplay.split(",")[0], 1);
            }
        }
        double radius = Http.num(p.get("tolerance"), 0) * unitsPerPixel + Http.num(p.get("buffer"), 0);
        JsonArray results = new JsonArray();
        for (Hit h : hits(service, logical, point.get("x").getAsDouble(), point.get("y").getAsDouble(), radius)) {
            JsonObject attributes = h.feature.getAsJsonObject("attributes");
            StringBuilder sb = new StringBuilder(h.layer.name()).append(": ").append(text(attributes, h.layer.displayField()));
            for (String field : h.layer.strings("identifyFields")) {
                if (!field.equals(h.layer.displayField())) {
                    sb.append("\n").append(h.layer.field(field).get("alias").getAsString()).append(": ").append(text(attributes, field));
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("result", sb.toString());
            r.addProperty("layerId", h.layer.id);
            results.add(r);
        }
        JsonObject root = new JsonObject();
        root.add("results", results);
        return root;
    }

    /** Search radius: the buffer in metres, or ten pixels at the given scale when it is absent. */
    private JsonObject full(String service, String logical, Map<String, String> p) throws SQLException {
        JsonObject point = Http.parseObject(p.get("geometry"));
        double radius = Http.num(p.get("buffer"), 10 * Http.num(p.get("scale"), 1000) * METERS_PER_PIXEL);
        JsonArray results = new JsonArray();
        for (Hit h : hits(service, logical, point.get("x").getAsDouble(), point.get("y").getAsDouble(), radius)) {
            JsonObject attributes = h.feature.getAsJsonObject("attributes");
            JsonArray values = new JsonArray();
            values.add(value("oidField", text(attributes, FeatureStore.OID)));
            values.add(value("text", h.layer.name()));
            for (String field : h.layer.strings("identifyFields")) {
                values.add(value("text", h.layer.field(field).get("alias").getAsString() + ": " + text(attributes, field)));
            }
            for (String field : h.layer.strings("urlFields")) {
                values.add(value("url", text(attributes, field)));
            }
            JsonObject r = new JsonObject();
            r.addProperty("serviceId", service);
            r.addProperty("layerId", String.valueOf(h.layer.id));
            r.addProperty("layerName", h.layer.name());
            r.add("values", values);
            r.add("geometry", h.feature.get("geometry"));
            r.add("attributes", attributes);
            results.add(r);
        }
        JsonObject root = new JsonObject();
        root.add("results", results);
        return root;
    }

    private static JsonObject value(String type, String value) {
        JsonObject v = new JsonObject();
        v.addProperty("type", type);
        v.addProperty("value", value);
        return v;
    }
}
